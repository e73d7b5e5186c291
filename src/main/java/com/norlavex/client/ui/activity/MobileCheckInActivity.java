/*
 * Shows the user's mobile check-in list and runs the check-in flow, from getting a location fix to
 * posting the sign and then recording the result. At startup the list is filled from the local
 * database; a pull-to-refresh fetches it from the server and replaces the stored copy. A tap on
 * the check-in button runs punch, then checkin, which either waits for a running location request,
 * starts a new one, or calls registration at once. If the server's response has a false status,
 * the user picks a location and adds a remark, and secondRegistration updates that sign.
 * checkinStatus, the coordinate fields and newSign carry state between these asynchronous steps.
 */
package com.norlavex.client.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.norlavex.client.R;
import com.norlavex.client.dao.SignDaoHelper;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Sign;
import com.norlavex.client.domain.SignList;
import com.norlavex.client.location.KDLocation;
import com.norlavex.client.location.LocationCallback;
import com.norlavex.client.location.LocationManager;
import com.norlavex.client.location.LocationManagerFactory;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpClientBasePostPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackActivity;
import com.norlavex.client.ui.adapter.MobileCheckinAdapter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity handles pull-to-refresh itself through onRefresh; its onClick and onItemClick
 * bodies are empty.
 */
public class MobileCheckInActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Parsed server response from the last refresh; its signs and time feed mDatas and date.
     */
    private SignList signList;
    /**
     * 广播
     */
    UpdateCountReceiver updateCountReceiver;
    /**
     * Updated by UpdateCountReceiver and notifyDataSetChanged when the number of signs changes.
     */
    TextView txtAbout_me_count, txtMessageCount, txtMessage_detail;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    /**
     * Set to count 50 and page curPage in initViewsValue.
     */
    private Paging paging = new Paging();
    /**
     * The most recent list loaded from the database or server; saveSigns stores a copy of it.
     */
    private List<Sign> newDatas;
    /**
     * The list the adapter displays. When it is empty it holds one null entry as a placeholder, so
     * code that counts signs must skip a lone null first element.
     */
    private List<Sign> mDatas;
    private int curPage = 1;
    MobileCheckinAdapter mobileCheckinAdapter;
    /**
     * Tab
     */
    TextView checkin;
    ProgressBar progress_bar;
    /**
     * 定位
     */
    private LocationManager locationManager;
    /**
     * 声音播放
     */
    AudioManager audioManager;
    MediaPlayer player;
    /*
     * 日期
     */
    private Date date;
    /**
     * mLat/mLon are the coordinates sent as the sign location and can be replaced by a place
     * picked on the selection page. oLat/oLon always keep the last device fix. Both pairs are sent
     * with every sign request.
     */
    private double mLat = 0, mLon = 0, oLat = 0, oLon = 0;
    private String featureName = "";
    private String detail_address = "";
    long time = 0;
    /**
     * Loaded from AppPrefs in onCreate; 0 shows the first-use notification, and punch writes 1
     * back to the preferences.
     */
    int isFirstSign = 1;
    int isShowDialog = 1;
    TextView txtTitle, txt_month, txt_date;
    ImageView scroll_notification;
    TextView notification;
    /**
     * 1 while a check-in is waiting for a location fix or a server reply; the location callback
     * uses it to choose between signing and stopping location.
     */
    private int checkinStatus = 0;
    /**
     * Time of the last successful fix in milliseconds, used by hasRecentLocation.
     */
    private long lastLocationTime = 0;
    // 是否刚从其他页面返回
    private boolean notChoiseBack = false;
    ProgressDialog sendOpinionDialog, mProgressDialog;
    /**
     * Rebuilt on every failure; signin_know_builder below is built once and reused.
     */
    AlertDialog.Builder signin_false_builder;
    // 签到成功提示Dialog
    AlertDialog signin_know_builder;
    /**
     * The sign returned by the first request; its id is needed by secondRegistration to update the
     * same record.
     */
    Sign newSign;
    /**
     * Touch points from ACTION_DOWN and ACTION_MOVE, used to detect a vertical drag on the list.
     */
    int x1, x2, y1, y2;
    private SignDaoHelper mSignDaoHelper;
    // 签到接口
    private int sign_network_id = -1;
    private int location_network_id = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_check_in_list);
        isFirstSign = AppPrefs.getIsFirstSign();
        // Views must be found first, because the event and value setup read the view fields.
        initFindViews();
        initViewsEvent();
        initViewsValue();
        initLocation();
        registerReceiver();
        // Starts a fix at launch while checkinStatus is 0, so the callback only records
        // lastLocationTime and stops location. A tap within one minute can then sign without
        // locating again.
        if (null != locationManager) {
            locationManager.startLocation();
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_checkin);
        mTitleBar.setRightBtnText(R.string.mobile_setting);
        // The right button of the title bar opens the check-in settings page.
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileCheckInActivity.this, MobileCheckInSetupActivity.class);
				startActivity(intent);		
			}
		});
    }

    private void initLocation() {
        locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
        // The callback reenables the button in every case, because checkin disables it while
        // waiting for a fix.
        locationManager.setLocationCallback(new LocationCallback() {
            @Override
            public void locationSuccess(KDLocation kdLocation) {
                checkin.setEnabled(true);
                mLat = kdLocation.getLatitude();
                mLon = kdLocation.getLongitude();
                // Both pairs get the same fix here; only onActivityResult later overwrites
                // mLat/mLon with a chosen place.
                oLat = kdLocation.getLatitude();
                oLon = kdLocation.getLongitude();
                lastLocationTime = System.currentTimeMillis();
                // A pending check-in goes on to the sign request; otherwise the fix only refreshes
                // the cached location.
                if (checkinStatus == 1) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    registration();
                } else {
                    disableMyLocation();
                }
            }

            @Override
            public void locationFail(int faultCode, String error) {
                checkin.setEnabled(true);
                if (checkinStatus == 1) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Shown only when a check-in is waiting, so a failed fix at startup stays
                    // silent.
                    showSigninFaileDialog("定位");
                } else {
                    disableMyLocation();
                }
            }
        });
    }

    private void registerReceiver() {
        updateCountReceiver = new UpdateCountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts with this action deliver sign_count and isVisiable to UpdateCountReceiver.
        intentFilter.addAction("android.intent.action.updateSignCountReceiver");
        registerReceiver(updateCountReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        // The null check and reset keep a second call from unregistering the receiver twice.
        if (null != updateCountReceiver) {
            unregisterReceiver(updateCountReceiver);
            updateCountReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from another page marks the cached fix as stale, so the next check-in locates
        // again.
        notChoiseBack = true;
        // 选择位置页返回
        if (requestCode == 30) {
            if (null != data) {
                this.featureName = data.getStringExtra("address");
                this.detail_address = data.getStringExtra("address_detail");
                // The detail and feature name are joined with a space, for example "Building A"
                // and "Gate 3" give "Building A Gate 3"; with no detail, only the feature name is
                // used.
                if (Utils.isEmptyString(detail_address)) {
                    detail_address = featureName;
                } else {
                    detail_address = detail_address + " " + featureName;
                }
                // -1 is used when the page returned no coordinate.
                this.mLat = data.getDoubleExtra("mLat", -1);
                this.mLon = data.getDoubleExtra("mLon", -1);
                // Choosing a place leads straight to the remark page; the second sign request is
                // sent only after that page returns.
                addRemark(featureName);
            }
        }
        // 添加备注
        else if (requestCode == 31) {
            if (null != data) {
                String mobile_sign_remark = data.getStringExtra("mobile_sign_remark");
                // The coordinates and address saved from the location page go with the remark in
                // the update request.
                secondRegistration(mLat, mLon, oLat, oLon, featureName, mobile_sign_remark, detail_address);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and frees the player before the activity is torn down.
        unRegisterReceiver();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the page stops location and resets checkinStatus, so a fix that arrives later
        // does not start a sign request.
        disableMyLocation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mobileCheckinAdapter != null) {
            // Calls TurnLeft on the adapter and redraws the list each time the page comes back
            // into view.
            mobileCheckinAdapter.TurnLeft();
            mobileCheckinAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    public void initFindViews() {
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        checkin = (TextView) findViewById(R.id.checkin);
        mListView = (ListView) findViewById(R.id.listView);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txt_month = (TextView) findViewById(R.id.txt_month);
        txt_date = (TextView) findViewById(R.id.txt_date);
        notification = (TextView) findViewById(R.id.notification);
        // 滚动通知
        scroll_notification = new ImageView(this);
        scroll_notification.setImageResource(R.drawable.sign_img_tips_normal);
        // 布局参数设置
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        scroll_notification.setLayoutParams(params);
        // 添加底部滚动通知
        mListView.addFooterView(scroll_notification);
        // 底部补位图
        View footView = new View(this);
        // A second, empty 20 dp footer leaves a gap below the last row.
        AbsListView.LayoutParams footParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtils.Screen.dp2pix(20));
        footView.setLayoutParams(footParams);
        mListView.addFooterView(footView);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, mPullToRefreshLayout, false);
    }

    public void initViewsValue() {
        // The notification shows only before the user's first check-in.
        if (isFirstSign == 0) {
            notification.setVisibility(View.VISIBLE);
        } else {
            notification.setVisibility(View.GONE);
        }
        paging.setCount(50);
        paging.setPage(curPage);
        // Init db
        mSignDaoHelper = new SignDaoHelper("");
        // Init datas
        initDatas();
    }

    public void initViewsEvent() {
        mListView.setOnItemClickListener(this);
        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punch();
            }
        });
        // A vertical drag of more than 100 px since the finger went down calls TurnLeft on the
        // adapter. For example, down at y=400 and move at y=280 gives 120, which triggers it.
        mListView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = (int) event.getX();
                        y1 = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x2 = (int) event.getX();
                        y2 = (int) event.getY();
                        if (Math.abs(y1 - y2) > 100) {
                            if (mobileCheckinAdapter != null) {
                                mobileCheckinAdapter.TurnLeft();
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
    }

    private void updateMessages() {
        HttpClientKDJsonGetPacket packet = CommonBusinessPacket.getSignsList();
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        // The refresh indicator is cleared before parsing, so it stops even if the
                        // response holds no signs.
                        JSONObject json = packet.mJsonObject;
                        mPullToRefreshLayout.setRefreshComplete();
                        signList = new SignList(json);
                        if (null != signList) {
                            newDatas = signList.signs;
                            // mDatas and newDatas point to the same list, so the placeholder that
                            // notifyDataSetChanged adds to an empty list also ends up in newDatas.
                            mDatas = newDatas;
                            date = signList.time;
                            notifyDataSetChanged();// 加载列表
                            // Replaces the stored signs with the server list so the next launch
                            // shows it.
                            saveSigns();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        mPullToRefreshLayout.setRefreshComplete();
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.conn_timeout), Toast.LENGTH_LONG);

                    }
                });
    }

    private void initDatas() {
        getLocalSigns(false);
    }

    private void loadDatas() {
        // Builds the adapter only when the list has none yet; notifyDataSetChanged decides this.
        mobileCheckinAdapter = new MobileCheckinAdapter(this, mDatas, mSignDaoHelper);
        mListView.setAdapter(mobileCheckinAdapter);
    }

    public void notifyDataSetChanged() {
        MobileCheckinAdapter realAdapter = null;
        // The list has footers, so getAdapter can return a wrapping adapter; the real adapter is
        // taken from inside it.
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter instanceof MobileCheckinAdapter) {
            realAdapter = (MobileCheckinAdapter) listAdapter;
        } else if (listAdapter instanceof WrapperListAdapter) {
            realAdapter = (MobileCheckinAdapter) ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        }
        // Guarantees a list exists before the placeholder step.
        if (null == mDatas) {
            mDatas = new ArrayList<Sign>();
        }
        // 如果数据源为空，则添加一条空数据填充
        if (mDatas.size() == 0) {
            mDatas.add(0, null);
        }
        if (null == realAdapter) {
            loadDatas();
        } else {
            realAdapter.setDataSet(mDatas);
            realAdapter.notifyDataSetChanged();
        }
        // The title counts real signs only. A list holding just the placeholder shows 0, and any
        // real sign also hides the first-use notification.
        if (null != mDatas && !(mDatas.size() == 1 && mDatas.get(0) == null)) {
            txtTitle.setText(String.format(getString(R.string.mobile_mycheckin), mDatas.size()));
            notification.setVisibility(View.GONE);
        } else {
            txtTitle.setText(String.format(getString(R.string.mobile_mycheckin), 0));
        }
        // The scrolling tip appears only when there is exactly one real sign.
        if (null != mDatas && mDatas.size() == 1 && mDatas.get(0) != null) {
            scroll_notification.setVisibility(View.VISIBLE);
        } else {
            scroll_notification.setVisibility(View.GONE);
        }
        // Uses the device date when the server sent no time.
        if (null == date) {
            date = new Date();
        }
        // getMonth is zero-based, so January gives 0 and shows "1月".
        txt_month.setText(date.getMonth() + 1 + "月");
        txt_date.setText(date.getDate() + "");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    // 定位服务 start
    public void enableMyLocation() {
        locationManager.startLocation();
    }

    /**
     * Also reenables the button and clears checkinStatus, so every path that stops location ends a
     * pending check-in.
     */
    public void disableMyLocation() {
        locationManager.stopLocation();
        checkin.setEnabled(true);
        checkinStatus = 0;
    }

    private void checkin() {
        // The button stays disabled until the location callback, a server reply or a cancel
        // reenables it.
        checkin.setEnabled(false);
        boolean hasRecentLocation = hasRecentLocation();
        // While a fix is running, setting checkinStatus is enough: the callback calls registration
        // when the fix arrives.
        if (locationManager.isStarted()) {
            // 正在定位，等待定位结果后签到
            checkinStatus = 1;
        } else if (!hasRecentLocation) {
            // 需要重新定位
            enableMyLocation();
        } else {
            registration();
        }
    }

    // 前后两次定位刚小于1分钟 且 不是点击选择位置返回 则不需要重新定位
    private boolean hasRecentLocation() {
        // The window is 1 * 60 * 1000 = 60000 ms. For example, a fix taken 45 s ago with no page
        // return counts as recent; one taken 70 s ago does not.
        boolean hasRecentLocation = (System.currentTimeMillis() - lastLocationTime) < 1 * 60 * 1000 && !notChoiseBack;
        // The flag is consumed by this single check, so only the first check-in after a page
        // return locates again.
        notChoiseBack = false;
        return hasRecentLocation;
    }

    // 播放声音
    public void playSound() {
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.calypso);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // The sound follows the ringer level: a ring volume of 5 out of 7 plays at 5 / 7 ≈ 0.71 of
        // full volume.
        int nowvolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        float volumen = nowvolume * 1.0f / maxvolume;
        player.setVolume(volumen, volumen);
        player.start();
    }

    // 定位服务 end
    /**
     * 签到失败Dialog
     */
    public void showSigninFaileDialog(String error_report) {
        // The message names the step that failed, for example locating or signing.
        signin_false_builder = new AlertDialog.Builder(this)
                .setMessage("由于网络原因，" + error_report + "失败")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNeutralButton("再试一次", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Retrying restarts the whole flow from locating, not just the failed
                        // request.
                        punch();
                    }
                });
        signin_false_builder.create().show();
    }

    /**
     * 签到成功提示Dialog
     */
    public void showKnowDialog() {
        // The dialog is built once and reused; the isShowing check keeps it from being shown
        // twice.
        if (null == signin_know_builder) {
            signin_know_builder = new AlertDialog.Builder(this)
                    .setMessage("可以在云之家网页版上查看签到记录，数据分析。")
                    .setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            signin_know_builder.setCanceledOnTouchOutside(false);
        }
        if (!signin_know_builder.isShowing()) {
            signin_know_builder.show();
        }
    }

    protected void addListItem() {
        // Both animations move the list 200 px down over 400 ms and are attached to mListView one
        // after the other.
        Animation xiahuaAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 200.0F);
        xiahuaAnimation.setDuration(400L);
        xiahuaAnimation.setFillAfter(false);
        mListView.setAnimation(xiahuaAnimation);
        Animation rightinAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 200.0F);
        rightinAnimation.setDuration(400L);
        rightinAnimation.setFillAfter(false);
        mListView.setAnimation(rightinAnimation);
    }

    /**
     * 签到动作
     */
    private void punch() {
        // Marks the check-in as pending before checkin runs, so a location result that arrives
        // during the wait leads to registration.
        checkinStatus = 1;
        checkin.setEnabled(false);
        notification.setVisibility(View.GONE);
        mListView.setSelection(0);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在定位，请稍候...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Cancelling the locating dialog stops location, which also clears checkinStatus and
        // reenables the button.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                checkinStatus = 0;
                disableMyLocation();
            }
        });
        // The first check-in attempt records in the preferences that the user has signed before,
        // even if the sign later fails.
        if (isFirstSign == 0) {
            AppPrefs.setIsFirstSign(1);
        }
        checkin();
    }

    /**
     * 第一次签到
     */
    public void registration() {
        // Replaces the locating dialog, which may still show when this is called directly from
        // checkin.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        checkin.setEnabled(false);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在签到，请稍候...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Cancelling sends a cancel for the request; the onFail handler below ignores the
        // resulting HTTP_CANCEL, because this listener has already reenabled the button.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                checkin.setEnabled(true);
                // 取消请求
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(sign_network_id, true);
            }
        });
        // The first request sends both coordinate pairs and an empty last argument.
        HttpClientBasePostPacket packet = CommonBusinessPacket.sign(mLat, mLon, oLat, oLon, "");
        sign_network_id = HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        checkinStatus = 0;
                        checkin.setEnabled(true);
                        JSONObject json = packet.mJsonObject;
                        newSign = new Sign(json);
                        if (null != newSign) {
                            // A false status leads to the location page, then the remark page,
                            // then secondRegistration.
                            if (newSign.status) {
                                // 签到成功
                                registrationSuccess();
                            } else {
                                // 需要返回地址 选择位置页面
                                selectLocation();
                            }
                        } else {
                            showSigninFaileDialog("签到");
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        // A cancelled request is not reported as a failure.
                        if (exception.getStatusCode() != GJHttpEngine.HTTP_CANCEL) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            checkinStatus = 0;
                            checkin.setEnabled(true);
                            showSigninFaileDialog("签到");
                        }
                    }
                });
    }

    /**
     * 第二次签到
     */
    public void secondRegistration(double lat, double lon, double oLat, double oLon, String featurename, String remark,
                                   String detail_address) {
        checkin.setEnabled(false);
        // Reuses the dialog from registration instead of creating a new one.
        mProgressDialog.setMessage("正在签到，请稍候...");
        mProgressDialog.show();
        if (null == detail_address) {
            detail_address = "";
        }
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                checkin.setEnabled(true);
                // 取消请求
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(sign_network_id, true);
            }
        });
        // The update needs the id of the sign from the first request, so no request is sent
        // without newSign.
        if (null != newSign) {
            HttpClientBasePostPacket packet = CommonBusinessPacket.updateSign(newSign.id, lat, lon, oLat, oLon,
                    featurename, remark, detail_address);
            sign_network_id = HttpManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(packet,getApplicationContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                            mProgressDialog.dismiss();
                            checkin.setEnabled(true);
                            checkinStatus = 0;
                            JSONObject json = packet.mJsonObject;
                            // The server's reply replaces newSign before it is added to the list.
                            newSign = new Sign(json);
                            registrationSuccess();
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                            if (exception.getStatusCode() != GJHttpEngine.HTTP_CANCEL) {
                                mProgressDialog.dismiss();
                                checkin.setEnabled(true);
                                checkinStatus = 0;
                                showSigninFaileDialog("再次签到");
                            }
                        }
                    });
        }

    }

    /**
     * 签到成功
     */
    public void registrationSuccess() {
        // 签到成功
        if (isFirstSign == 0) {
            isFirstSign = 1;
        }
        ToastUtils.showMessage(this, "签到成功", Toast.LENGTH_SHORT);
        // Only a parsed sign is added to the list and the database; the sound, the list refresh
        // and the saved time follow in every case.
        if (newSign != null) {
            if (mDatas == null) {
                mDatas = new ArrayList<Sign>();
            }
            // 移除空数据
            if (mDatas.size() == 1 && mDatas.get(0) == null) {
                mDatas.remove(0);
            }
            // 添加新数据
            mDatas.add(0, newSign);
            // A size of 2 right after the insert means this is the user's second sign; the
            // preference makes sure the tip dialog appears only once.
            if (null != mDatas && mDatas.size() == 2 && !(mDatas.get(0) == null)) {
                // 第一次以后签到弹出Dialog
                isShowDialog = AppPrefs.getIs_sign_show_dialog();
                if (isShowDialog == 0) {
                    AppPrefs.setIs_sign_show_dialog(1);
                    showKnowDialog();
                }
            }
            // Adds only the new row to the local table, unlike saveSigns, which rewrites the whole
            // table.
            mSignDaoHelper.insert(newSign);
        }
        playSound();
        notifyDataSetChanged();
        setCheckInTime();
    }

    /**
     * 保存签到时间
     */
    private void setCheckInTime() {
        // Stores the sign time as epoch milliseconds in the user preferences.
        UserPrefs.ms_setLastSignTime(new Date().getTime());
    }

    /**
     * 选择位置页面
     */
    public void selectLocation() {
        Intent intent = new Intent();
        // The current coordinates let the location page start near the fix; the result returns to
        // onActivityResult with request code 30.
        intent.putExtra("mLat", mLat);
        intent.putExtra("mLon", mLon);
        intent.putExtra("come_from", "MOBILE_SIGN");
        intent.setClass(this, SelectLocationActivity.class);
        startActivityForResult(intent, 30);
    }

    /**
     * 添加备注
     */
    public void addRemark(String featureName) {
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_feature_name", featureName);
        intent.setClass(this, MobileSignAddRemarkDialog.class);
        // The remark page returns mobile_sign_remark under request code 31, which calls
        // secondRegistration.
        startActivityForResult(intent, 31);
    }

    public class UpdateCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0.
            int sign_count = intent.getIntExtra("sign_count", 0);
            int isVisiable = intent.getIntExtra("isVisiable", 0);
            // A count of 1 whose first element is the placeholder means no real sign, so the title
            // shows 0.
            if (sign_count == 1 && mDatas.get(0) == null) {
                txtTitle.setText(String.format(getString(R.string.mobile_mycheckin), 0));
            } else {
                txtTitle.setText(String.format(getString(R.string.mobile_mycheckin), sign_count));
            }
            // The tip is shown only for a single sign, and only when the sender does not pass
            // isVisiable 1.
            if (sign_count == 1) {
                if (isVisiable == 1) {
                    scroll_notification.setVisibility(View.GONE);
                } else {
                    scroll_notification.setVisibility(View.VISIBLE);
                }
            } else {
                scroll_notification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * PullToRefreshLayout的下拉监听
     */
    @Override
    public void onRefresh() {
        // Keeps the indicator spinning until updateMessages' callbacks call setRefreshComplete.
        mPullToRefreshLayout.setRefreshing(true);
        updateMessages();
    }

    /**
     * 保存当前的signs到数据库中
     */
    private void saveSigns() {
        // The copy keeps later changes to newDatas on the main thread away from the background
        // insert.
        final List<Sign> toSave = new ArrayList<Sign>(newDatas);
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The local table is replaced by the whole server list. This runs off the main
                // thread, with a copy of newDatas taken on the main thread as the source.
                mSignDaoHelper.deleteAll();
                mSignDaoHelper.bulkInsert(toSave);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        saveTask.execute();
    }

    /**
     * 获取当前的Signs
     */
    private void getLocalSigns(final boolean isNeedRefresh) {
        // doInBackground reads the database off the main thread; onPostExecute runs on the main
        // thread, where the views can be updated.
        AsyncTask<Void, Void, Void> getLocalTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                newDatas = mSignDaoHelper.queryAll();
                mDatas = newDatas;
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                // An empty database still gives a list: notifyDataSetChanged adds the placeholder
                // and builds the adapter.
                notifyDataSetChanged();// 加载列表
                // The network fetch starts only after the local list is shown, so any server data
                // it brings in replaces the local data.
                if (isNeedRefresh) {
                    updateMessages(); // 如果需要刷新，联网更新
                }
            }
        };
        getLocalTask.execute();
    }

}
