/*
 * Shows a list of recently contacted colleagues and switches it to paged user search results once
 * a search returns. After the views are injected, init sets up the list with a header, a loading
 * footer and click and scroll listeners. initAddressBooks then reads the stored colleagues on a
 * background task, and getRecentUsers replaces them with the server's list and saves that list
 * back in the background. getQueryFromServer starts a new search when isSearch is true; otherwise
 * it loads the next page for the stored key, which the scroll listener requests on reaching the
 * bottom. Pages accumulate in currUsers, and notifyUserList moves the list from the colleague
 * adapter to the search adapter once, clearing isRecent, while the footer's state gates paging.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.ColleagueRecentDaoHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.InviteV6Activity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.adapter.GroupMembersAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchUserFragment extends KDBaseFragment {
    @InjectView(R.id.lv_search_module)
    protected ListView lvSearchResult;

    @InjectView(R.id.btn_empty_invite)
    protected Button btnInvite;

    @InjectView(R.id.rl_search_user_empty)
    protected RelativeLayout rlEmpty;

    @InjectView(R.id.user_empty)
    protected TextView tvEmptyTips;

    /**
     * Page size for every search request, and also the test for more pages: a response holding at
     * least 20 users leaves paging open, anything shorter ends it.
     */
    private static final int PAGESIZE = 20;

    /**
     * currUsers holds every page of the current search in order, while newUsers holds only the
     * page parsed last.
     */
    private List<User> currUsers, newUsers;

    private ProgressDialog progressDialog;

    /**
     * One-based number of the next page to request; a new search resets it to 1 and each
     * successful response adds one.
     */
    private int currPage = 1;

    private View vRecentRoot;

    private GroupMembersAdapter searchAdapter;

    /**
     * Key of the current search, stored when a new search starts so that scroll paging can ask for
     * further pages of the same query.
     */
    private String content;

    /**
     * True while the list shows the colleague adapter; item clicks use it to choose between
     * colleagueAddressBooks and currUsers, and notifyUserList uses it to swap adapters only once.
     */
    private boolean isRecent = true;

    ColleagueRecentDaoHelper recentColleagueHelper;

    ColleagueAdapter colleagueAdapter;

    List<AddressBook> colleagueAddressBooks;

    LoadingFooter loadingFooter;

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_search_module, null);
        // Injection must happen here, because init, called from onViewCreated, reads
        // lvSearchResult and btnInvite at once.
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init has to come first: it creates loadingFooter and the adapters that initAddressBooks
        // and its task use.
        init();
        initAddressBooks();
    }

    @Override
    public void onShowInParentActivity(Activity activity) {
        super.onShowInParentActivity(activity);
    }


    private void init() {
        currUsers = new ArrayList<User>();
        newUsers = new ArrayList<User>();

        recentColleagueHelper = new ColleagueRecentDaoHelper("");
        colleagueAddressBooks = new ArrayList<AddressBook>();
        colleagueAdapter = new ColleagueAdapter(mActivity, colleagueAddressBooks, false);

        View header = LayoutInflater.from(mActivity).inflate(R.layout.view_search_recently, null);
        vRecentRoot = header.findViewById(R.id.colleague_hint_layout);
        loadingFooter = new LoadingFooter(mActivity);
        // Header and footer are added before setAdapter, which older Android ListViews require;
        // the header is passed as not selectable.
        lvSearchResult.addHeaderView(header, null, false);
        lvSearchResult.addFooterView(loadingFooter.getView());
        searchAdapter = new GroupMembersAdapter(mActivity, currUsers);
        // The colleague adapter is shown first; searchAdapter, built just above on currUsers, is
        // only attached by notifyUserList once search results arrive.
        lvSearchResult.setAdapter(colleagueAdapter);

        lvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // No request is started while a page is already loading or after the last page, so
                // fast scrolling does not send the same page twice.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // 判断是否滚动到底部
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                // totalItemCount includes the header and footer, so a total of exactly 2 means no
                // data rows; paging also needs search results present, e.g. 5 visible from
                // position 16 of 21 gives 21 >= 21 and loads the next page.
                if (loadMore && totalItemCount != 0
                        && totalItemCount != lvSearchResult.getHeaderViewsCount() + lvSearchResult.getFooterViewsCount()
                        && searchAdapter.getCount() > 0) {
                    getQueryFromServer(content, false);
                }
            }
        });

        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count the header row, so one header and i = 3 select element 2 of the
                // backing list.
                int headerViewsCount = lvSearchResult.getHeaderViewsCount();
                if (isRecent) {
                    Intent intent = new Intent(mActivity, PersonInfoFragmentActivity.class);
                    // The whole AddressBook goes along as a Serializable extra, together with its
                    // id, name and image URL as separate extras.
                    intent.putExtra(Properties.userStatus, (Serializable) colleagueAddressBooks.get(i - headerViewsCount));
                    intent.putExtra(Properties.userID, colleagueAddressBooks.get(i - headerViewsCount).userid);
                    intent.putExtra("userName", colleagueAddressBooks.get(i - headerViewsCount).name);
                    intent.putExtra("profileImageURL", colleagueAddressBooks.get(i - headerViewsCount).ProfileImageURL);
                    mActivity.startActivity(intent);
                } else {
                    ActivityIntentTools.gotoUserInfoActivity(mActivity, currUsers.get(i - headerViewsCount));
                }
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Inviting needs a live home activity instance that allows it; otherwise only a
                // toast explains the missing permission.
                if (HomeFragmentActivity.mHomeFragmentActivity != null && HomeFragmentActivity.mHomeFragmentActivity.isCanInvite()) {
                    ActivityIntentTools.gotoActivityNotFinish(mActivity, InviteV6Activity.class);
                    TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_FROM_TRIBE);
                } else {
                    ToastUtils.showMessage(mActivity, "你没有当前团队的邀请权限");
                }
            }
        });
    }

    private void initAddressBooks() {
        // Marking the footer as loading during the local read keeps the scroll listener from
        // starting a page request.
        loadingFooter.setState(LoadingFooter.State.Loading);
        AsyncTaskUtils.executeAsyncTask(new ReadColleagueAddressBooksTask(), new Void[0]);
    }

    class ReadColleagueAddressBooksTask extends AsyncTask<Void, Void, List<AddressBook>> {
        ReadColleagueAddressBooksTask() {
        }

        @Override
        protected List<AddressBook> doInBackground(Void... voids) {
            List<AddressBook> arrayList = new ArrayList<AddressBook>();
            // When getHasRead is 1 every stored row is used; otherwise up to 20 system-ordered
            // rows are merged with up to 20 locally ordered rows.
            if (MelvenixApplication.getInstance().userInfo().getHasRead() == 1) {
                arrayList = recentColleagueHelper.queryForAll();
            } else {
                List<AddressBook> sysList = recentColleagueHelper.queryForSys(20);
                List<AddressBook> locList = recentColleagueHelper.queryForAll(20);
                //添加系统排序中是前20条数据
                arrayList.addAll(sysList);
                //置顶后读取（原为空）
                if (arrayList.size() == 0) {
                    arrayList.addAll(locList);
                    //读取到20个，置顶高于20时
                } else if (arrayList.size() == 20) {
                    // Locals are inserted only when there are more than 15; each goes in at size -
                    // 1, just before the last system row. With 20 system rows and 18 locals,
                    // locals 0 to 14 land at positions 19 to 33 and the twentieth system row ends
                    // at 34.
                    int loopSize = 0;
                    if (locList.size() > 15) {
                        loopSize = 15;
                    }
                    for (int i = 0; i < loopSize; i++) {
                        arrayList.add(arrayList.size() - 1, locList.get(i));
                    }
                }
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(List<AddressBook> colleaguesList) {
            // A null result becomes an empty list, and the field is reassigned, so getRecentUsers
            // later clears and fills this new list.
            colleagueAddressBooks = colleaguesList == null ? new ArrayList<AddressBook>() : colleaguesList;
            colleagueAdapter.setAddressBookList(colleagueAddressBooks);
            colleagueAdapter.notifyDataSetChanged();
            // With nothing stored the footer goes back to idle; otherwise it stays loading for the
            // server refresh that follows.
            if (colleagueAddressBooks.size() == 0) {
                loadingFooter.setState(LoadingFooter.State.Idle);
            }
            // The server refresh always follows the local read, so stored colleagues appear first
            // and are then replaced.
            getRecentUsers();
            super.onPostExecute(colleaguesList);
        }
    }

    private void notifyUserList() {
        // The first call that finds an adapter already set while still in recent mode hides the
        // recent header and attaches searchAdapter; later calls only hand it the grown currUsers
        // and refresh.
        if (searchAdapter == null) {
            searchAdapter = new GroupMembersAdapter(mActivity, currUsers);
            lvSearchResult.setAdapter(searchAdapter);
            isRecent = false;
        } else {
            if (isRecent) {
                lvSearchResult.setAdapter(searchAdapter);
                vRecentRoot.setVisibility(View.GONE);
                isRecent = false;
            }
            searchAdapter.setMembers(currUsers);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 列举最近同事
     */
    final void getRecentUsers() {
        // Without a network the stored list stays as it is, and a toast appears only when there is
        // nothing to show.
        if (!NetworkUtils.isNetConnect(mActivity)) {
            if (colleagueAddressBooks == null || colleagueAddressBooks.size() == 0) {
                ToastUtils.show_net_prompt(mActivity, getString(R.string.no_connection));
            }
            return;
        }
        loadingFooter.setState(LoadingFooter.State.Loading);
        HttpClientKDJsonGetPacket packet = AddressbookBusinessPacket.getAddressbookRecently(1, 50);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                Object jsonArray = packet.mJsonArray;
                List<AddressBook> abs = null;
                try {
                    // JSONArray payloads are turned into text through the instrumentation helper;
                    // any other payload uses its own toString.
                    String jsonStr = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString((JSONArray) jsonArray) : jsonArray.toString();
                    abs = AddressBook.constructAddressBooks(jsonStr);
                    // The local list is emptied before the server's entries are added; an empty
                    // answer hides the recent header and shows the empty panel with its tip but
                    // without the invite button.
                    colleagueAddressBooks.clear();
                    colleagueAdapter.notifyDataSetChanged();
                    if (abs != null && abs.size() > 0) {
                        colleagueAddressBooks.addAll(abs);
                        colleagueAdapter.notifyDataSetChanged();
                    } else {
                        vRecentRoot.setVisibility(View.GONE);
                        rlEmpty.setVisibility(View.VISIBLE);
                        tvEmptyTips.setText(R.string.search_user_empty_tips);
                        btnInvite.setVisibility(View.GONE);
                    }
                    // The recent list is not paged, so a successful load marks the footer as
                    // finished and the scroll listener stops.
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                    // The parsed list is saved even when it is null or empty; the save task then
                    // skips the database.
                    saveAddressBooks(abs);
                } catch (WeiboException e) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                    ToastUtils.showMessage("解析数据失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                loadingFooter.setState(LoadingFooter.State.Idle);
                // A failed refresh only warns when no colleagues are on screen, since stored
                // entries are still shown.
                if (colleagueAddressBooks == null || colleagueAddressBooks.size() == 0) {
                    ToastUtils.show_net_prompt(mActivity, AndroidUtils.s(R.string.conn_timeout));
                }
            }
        });
    }

    private void saveAddressBooks(final List<AddressBook> abs) {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (abs != null) {
                    // Writing runs on the background task so the database call stays off the UI
                    // thread.
                    recentColleagueHelper.batchCreateOrUpdate(abs);
                }
                return null;
            }
        }, new Void[0]);
    }

    /**
     * 查询同事
     *
     * @param key      查询内容
     * @param isSearch 重新搜索
     */
    public void getQueryFromServer(String key, boolean isSearch) {
        // A new search shows a progress dialog, goes back to page 1, gives currUsers a new list
        // and clears the visible results before storing the key; a follow-up page only sets the
        // footer to loading.
        if (isSearch) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("正在搜索，请稍候...");
            progressDialog.show();
            currPage = 1;
            currUsers = new ArrayList<User>();
            searchAdapter.setMembers(currUsers);
            searchAdapter.notifyDataSetChanged();
            this.content = key;
        } else {
            loadingFooter.setState(LoadingFooter.State.Loading);
        }

        HttpClientKDJsonGetPacket mHttpClientKDJsonGetPacket = AccountBusinessPacket.searchUsers(key, 0, currPage, PAGESIZE);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(mHttpClientKDJsonGetPacket, mActivity, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket httpPacket) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        try {
                            newUsers = User.constructUser(httpPacket.mJsonArray);
                            // A full page, e.g. 20 users, sets the footer back to idle with 300L
                            // so scrolling can ask for the next page; 7 users, none, or null ends
                            // paging.
                            if (newUsers != null && newUsers.size() >= PAGESIZE) {
                                loadingFooter.setState(LoadingFooter.State.Idle, 300L);
                            } else {
                                loadingFooter.setState(LoadingFooter.State.TheEnd);
                            }
                            // The empty panel with the invite button and a toast appear whenever a
                            // page comes back empty, including a later page of a search that
                            // already has results.
                            if (newUsers != null && newUsers.size() != 0) {
                                rlEmpty.setVisibility(View.GONE);
                            } else {
                                ToastUtils.showMessage(mActivity, "未找到相关用户");
                                rlEmpty.setVisibility(View.VISIBLE);
                                btnInvite.setVisibility(View.VISIBLE);
                                tvEmptyTips.setText(getString(R.string.search_user_empty_info));
                            }
                            // The page counter moves on even when the page was empty, before the
                            // users are appended.
                            currPage++;
                            // currUsers is recreated here if it is missing before this page is
                            // appended.
                            if (currUsers == null) {
                                currUsers = new ArrayList<User>();
                            }
                            if (newUsers != null) {
                                currUsers.addAll(newUsers);
                            }
                            // Called on every successful page, so the first results swap the list
                            // from colleagues to search results.
                            notifyUserList();
                        } catch (WeiboException e) {
                            ToastUtils.showMessage("解析数据失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // The page was not advanced, so setting the footer back to idle lets the
                        // next scroll to the bottom retry the same page.
                        loadingFooter.setState(LoadingFooter.State.Idle, 300L);
                        ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_SHORT);
                    }
                });
    }
}
