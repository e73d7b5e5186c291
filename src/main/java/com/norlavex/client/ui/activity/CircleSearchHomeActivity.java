/*
 * Runs a contacts-matching screen: on first use it shows tips and an agree button, otherwise (or
 * once agree is pressed) it reads the phone's mobile numbers on a background task and stores them
 * through PhonePeopleDaoHelper. The task's success step sends the names and mobiles of rows not
 * yet uploaded to the server, and the reply becomes a NetworkCircle list shown through
 * CircleSearchHomeAdapter, or the empty state when the list is empty. After a successful reply the
 * pending rows are stored again marked as uploaded. The list header and the hint text both open
 * CircleSearchInputActivity, and a CloseActivityEvent finishes this screen.
 */
package com.norlavex.client.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.dao.PhonePeopleDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.CircleSearchHomeAdapter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 圈子找人首页，进行手机通讯录的匹配
 */
public class CircleSearchHomeActivity extends SwipeBackFragmentActivity
        implements View.OnClickListener {

    /**
     * These view fields are filled by the ViewInjector during ButterKnife.inject in onCreate, so
     * they are null until then.
     */
    @InjectView(R.id.rl_circle_search_tips)
    protected RelativeLayout rlTips;

    @InjectView(R.id.txtSearchedit)
    protected TextView tvAskPermissionSearchHint;

    @InjectView(R.id.ll_circle_search_ask_permission)
    protected LinearLayout llAskPermission;

    @InjectView(R.id.tv_circle_search_empty)
    protected TextView tvEmpty;
    @InjectView(R.id.lv_circle_search_home)
    protected ListView lvSearch;

    @InjectView(R.id.btn_circle_search_home)
    protected Button btnAgree;

    /**
     * Created in init over the then-empty contactNetworks list; later results reach it through
     * setList.
     */
    private CircleSearchHomeAdapter circleSearchHomeAdapter;

    //通信录中的好友
    private List<PhonePeople> mAllDatas;
    //上面的头部
    private View vSearchHeader;
    // 是否处于注册流程中
    private boolean isInRegister = false;

    /**
     * Replaced with a new list on each server reply, so the adapter only sees the new data because
     * setList is called with it.
     */
    private List<NetworkCircle> contactNetworks;
    private PhonePeopleDaoHelper phonePeopleDaoHelper;
    //还没有上传的数据
    private List<PhonePeople> hasNotUploadDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which reads the injected views right away.
        ButterKnife.inject(this);

        EventBusHelper.register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked first so that unregistering is skipped when the activity is not registered.
        if(EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_search_home;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(getResources().getString(R.string.circle_search_title));
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Delivered through the event bus registered in onCreate; any CloseActivityEvent closes this
     * screen.
     */
    public void onEvent(CloseActivityEvent aEvent) {
        finish();
    }

    private void init() {
        // The same extra key is passed on in gotoSearchInputActivity, so the register-flow flag
        // follows the user to the search screen.
        isInRegister = getIntent().getBooleanExtra("intent_is_in_register", false);

        phonePeopleDaoHelper = new PhonePeopleDaoHelper();
        contactNetworks = new ArrayList<NetworkCircle>();
        circleSearchHomeAdapter = new CircleSearchHomeAdapter(this, contactNetworks, isInRegister);
        vSearchHeader = LayoutInflater.from(this)
                .inflate(R.layout.colleague_search_static_header, null);
        TextView txtSearchEdit = (TextView) vSearchHeader.findViewById(R.id.txtSearchedit);
        txtSearchEdit.setText(getResources().getString(R.string.circle_search_hint));
        vSearchHeader.setOnClickListener(this);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        lvSearch.addHeaderView(vSearchHeader);
        lvSearch.setAdapter(circleSearchHomeAdapter);

        tvAskPermissionSearchHint.setText(getString(R.string.circle_search_hint));
        tvAskPermissionSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                gotoSearchInputActivity();
            }
        });

        // While this flag is set no contacts are read; onAgreeClick clears it and starts the
        // match.
        if (UserPrefs.isFirstMatchContacts()) {
            lvSearch.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.INVISIBLE);
            //显示提示信息以及授权按钮
            rlTips.setVisibility(View.VISIBLE);
        } else {
            lvSearch.setVisibility(View.VISIBLE);
            rlTips.setVisibility(View.INVISIBLE);
            startSearchNetworks();
        }

    }

    /**
     * rlTips holds both the permission block and the empty text: true shows the container with
     * only the empty text, false hides the container and shows the list; tvEmpty itself is left as
     * is when false.
     */
    private void setEmpty(boolean isEmpty) {
        if (isEmpty) {
            rlTips.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);

            llAskPermission.setVisibility(View.INVISIBLE);
            lvSearch.setVisibility(View.INVISIBLE);
        } else {
            rlTips.setVisibility(View.INVISIBLE);
            lvSearch.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 开始通讯录匹配以及在服务器找对应的人际网络
     */
    private void startSearchNetworks() {
        // run reads the contacts and success then starts the server query; fail does nothing, so
        // no loading dialog appears and the screen stays as it was.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable() {
            @Override
            public void success(Object o) {
                hasNotUploadDatas = phonePeopleDaoHelper.queryAllHasNotUpload();

                // A null or empty pending list falls to the branch that sends empty strings, as
                // the comment below explains.
                if (hasNotUploadDatas != null && hasNotUploadDatas.size() != 0) {
                    queryServer(true, PhonePeople.getAllInvitedNames(hasNotUploadDatas),
                            PhonePeople.getAllInvitedMobiles(hasNotUploadDatas));
                } else {
                     /* 当查询出来数据库都没有数据时（即数据已经全部上传），
                        这时传空字符串，告诉服务器都是已处理过得*/
                    queryServer(true, "", "");
                }

            }

            @Override
            public void run(Object o) throws AbsException {
                //获得所有手机联系人列表
                getPhoneContacts(CircleSearchHomeActivity.this);
            }

            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }


    /**
     * Rebuilt on each read, depending on which sort column the contacts provider accepts; the four
     * index constants below follow its order.
     */
    private static String[] PHONES_PROJECTION;

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_CONTACT_ID_INDEX = 2;

    /**
     * Index 3 is the sort column, either phonebook_label or, in the fallback, sort_key.
     */
    private static final int PHONES_CONTACT_NAME_SORT_KEY = 3;


    /**
     * 得到手机通讯录联系人信息
     */
    private void getPhoneContacts(Context mContent) {

        // Created on first call and kept across calls; this method only appends to it.
        if (mAllDatas == null)
            mAllDatas = new ArrayList<PhonePeople>();

        ContentResolver resolver = mContent.getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor;

        /**
         * data1 表示号码，data2 表示号码类别，2 为移动电话；
         * 不支持 phonebook_label 排序时改用 sort_key
         * */
        try {
            PHONES_PROJECTION = new String[] {
                    Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.CONTACT_ID, "phonebook_label" };

            // The selection keeps rows whose type is 2 (mobile, as noted above), ordered by the
            // sort column with localized collation; a provider that rejects phonebook_label throws
            // IllegalArgumentException and the catch retries with sort_key.
            phoneCursor = resolver.query(Phone.CONTENT_URI,
                    PHONES_PROJECTION, Phone.TYPE + "=2",
                    null,
                    PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY]
                            + " COLLATE LOCALIZED asc");


        } catch (IllegalArgumentException e) {
            PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
                    Phone.NUMBER, Phone.CONTACT_ID, "sort_key" };
            phoneCursor = resolver.query(Phone.CONTENT_URI,
                    PHONES_PROJECTION, Phone.TYPE + "=2",
                    null,
                    PHONES_PROJECTION[PHONES_CONTACT_NAME_SORT_KEY]
                            + " COLLATE LOCALIZED asc");

        }

        // A null cursor leaves mAllDatas as it was and stores nothing.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (StringUtils.hasText(phoneNumber)) {
                    PhonePeople people = new PhonePeople();
                    // Each phone row gives its own entry, so a contact with two mobile numbers
                    // yields two PhonePeople with the same id string.
                    people.setId("" + phoneCursor.getLong(PHONES_CONTACT_ID_INDEX));
                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    people.setName(contactName);
                    people.setNumber(phoneNumber);
                    people.setChecked(false);

                    mAllDatas.add(people);

                }
            }
            // The bulk insert runs only when at least one number has been collected.
            if(mAllDatas != null && mAllDatas.size()>0){
                phonePeopleDaoHelper.bulkInsert(mAllDatas);
            }

            phoneCursor.close();
        }
    }


    /**
     * Each call in this activity passes true for should_invite.
     */
    private void queryServer(boolean should_invite,String names,String mobiles){
        // The loading dialog is dismissed in both callbacks below.
        LoadingDialog.getInstance().showLoading(CircleSearchHomeActivity.this,"\u8bf7\u7a0d\u5019\u3002\u3002\u3002");
        HttpClientKDJsonPostPacket networkCircleQueryPacket =
                AccountBusinessPacket.matchLocalAddressbook(should_invite,names,mobiles);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(networkCircleQueryPacket,
                CircleSearchHomeActivity.this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                    @Override
                    public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
                        JSONArray jsonArray = packet.mJsonArray;
                        try {
                            // If constructNetworks throws WeiboException, the list and empty state
                            // stay unchanged, but the dialog dismissal and the upload marking
                            // below still run.
                            contactNetworks = NetworkCircle.constructNetworks(jsonArray);
                            /** 下载完成更新页面数据 */
                            if (contactNetworks != null && contactNetworks.size() != 0) {
                                setEmpty(false);
                                circleSearchHomeAdapter.setList(contactNetworks);
                                circleSearchHomeAdapter.notifyDataSetChanged();
                            } else {
                                // 设置查询不到的UI
                                setEmpty(true);
                            }
                        } catch (WeiboException e) {
                            e.printStackTrace();
                        }

                        LoadingDialog.getInstance().dismissLoading();

                        // Pending rows are deleted and the same objects reinserted with hasUpload
                        // set, which moves them from pending to uploaded.
                        phonePeopleDaoHelper.deleteAllHasNotUpload();

                        int count = hasNotUploadDatas.size();
                        for (int i = 0; i < count; i++) {
                            hasNotUploadDatas.get(i).setHasUpload(true);
                        }
                        phonePeopleDaoHelper.bulkInsert(hasNotUploadDatas);

                        // This runs after setEmpty, so the list ends visible in both branches, and
                        // the agree button is hidden once any reply has arrived.
                        lvSearch.setVisibility(View.VISIBLE);

                        btnAgree.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onFail(int id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        // On failure the DAO is not touched, so the pending rows stay pending and
                        // are sent again on the next query.
                        LoadingDialog.getInstance().dismissLoading();
                        ToastUtils.showMessage(CircleSearchHomeActivity.this, "\u5339\u914d\u5931\u8d25");
                    }

                });
    }

    @OnClick(R.id.btn_circle_search_home)
    public void onAgreeClick(){
        UserPrefs.setFirstMatchContacts(false);

        TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_SEARCH_MATCH);

        startSearchNetworks();
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Only the list header is handled; this activity is set as the click listener for the
        // header view alone.
        if(view == vSearchHeader){
            gotoSearchInputActivity();
        }
    }

    private void gotoSearchInputActivity(){
        TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_SEARCH_SEARCH);

        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_is_in_register", isInRegister);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(this,
                CircleSearchInputActivity.class, bundle);

        //取消动画效果
        overridePendingTransition(0, 0);
    }

}
