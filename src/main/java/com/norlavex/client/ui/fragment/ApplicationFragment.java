/*
 * Shows a list of apps from the server, with fixed rows for mobile check-in and documents above
 * it, and opens, authorizes or offers to download the app the user taps. At startup the list is
 * filled from the local database cache, and then a network fetch replaces it. Each successful
 * fetch rebuilds the list, updates the header and footer visibility, and saves the list back to
 * the cache in the background. A tap on an app row leads to one of three outcomes: it launches the
 * installed package (after fetching an auth parameter when the app needs one), opens an APK
 * already downloaded, or asks whether to download the app. The lifecycle order matters:
 * onCreateView sets the context and DAO, onViewCreated builds the list views, and only then does
 * onActivityCreated load data.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.AppContentDaoHelper;
import com.norlavex.client.domain.AppContent;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.DownloadAttachmentActivity;
import com.norlavex.client.ui.activity.DownloadedAnnexActivity;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.adapter.ApplicationAdapter;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.FileOpenUtils;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ApplicationFragment extends KDBaseFragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{

    /**
     * The four header rows are compared by identity in onItemClick to tell fixed rows from app
     * rows. The hint headers are labels only and do nothing when tapped.
     */
    private View mobileSignHeaderView;
    private View annexheaderView;
    private View recommendHintHeaderView;
    private View otherHintHeaderView;
    /**
     * This one-line divider footer is hidden when the fetched list is empty, so no stray line
     * shows under an empty section.
     */
    private View line_footer_viewView;
    private ApplicationAdapter appAdapter;
    /**
     * This holds the current app rows, either from the cache or from the last successful fetch.
     * The adapter, the click handling and the background save all read this field, so reassigning
     * it changes what each of them sees next.
     */
    private ArrayList<AppContent> appListDatas;
    private ListView applicationList;
    private AppContentDaoHelper appContentDaoHelper;
    private LoadingFooter mLoadingFooter;
    private Activity mContext;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ImageView imageView;
    /**
     * This is kept as a field so that the dialog's own button listeners can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The Activity and the DAO are set here because onViewCreated and the data loading later
        // both rely on them.
        mContext = getActivity();
        appContentDaoHelper = new AppContentDaoHelper("");
        return inflater.inflate(
                R.layout.application_fragment, container, false
        );
    }

    @Override
    public void onShowInParentActivity(Activity activity)
    {
        // The cast assumes the host is a HomeFragmentActivity; any other host throws
        // ClassCastException here.
        final HomeFragmentActivity parent = (HomeFragmentActivity)activity;
        parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onShowRepeat(Activity activity)
    {
        // When the tab is selected again, the list scrolls to the top and a refresh starts. A
        // refresh already in progress is not started twice.
        ListViewUtils.smoothScrollListViewToPostion(applicationList);
        if (!mPullToRefreshLayout.isRefreshing())
        {
            mPullToRefreshLayout.setRefreshing(true);
            getAppListFromServer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The headers and footers are attached here, before initViewsValue sets the adapter. The
        // adapter is only created later, in onActivityCreated.
        super.onViewCreated(view, savedInstanceState);
        // 加header
        recommendHintHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_hint_header, null, false
        );
        ((TextView)recommendHintHeaderView.findViewById(R.id.hint_text))
                .setText("推荐应用");
        mobileSignHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_all_header, null
        );
        ((ImageView)mobileSignHeaderView.findViewById(R.id.portrait_icon))
                .setImageResource(R.drawable.app_img_signicon_normal);
        ((TextView)mobileSignHeaderView.findViewById(R.id.colleagueName))
                .setText("移动签到");
        annexheaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_all_header, null
        );
        ((ImageView)annexheaderView.findViewById(R.id.portrait_icon))
                .setImageResource(R.drawable.app_img_docicon_normal);
        ((TextView)annexheaderView.findViewById(R.id.colleagueName))
                .setText("文档");
        otherHintHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_hint_header, null, false
        );
        ((TextView)otherHintHeaderView.findViewById(R.id.hint_text))
                .setText("其他应用");
        // This plain View is sized below to the frame-line dimension, so it draws as a thin
        // divider after the app rows.
        line_footer_viewView = new View(mContext);
        line_footer_viewView.setBackgroundColor(getResources().getColor(
                R.color.common_bg_frame_line
        ));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(
                        R.dimen.common_bg_frame_line
                )
        );
        line_footer_viewView.setLayoutParams(params);
        mLoadingFooter = new LoadingFooter(mContext);
        applicationList = (ListView)view.findViewById(R.id.application_list);
        // The order of addHeaderView calls fixes the row positions: positions 0 to 3 are the
        // headers, and app rows start at 4. onItemClick subtracts getHeaderViewsCount to map a
        // position back to an index.
        applicationList.addHeaderView(recommendHintHeaderView);
        applicationList.addHeaderView(mobileSignHeaderView);
        applicationList.addHeaderView(annexheaderView);
        applicationList.addHeaderView(otherHintHeaderView);
        applicationList.addFooterView(line_footer_viewView);
        applicationList.addFooterView(mLoadingFooter.getView());
        // The footer starts in its end state, so no loading spinner shows before any fetch runs.
        endLoadingFooter();
        mPullToRefreshLayout = (PullToRefreshLayout)view
                .findViewById(R.id.application_refresh_layout);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(
                mContext, this, mPullToRefreshLayout, false
        );
    }

    /**
     * If you need the Activity object for context or sending events, do your
     * initialization here, same as Activity.onCreate bundle is the savedState
     * variable of onCreate
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so applicationList and mPullToRefreshLayout already exist
        // when data loading touches them.
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsValue()
    {
        // In modes other than company or team, only the inner layout of the check-in row is
        // hidden. The header itself stays in the list, so the header count and the position
        // arithmetic do not change.
        if (!RuntimeConfig.isCompany() && !RuntimeConfig.isTeam())
        {
            mobileSignHeaderView.findViewById(R.id.item_layout).setVisibility(
                    View.GONE
            );
        }
        /* 默认显示本地缓存的应用，同时请求网络 */
        appListDatas = getAppContents();
        // The first call creates the adapter and binds it even when the cache is empty, so the
        // list exists before the fetch returns.
        this.notifyDataSetChanged();
        if (appListDatas != null && appListDatas.size() > 0)
        {
            this.notifyDataSetChanged();
            getAppListFromServer();
        }
        else
        {
            getAppListFromServer();
        }
    }

    /**
     * The first call builds the adapter over appListDatas and binds it to the list. Later calls
     * hand the adapter the current list, because appListDatas may have been replaced by a new
     * object, and then redraw.
     */
    private void notifyDataSetChanged()
    {
        if (appAdapter == null)
        {
            appAdapter = new ApplicationAdapter(mContext, applicationList,
                    appListDatas
            );
            applicationList.setAdapter(appAdapter);
        }
        else
        {
            appAdapter.setDataSet(appListDatas);
            appAdapter.notifyDataSetChanged();
        }
    }

    private void getAppListFromServer()
    {
        // When there is no connection, the cached rows stay as they are. The footer is ended, a
        // toast explains the problem, and any running pull-to-refresh spinner is stopped.
        if (!NetworkUtils.isNetConnect(mContext))
        {
            endLoadingFooter();
            ToastUtils.show_net_prompt(
                    getActivity(), getString(R.string.no_connection)
            );
            if (mPullToRefreshLayout.isRefreshing())
            {
                mPullToRefreshLayout.setRefreshing(false);
            }
        }
        else
        {
            // The spinner is turned on explicitly, so a fetch started from code shows progress the
            // same way a pull gesture does.
            mPullToRefreshLayout.setRefreshing(true);
            HttpClientKDJsonGetPacket packet = CommonBusinessPacket
                    .getUserApplicationList("ADROID");
            HttpManager
                    .getInstance()
                    .getConcurrentEngineManager()
                    .putHttpEngine(
                            packet, mContext,
                            new GJHttpCallBack<HttpClientKDJsonGetPacket>()
                            {

                                @Override
                                public void onSuccess(int Id,
                                        HttpClientKDJsonGetPacket packet)
                                {
                                    try
                                    {
                                        // The parsed server array replaces the list object
                                        // entirely. The adapter is given this new list by
                                        // notifyDataSetChanged below.
                                        appListDatas = AppContent
                                                .constructAppContentList(
                                                        packet.mJsonArray
                                                );
                                        // With an empty result, the "other apps" hint and the
                                        // divider are hidden, leaving only the fixed check-in and
                                        // document rows.
                                        if (null != appListDatas
                                                && appListDatas.size() == 0)
                                        {
                                            otherHintHeaderView
                                                    .findViewById(
                                                            R.id.colleague_hint_layout
                                                    ).setVisibility(View.GONE);
                                            line_footer_viewView
                                                    .setVisibility(View.INVISIBLE);
                                        }
                                        else
                                        {
                                            otherHintHeaderView
                                                    .findViewById(
                                                            R.id.colleague_hint_layout
                                                    ).setVisibility(View.VISIBLE);
                                            line_footer_viewView
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        ApplicationFragment.this
                                                .notifyDataSetChanged();
                                        endLoadingFooter();
                                        // The new list is written to the cache only after a
                                        // successful parse. A parse failure skips this step, so
                                        // the previous cache is kept.
                                        saveAppContents();
                                    }
                                    catch (WeiboException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // This sits outside the try block so the spinner stops even
                                    // when parsing throws.
                                    if (mPullToRefreshLayout.isRefreshing())
                                    {
                                        mPullToRefreshLayout
                                                .setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onFail(int Id,
                                        HttpClientKDJsonGetPacket packet,
                                        AbsException exception)
                                {
                                    // On failure the current rows stay. The divider is hidden only
                                    // when the list exists and is empty; a null list leaves it
                                    // unchanged.
                                    if (null != appListDatas
                                            && appListDatas.size() == 0)
                                    {
                                        line_footer_viewView
                                                .setVisibility(View.INVISIBLE);
                                    }
                                    if (mPullToRefreshLayout.isRefreshing())
                                    {
                                        mPullToRefreshLayout
                                                .setRefreshing(false);
                                    }
                                    // The timeout message is shown for every failure, whatever the
                                    // cause.
                                    ToastUtils.showMessage(
                                            mContext,
                                            mContext.getResources().getString(
                                                    R.string.conn_timeout
                                            )
                                    );
                                }
                            }
                    );
        }
    }

    /**
     * A progress dialog stays up while the auth parameter for key is fetched. The component
     * packageName/mainClassName is then started, with the result passed as the auth_param extra.
     * On failure the same component is still started, but without the extra.
     */
    private void getApplicationAuth(final String key,
            final String packageName, final String mainClassName)
    {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在获取登录授权，请稍后...");
        progressDialog.show();
        HttpClientKDJsonGetPacket packet = CommonBusinessPacket
                .getApplicationAuth(key);
        HttpManager
                .getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(
                        packet, mContext,
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>()
                        {

                            @Override
                            public void onSuccess(int Id,
                                    HttpClientKDJsonGetPacket packet)
                            {
                                final JSONObject jsonObject = packet.mJsonObject;
                                // The launch happens one second after success, and the progress
                                // dialog closes at that moment rather than as soon as the reply
                                // arrives.
                                new Handler().postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                        String paramContent = "";
                                        // A missing JSON object, or a missing auth_param field,
                                        // leads to an empty string being sent as the extra.
                                        if (jsonObject != null)
                                        {
                                            paramContent = jsonObject
                                                    .optString("auth_param");
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra(
                                                "auth_param", paramContent
                                        );
                                        intent.setComponent(new ComponentName(
                                                packageName, mainClassName
                                        ));
                                        startActivity(intent);
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onFail(int Id,
                                    HttpClientKDJsonGetPacket packet,
                                    AbsException exception)
                            {
                                progressDialog.dismiss();
                                ToastUtils.showMessage(
                                        mContext, "获取登录授权失败"
                                );
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(
                                        packageName, mainClassName
                                ));
                                startActivity(intent);
                            }
                        }
                );
    }

    /**
     * The cache is cleared and refilled from appListDatas off the UI thread. doInBackground reads
     * the field when it runs, so it stores whichever list is current at that moment.
     */
    private void saveAppContents()
    {

        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                // Deleting first means the cache ends up holding exactly the last fetched list,
                // with no rows left over from earlier fetches.
                appContentDaoHelper.deleteAll();
                appContentDaoHelper.bulkInsert(appListDatas);
                return null;
            }
        });

    }

    /**
     * get cached app contents from sqlite
     */
    private ArrayList<AppContent> getAppContents()
    {
        // This returns whatever the DAO's queryAll gives. initViewsValue accepts both null and an
        // empty list.
        return appContentDaoHelper.queryAll();
    }

    private void endLoadingFooter()
    {
        // The footer is set to its finished state. This happens at setup, when offline, and after
        // a successful fetch.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter()
    {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    /**
     * set listener actions: item click and scroll
     */
    private void initViewsEvent()
    {
        applicationList.setOnItemClickListener(this);
        applicationList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // The scroll position is passed to the helper each time the list scrolls, so it
                // can adjust the pull-to-refresh layout.
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
                        mActivity, view, firstVisibleItem,
                        mPullToRefreshLayout
                );
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Header rows are recognized by view identity rather than by position, so the check-in and
        // document rows open their own screens.
        if (view == mobileSignHeaderView)
        {
            ActivityIntentTools.gotoActivityNotFinishWithBundle(
                    mContext, MobileCheckInActivity.class, new Bundle()
            );
        }
        else if (view == annexheaderView)
        {
            ActivityIntentTools.gotoActivityNotFinishWithBundle(
                    mContext, DownloadedAnnexActivity.class, new Bundle()
            );
        }
        else
        {
            if (view == recommendHintHeaderView
                    || view == otherHintHeaderView)
            {
                return;
            }
            // For example, with four headers and five apps, position 4 gives index 0 (the first
            // app). Positions 9 and 10 are the two footers; they give indexes 5 and 6, which the
            // bounds check rejects.
            int index = position - applicationList.getHeaderViewsCount();
            // footer views have no app behind them
            if (appListDatas == null || index < 0
                    || index >= appListDatas.size())
            {
                return;
            }
            openApplication(appListDatas.get(index));
        }
    }

    @Override
    public void onRefresh()
    {
        // A pull gesture triggers a full refetch that goes through the same path as startup.
        getAppListFromServer();
    }

    private void openApplication(AppContent appContent)
    {
        int index_start = 0;
        String packageName = "";
        String className = "";
        String schemeUrl = appContent.getSchemeUrl();
        if (schemeUrl != null)
        {
            index_start = schemeUrl.indexOf("://");
            if (index_start != -1)
            {
                packageName = schemeUrl.substring(0, index_start);
            }
        }
        if (schemeUrl != null)
        {
            // Without a "?", the class name stays empty. This only matters when the app needs
            // auth, since otherwise the package's launch intent is used.
            int index_end = schemeUrl.indexOf("?");
            if (index_end != -1)
            {
                className = schemeUrl.substring(index_start + 3, index_end);
            }
        }
        // A null launch intent is taken to mean the package is not installed, and that sends
        // control to the download branch.
        Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            // Apps that need auth are started through the explicit component parsed from the URL,
            // with an auth parameter. The others are started with the package's default launch
            // intent.
            if (appContent.getNeedAuth())
            {
                getApplicationAuth(
                        appContent.getKey(), packageName, className
                );
            }
            else
            {
                mContext.startActivity(intent);
            }
        }
        else
        {
            String downloadUrl = appContent.getDownloadUrl();
            // The file name is the last path segment of the download URL, with ".apk" added if it
            // is missing. For example, a URL ending in "/files/tool" gives "tool", which becomes
            // "tool.apk".
            String fileName = downloadUrl.substring(downloadUrl
                    .lastIndexOf("/") + 1);
            if (!fileName.endsWith(".apk"))
            {
                fileName = fileName + ".apk";
            }
            // An APK already downloaded to the attachment folder is opened directly, so it is not
            // downloaded a second time.
            File apkFile = new File(FileUtils.ATTACHMENT_PATH + fileName);
            if (apkFile.exists())
            {
                new FileOpenUtils().openFile(
                        fileName, apkFile, getActivity()
                );
            }
            else
            {
                downloadApp(appContent.getDownloadUrl());
            }
        }
    }

    private void downloadApp(final String downloadUrl)
    {
        // The dialog asks for confirmation before anything is downloaded. Only the positive button
        // starts DownloadAttachmentActivity, passing the URL as the outsideUrl extra.
        alertDialog = new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("应用尚未安装，是否下载安装？")
                .setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialog.dismiss();
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        intent.setClass(
                                mContext, DownloadAttachmentActivity.class
                        );
                        intent.putExtra("outsideUrl", downloadUrl);
                        startActivity(intent);
                        alertDialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

}
