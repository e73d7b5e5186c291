/*
 * Shows the user's favourite colleagues as a list grouped by initial letter, with a letter strip
 * on the right for jumping to a group. Cached favourites are read through the DAO helper and
 * sorted into a TreeMap of letter buckets, then flattened into the list given to the adapter. A
 * server request then replaces them: each entry gets an upper-case initial or "#", is regrouped,
 * saved back to the DAO and the list is rebuilt. The bucket map, the sorted list and the footer
 * state are shared by the cache load, the server callback, the scroll listener and the touch
 * handler. The buckets must be reset by initSlideAlphabetContent before each regrouping, because
 * initStartValues reads whatever they hold.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.ColleagueFavDaoHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.AddressBook_Message;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Acts as its own list item listener (onItemClick, set in initViewEvents) and supplies onRefresh,
 * which runs the same server fetch as reaching the bottom of the list.
 */
public class ColleagueFavFragmentActivity extends
        SwipeBackFragmentActivity implements  SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "ColleagueFavFragmentActivity";
    private Context mContext;

    private ListView colleague_fav_listView;
    private View colleageSearchHeaderView;
    private List<AddressBook> newColleagueAddressBooks;
    private List<AddressBook> sortedColleagues;

    private HttpManager mHttpManager;
    private HttpClientKDJsonGetPacket recentPacket;

    private ColleagueAdapter colleagueAdapter;
    private View line_view ; // 联系人列表，最后一条，显示时带的一条分割线
    private LoadingFooter mLoadingFooter;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Order matters: the DAO helper must exist before initViewsValue starts the cache load, and
     * initLayout must look up the views before initViewEvents attaches listeners to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mHttpManager = HttpManager.getInstance();
        colleagueFavDaoHelper = new ColleagueFavDaoHelper("");
        initLayout();
        initViewEvents();
        initViewsValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.colleague_fav_fragment;
    }
    
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle("我的收藏");
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    public static final String INTENT_FAV_HINT = "fav";
    private ImageView alphabetButton;
    private TextView alphabetText;
    private TextView tvTemp;
    private Map<String, TextView> mAllTextMap = new HashMap<String, TextView>();
    /**
     * Holds 27 characters, '#' first and then A to Z; the touch handler turns a finger position
     * into an index into this string, so the order here decides which letter each band of the
     * strip stands for.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    ColleagueFavDaoHelper colleagueFavDaoHelper;
    /**
     * Holds the letter buckets keyed "#" and "A" to "Z". As a TreeMap its values come back in key
     * order, and '#' sorts before 'A', so the flattened list starts with the "#" group and then
     * runs A to Z.
     */
    private TreeMap<String, List<AddressBook>> address_book_fav;

    /**
     * Replaces the map with 27 empty buckets and discards any earlier grouping; getAddress_Book
     * and the server success path both call it before adding entries, so repeated loads do not
     * pile up duplicates.
     */
    private void initSlideAlphabetContent() {
        // 初始化右侧滑动字母表内容
        address_book_fav = new TreeMap<String, List<AddressBook>>();
        address_book_fav.put("A", new ArrayList<AddressBook>());
        address_book_fav.put("B", new ArrayList<AddressBook>());
        address_book_fav.put("C", new ArrayList<AddressBook>());
        address_book_fav.put("D", new ArrayList<AddressBook>());
        address_book_fav.put("E", new ArrayList<AddressBook>());
        address_book_fav.put("F", new ArrayList<AddressBook>());
        address_book_fav.put("G", new ArrayList<AddressBook>());
        address_book_fav.put("H", new ArrayList<AddressBook>());
        address_book_fav.put("I", new ArrayList<AddressBook>());
        address_book_fav.put("J", new ArrayList<AddressBook>());
        address_book_fav.put("K", new ArrayList<AddressBook>());
        address_book_fav.put("L", new ArrayList<AddressBook>());
        address_book_fav.put("M", new ArrayList<AddressBook>());
        address_book_fav.put("N", new ArrayList<AddressBook>());
        address_book_fav.put("O", new ArrayList<AddressBook>());
        address_book_fav.put("P", new ArrayList<AddressBook>());
        address_book_fav.put("Q", new ArrayList<AddressBook>());
        address_book_fav.put("R", new ArrayList<AddressBook>());
        address_book_fav.put("S", new ArrayList<AddressBook>());
        address_book_fav.put("T", new ArrayList<AddressBook>());
        address_book_fav.put("U", new ArrayList<AddressBook>());
        address_book_fav.put("V", new ArrayList<AddressBook>());
        address_book_fav.put("W", new ArrayList<AddressBook>());
        address_book_fav.put("X", new ArrayList<AddressBook>());
        address_book_fav.put("Y", new ArrayList<AddressBook>());
        address_book_fav.put("Z", new ArrayList<AddressBook>());
        address_book_fav.put("#", new ArrayList<AddressBook>());
    }

    @Override
    protected void initLayout() {

        alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
        alphabetText = (TextView) findViewById(R.id.alphabetText);
        alphabetText.setVisibility(View.INVISIBLE);

        // This thin divider row is added as the first footer; onItemClick compares the tapped view
        // with it so that taps on it are ignored.
        line_view = new View(mContext);
        line_view.setBackgroundColor(getResources()
                .getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources()
                        .getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);

        colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_search_static_header, null);
        // 滚动到底部也布局
        mLoadingFooter = new LoadingFooter(mContext);
        colleague_fav_listView = (ListView) findViewById(R.id.colleague_favlist);
        // The search header takes list row 0, so every data index is offset by
        // getHeaderViewsCount() when scrolling to a row or reading a click.
        colleague_fav_listView.addHeaderView(colleageSearchHeaderView);
        colleague_fav_listView.addFooterView(line_view);
        colleague_fav_listView.addFooterView(mLoadingFooter.getView());

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.colleague_fav_refresh_layout);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, mPullToRefreshLayout, false);
    }

    public void initViewEvents() {
        colleageSearchHeaderView.setLongClickable(false);
        colleague_fav_listView.setOnItemClickListener(this);
        colleague_fav_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(ColleagueFavFragmentActivity.this,
                        view, firstVisibleItem, mPullToRefreshLayout);
                // Loads only when the last row is visible and the list holds more than the header
                // and footers. For example, one header and two footers give a total of 3 with no
                // data, and that case is excluded. Every server reply sets the footer to TheEnd,
                // so this path can only fire before the first reply arrives.
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() !=LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && (firstVisibleItem + visibleItemCount >= totalItemCount)
                        && totalItemCount != 0
                        && totalItemCount != colleague_fav_listView
                                .getHeaderViewsCount()
                                + colleague_fav_listView.getFooterViewsCount()
                        && colleagueAdapter.getCount() > 0) {
                    queryFromServer();
                }
            }
        });

        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                float alphabetHeight = alphabetButton.getHeight();
                float y = event.getY();
                // 0.037037037 is 1/27, so this is y / height * 27, which picks one of 27 equal
                // bands. For example, height 540 and y 110 give 5.5, truncated to 5, which is 'E'.
                // A finger dragged above or below the strip gives out-of-range values, hence the
                // clamp to 0..26.
                int sectionPosition = (int) (y / alphabetHeight / 0.037037037f);
                if (sectionPosition < 0) {
                    sectionPosition = 0;
                } else if (sectionPosition > 26) {
                    sectionPosition = 26;
                }

                String sectionLetter = String.valueOf(alphabet
                        .charAt(sectionPosition));
                // Returns -2 for '#', -1 when no colleague starts with the letter, and otherwise
                // the index of the group's first entry in sortedColleagues.
                int position = getCharAt(sectionLetter);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    alphabetButton.setImageResource(R.drawable.a_z_click);
                    alphabetText.setText(sectionLetter);
                    alphabetText.setVisibility(View.VISIBLE);
                    // -2 goes to row 0, the header, since the '#' group comes first; -1 leaves the
                    // scroll position unchanged.
                    if (position == -2) {
                        colleague_fav_listView.setSelection(0);
                    } else if (position != -1) {
                        colleague_fav_listView
                                .setSelection(colleague_fav_listView
                                        .getHeaderViewsCount() + position);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    alphabetText.setText(sectionLetter);
                    if (position == -2) { // 跳到最顶部
                        colleague_fav_listView.setSelection(0);
                    } else if (position != -1) {
                        colleague_fav_listView
                                .setSelection(colleague_fav_listView
                                        .getHeaderViewsCount() + position);
                    }
                    break;
                // Any other action, such as up or cancel, restores the normal strip image and
                // hides the letter bubble, which initLayout started as invisible.
                default:
                    alphabetButton.setImageResource(R.drawable.a_z);
                    alphabetText.setVisibility(View.GONE);
                    break;
                }
                // Returning true consumes the gesture, so the following MOVE and UP events keep
                // reaching this listener.
                return true;
            }
        });
    }

    /**
     * Scans the list linearly and returns the first entry whose stort equals the upper-cased
     * letter. Because the list is flattened bucket by bucket, that first match is the start of the
     * letter's group.
     */
    public int getCharAt(String letter) {
        if ("#".equals(letter)) {
            return -2;
        }
        // 在排序好的联系人列表中查找该字母第一次出现的位置
        for (int i = 0; i < sortedColleagues.size(); i++) {
            String firstLetter = sortedColleagues.get(i).stort;
            if (firstLetter.toString().equals(letter.toUpperCase()))
                return i;
        }
        return -1;
    }

    public void initViewsValue() {
        // 更新联系人列表
        newColleagueAddressBooks = new ArrayList<>();
        sortedColleagues = new ArrayList<>();
        // The adapter is given this list object; later code clears and refills the same object and
        // then calls notifyDataSetChanged, rather than assigning a new list to the field.
        colleagueAdapter = new ColleagueAdapter(mContext, sortedColleagues, true);
        colleague_fav_listView.setAdapter(colleagueAdapter);
        initAddressBooks();
    }

    /**
     * run fills the buckets from the cache, and success shows them before starting the server
     * fetch, so cached favourites appear first and the reply then replaces them. fail does
     * nothing, so a failed cache read also skips the server fetch.
     */
    private void initAddressBooks() {
        KdTaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {
                    @Override
                    public void success(Object data) {
                        initStartValues();
                        colleagueAdapter.notifyDataSetChanged();
                        queryFromServer();
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        initDataBaseValues();
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
    }

    /**
     * Called from the task's run, so both the database read and the grouping happen inside that
     * task. The list itself is filled in the task's success.
     */
    private void initDataBaseValues() {
        newColleagueAddressBooks = getAddress_Book();
    }

    String charNumCompare;

    /**
     * Flattens the buckets, in TreeMap key order, into sortedColleagues. For example, buckets
     * '#'[x], 'A'[a1, a2] and 'B'[b1] give x, a1, a2, b1, and only a2 gets isProtected. When
     * newColleagueAddressBooks is null or empty, the list is just cleared.
     */
    private void initStartValues() {
        sortedColleagues.clear();
        charNumCompare = null;
        List<AddressBook> sortedAddressBooks = new ArrayList<>();
        if (null != newColleagueAddressBooks && newColleagueAddressBooks.size() > 0) {
            for (Iterator<List<AddressBook>> it = address_book_fav.values()
                    .iterator(); it.hasNext();) {
                List<AddressBook> userList = it.next();
                for (Iterator<AddressBook> it_sub = userList.iterator(); it_sub
                        .hasNext();) {
                    AddressBook userEntity = it_sub.next();
                    // charNumCompare is a field and is reset at the start of each call. Each entry is
                    // compared with the stort of the entry flattened before it, and only an entry
                    // that repeats that letter gets isProtected set.
                    if (!StringUtils.hasText(charNumCompare)) {
                        charNumCompare = userEntity.stort;
                    } else {
                        if (charNumCompare.equals(userEntity.stort)) {
                            userEntity.stort = userEntity.stort;
                            userEntity.isProtected = true;
                        } else {
                            charNumCompare = userEntity.stort;
                        }
                    }
                    sortedAddressBooks.add(userEntity);
                }
            }
        }

        if (sortedAddressBooks.size() > 0) {
            sortedColleagues.addAll(sortedAddressBooks);
        }
    }

    /**
     * When offline it only ends the refresh spinner, and it shows a toast only if nothing is on
     * screen. When online it shows the spinner and queues the request; both callbacks end the
     * spinner.
     */
    private void queryFromServer() {
        if (!NetworkUtils.isNetConnect(this)) {
            mPullToRefreshLayout.setRefreshComplete();
            if (null == sortedColleagues || sortedColleagues.size() == 0) {
                ToastUtils.show_net_prompt(this,
                        getString(R.string.no_connection));
            }
        } else {
            mPullToRefreshLayout.setRefresh(true);
            recentPacket = AddressbookBusinessPacket.getAddressbookFavorite(1, 500);
            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(),
                            new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                                @Override
                                public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                                    JSONObject jsonObject = packet.mJsonObject;
                                    try {
                                        AddressBook_Message addressBook_Message = AddressBook_Message
                                                .constructAddressBookMessage(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject)
												: jsonObject.toString());
                                        newColleagueAddressBooks = addressBook_Message.addressBook_list;
                                        // Rebuilds the buckets from scratch, so entries grouped
                                        // from the cache are not mixed with those from the server.
                                        initSlideAlphabetContent();
                                        if (null != newColleagueAddressBooks && newColleagueAddressBooks.size() > 0) {
                                            for (AddressBook addressEntity : newColleagueAddressBooks) {
                                                // The initial is "" for an empty name; otherwise it
                                                // is the upper-cased pinyin first letter of the
                                                // name's first character.
                                                String charNum = addressEntity.name.length() == 0 ? "" : PinyinUtils.pinyinFirstLetter(addressEntity.name
                                                        .substring(0, 1)).toUpperCase();
                                                Scanner scanner = new Scanner(charNum);
                                                // The trimmed first line must be exactly one letter
                                                // from A to Z. For example, "Z" keeps "Z", while ""
                                                // (hasNextLine is false) or a digit falls into "#".
                                                if (scanner.hasNextLine() && scanner.nextLine().trim().matches("[A-Z]")) {
                                                    addressEntity.stort = charNum;
                                                } else {
                                                    addressEntity.stort = "#";
                                                }
                                                // Only entries whose stort is one of the 27 keys are
                                                // bucketed; the full list, including any left out,
                                                // is still passed to saveNewDatas.
                                                if (address_book_fav.containsKey(addressEntity.stort)) {
                                                    address_book_fav.get(addressEntity.stort).add(addressEntity);
                                                }
                                            }
                                            saveNewDatas(newColleagueAddressBooks);
                                        } else {
                                            if (null != newColleagueAddressBooks) {
                                            }
                                            // An empty reply also clears the cache, so the next
                                            // cache load starts empty too.
                                            colleagueFavDaoHelper.deleteAll();
                                            // 通讯录中无联系人
                                            ToastUtils.showMessage("暂无相关联系人！", Toast.LENGTH_LONG);
                                        }
                                        // Runs on both branches; after an empty reply it clears
                                        // the visible list, because the buckets were just reset.
                                        initStartValues();
                                        colleagueAdapter.notifyDataSetChanged();
                                        // TheEnd stops the scroll listener from requesting again.
                                        setGetMoreFooterViewState();
                                    } catch (WeiboException e) {
                                        // A parse failure leaves the current list and buckets in
                                        // place and only ends the footer and spinner.
                                        setGetMoreFooterViewState();
                                        e.printStackTrace();
                                    }
                                    // 全部完成之后，取消刷新的Loading
                                    mPullToRefreshLayout.setRefreshComplete();
                                };

                                @Override
                                public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                                    // The timeout toast appears only when there is nothing to
                                    // show; the cached list otherwise stays visible.
                                    if (null == sortedColleagues
                                            || sortedColleagues.size() == 0) {
                                        ToastUtils.show_net_prompt(ColleagueFavFragmentActivity.this,
                                                getString(R.string.conn_timeout));
                                    }
                                    setGetMoreFooterViewState();
                                    // 全部完成之后，取消刷新的Loading
                                    mPullToRefreshLayout.setRefreshComplete();
                                    exception.printStackTrace();
                                }
                            });
        }
    }

    int pageCount = 1;

    /**
     * Every server outcome passes through here and ends with TheEnd, which the scroll listener
     * treats as "no further loading".
     */
    private void setGetMoreFooterViewState() {
        endLoadingFooter();
    }
    
    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    // 捕捉的最新联系人列表，保存到数据库
    private void saveNewDatas(final List<AddressBook> newColleagueAddressBooks) {
        // Deleting and then inserting in one background task replaces the whole cache; reversing
        // the order would delete the rows just written.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                colleagueFavDaoHelper.deleteAll();
                colleagueFavDaoHelper.bulkInsert(newColleagueAddressBooks);
                return null;
            }
        }, new Void[0]);
    }

    /**
     * Resets the buckets, reads every cached row and buckets each one by its stored stort. Rows
     * whose stort is not a key are still returned but never reach the list, because
     * initStartValues flattens only the buckets.
     */
    public List<AddressBook> getAddress_Book() {// 初始化右侧滑动字母表内容
        initSlideAlphabetContent();
        List<AddressBook> addressEntityList = new ArrayList<AddressBook>();
        // The empty list created above is discarded, since queryAll's result replaces it.
        addressEntityList = colleagueFavDaoHelper.queryAll();
        for (AddressBook addressEntity : addressEntityList) {
            if (address_book_fav.containsKey(addressEntity.stort)) {
                address_book_fav.get(addressEntity.stort).add(addressEntity);
            }
        }

        return addressEntityList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The divider footer is ignored; the header opens the search screen with no transition
        // animation, because overridePendingTransition is given 0 and 0.
        if (view == line_view) {
            return;
        } else if (view == colleageSearchHeaderView) {
            // 跳转到搜索联系人界面
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, ColleagueSearchFragmentActivity.class, new Bundle());
            overridePendingTransition(0, 0);
        } else {
            int headerCount = colleague_fav_listView.getHeaderViewsCount();
            // 点击底部加载视图时不在列表范围内
            if (position - headerCount < 0 || position - headerCount >= sortedColleagues.size()) {
                return;
            }
            // Passes the whole entry together with its id, name and image URL, and "step" set to
            // INTENT_FAV_HINT.
            Intent intent = new Intent(this, PersonInfoFragmentActivity.class);
            intent.putExtra(Properties.userStatus,
                    sortedColleagues.get(position - headerCount));
            intent.putExtra("step", INTENT_FAV_HINT);
            intent.putExtra(Properties.userID,
                    sortedColleagues.get(position - headerCount).userid);
            intent.putExtra("userName",
                    sortedColleagues.get(position - headerCount).name);
            intent.putExtra("profileImageURL",
                    sortedColleagues.get(position - headerCount).ProfileImageURL);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        queryFromServer();
    }
}
