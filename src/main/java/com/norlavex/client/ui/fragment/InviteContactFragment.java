/*
 * Lists the device's phone contacts in a sectioned list, lets the user search them by name or
 * number, and sends an invitation for one contact at a time. onViewCreated wires the search
 * header, builds the adapter over contacts and then starts loadLocalContacts. Each load is a
 * KdTaskManager task: doTask queries the contacts provider into its own list, and onSuccess
 * refreshes both decorations and hands the rows to the adapter. Search results go into
 * searchContacts, and clearing the search text puts contacts back on the adapter. A successful
 * invite marks the PhonePeople object as invited and redraws the list.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.PhoneContactAdapter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.ui.view.recyclerview.LineDividerSectionItemDecoration;
import com.norlavex.client.ui.view.recyclerview.SectionItemDecoration;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 通讯录页面
 */
public class InviteContactFragment extends KDBaseFragment implements PhoneContactAdapter.AddButtonClickListener {
    /**
     * Filled by the view injector inside onCreateView and set back to null in onDestroyView, so it
     * is only usable while the view exists.
     */
    @InjectView(R.id.rv_contact)
    RecyclerView rvContact;
    @InjectView(R.id.sh_search)
    SearchHeader shSearch;

    /**
     * Static, and assigned only inside loadLocalContacts's doTask; loadContactsByName queries with
     * whichever array the most recent local load left here.
     */
    private static String[] PHONES_PROJECTION;
    /**
     * Positions in PHONES_PROJECTION: both arrays built in doTask list the display name, the
     * number, the contact id and then the label or sort-key column, in this order.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_CONTACT_ID_INDEX = 2;
    private static final int PHONES_CONTACT_NAME_SORT_KEY = 3;

    /**
     * The adapter and the text watcher hold this exact instance, so loads clear and refill it in
     * place rather than replacing it.
     */
    private List<PhonePeople> contacts = new ArrayList<>();
    /**
     * Holds the latest search result and is emptied when the search text is cleared.
     */
    private List<PhonePeople> searchContacts = new ArrayList<>();

    private PhoneContactAdapter adapter;
    /**
     * Read from the "network" argument in onCreate and sent with each invite request.
     */
    private String networkId;
    /**
     * Both decorations take the adapter in their constructors, and refreshSection is called on
     * each before every data swap.
     */
    private SectionItemDecoration sectionDecoration;
    private LineDividerSectionItemDecoration lineDividerDecoration;

    /**
     * Uses the current network from RuntimeConfig.
     */
    public static InviteContactFragment newInstance() {
        return newInstance(RuntimeConfig.getCurrentNetworkId());
    }

    /**
     * The value is stored under "network", the key onCreate reads back.
     */
    public static InviteContactFragment newInstance(String network) {
        InviteContactFragment fg = new InviteContactFragment();
        Bundle args = new Bundle();
        args.putString("network", network);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        networkId = getArguments().getString("network");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the soft keyboard hidden when the window appears, even though the search header
        // takes text.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_contact, container, false);
        // Must run before onViewCreated, which uses rvContact and shSearch directly.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shSearch.setBackgroundColor(mActivity.getResources().getColor(R.color.common_btn_enabled_bg));
        shSearch.setHint(R.string.contact_search_hint);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        // The fragment is the adapter's AddButtonClickListener, so each row's add button ends up
        // in onAddButtonClick.
        adapter = new PhoneContactAdapter(mActivity, contacts, this);
        sectionDecoration = new SectionItemDecoration<>(adapter);
        lineDividerDecoration = new LineDividerSectionItemDecoration<>(mActivity, adapter, getResources().getDimensionPixelSize(R.dimen.px24), 0);
        rvContact.setLayoutManager(layoutManager);
        rvContact.addItemDecoration(sectionDecoration);
        rvContact.addItemDecoration(lineDividerDecoration);
        rvContact.setAdapter(adapter);

        // 按姓名或手机号搜索
        shSearch.setOnBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // An empty key still runs a query: it becomes "%%", which matches every non-null
                // name or number.
                loadContactsByName(shSearch.getText().toString());
            }
        });
        shSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the change to empty text acts here; typing does not search until the button
                // or editor action fires.
                if (VerifyTools.isEmpty(s.toString())) {
                    adapter.setDataSet(contacts);
                    searchContacts.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 软键盘的操作键不带 KeyEvent
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning true consumes the action, and the ACTION_UP of a hardware Enter
                    // returns false, so one key press searches once.
                    loadContactsByName(shSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Started last because its onSuccess uses the adapter and both decorations built above.
        loadLocalContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the injected view fields back to null.
        ButterKnife.reset(this);
    }

    @Override
    public void onAddButtonClick(int position, final PhonePeople people) {
        LoadingDialog.getInstance().showLoading(mActivity, "正在处理中...", true, false);
        // A one-element list, so only this contact's mobile goes into the invite packet.
        HttpClientKDJsonPostPacket p = AccountBusinessPacket.sendInvite(networkId, PhonePeople.getAllInvitedMobiles(Arrays.asList(people)));
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                p, mActivity, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject json = packet.mJsonObject;
                        // Success requires a JSON body with "success" true. A null body or a false
                        // or missing flag only dismisses the dialog, with no toast and no change
                        // to the row.
                        if (null != json && json.optBoolean("success", false)) {
                            // The flag is set on this object alone. Search builds new PhonePeople
                            // objects from the provider, so a flag set in one list does not appear
                            // on the matching entry in the other.
                            people.isInvited = true;
                            adapter.notifyDataSetChanged();

                            // 埋点：用户在“网络详情-添加成员-从通讯录”成功发送邀请
                            TrackUtil.traceEvent(mActivity, TrackUtil.NETWORKMODULE_INVITE_CONTACT_OK);
                            // 统计成功
                            TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_INVITE_OK);
                            // 从通讯录导入-邀请成功
                            TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_CONTACT_INVITE_OK);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        LoadingDialog.getInstance().dismissLoading();
                        // The same toast is shown whatever the exception was.
                        ToastUtils.showMessage(mActivity, R.string.toast_invited_failed);
                    }
                });
    }

    private void loadLocalContacts() {
        // The rows are read into a separate list in doTask. onSuccess replaces the content of
        // contacts with them and gives contacts to the adapter.
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                new GJBaseTaskPacket<Object>(null) {
                    // Each task instance gets its own list, so rows from one load never mix with
                    // another's; the list is filled in doTask and read in onSuccess.
                    private final List<PhonePeople> loaded = new ArrayList<>();

                    @Override
                    public void onSuccess(int Id, Object data) {
                        // Section data is reset because the list behind the adapter changes.
                        sectionDecoration.refreshSection();
                        lineDividerDecoration.refreshSection();
                        // Clearing and refilling in place keeps the instance the text watcher
                        // restores on empty search in step with the newest load.
                        contacts.clear();
                        contacts.addAll(loaded);
                        adapter.setDataSet(contacts);
                    }

                    // Left empty: on failure the list keeps whatever it showed before.
                    @Override
                    public void onFail(int Id, Object data, AbsException exception) {

                    }

                    @Override
                    public void doTask(Object data, Context context) throws AbsException {
                        ContentResolver resolver = context.getContentResolver();
                        Cursor phoneCursor;
                        // 获取手机联系人
                        try {
                            // The fourth column fills PHONES_CONTACT_NAME_SORT_KEY and also orders
                            // the rows. It is assigned inside try so that the catch block can
                            // overwrite it for the retry.
                            PHONES_PROJECTION = new String[]{
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    "phonebook_label"
                            };
                            // COLLATE LOCALIZED asc sorts by the fourth column using the device
                            // locale's collation.
                            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                                    "data2=2", null, PHONES_PROJECTION[3] + " COLLATE LOCALIZED asc");
                        } catch (IllegalArgumentException e) {
                            // PHONEBOOK_LABEL 不可用时改用 SORT_KEY
                            PHONES_PROJECTION = new String[]{
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    "sort_key"
                            };
                            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                                    "data2=2", null, PHONES_PROJECTION[3] + " COLLATE LOCALIZED asc");
                        }

                        // A null cursor leaves loaded empty, and onSuccess then empties contacts
                        // as well.
                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {

                                //得到手机号码
                                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                                //当手机号码为空的或者为空字段 跳过当前循环
                                if (!StringUtils.hasText(phoneNumber))
                                    continue;

                                PhonePeople pp = new PhonePeople();
                                // The numeric contact id is stored as a string, for example 42
                                // becomes "42".
                                pp.setId("" + phoneCursor.getLong(PHONES_CONTACT_ID_INDEX));
                                pp.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
                                // Reduces the raw label or sort key to a one-character section
                                // such as "A" or "#".
                                pp.setSort_key(getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY)));
                                pp.setNumber(phoneNumber);
                                pp.setChecked(false);
                                loaded.add(pp);
                            }

                            // Closed only after every row has been copied out, because the
                            // PhonePeople fields are read straight from it.
                            phoneCursor.close();
                        }
                    }
                },
                mActivity);
    }

    /**
     * Runs the same kind of task as loadLocalContacts, but matches key as a substring of the
     * display name or of data1. For example, key "13" becomes "%13%" and matches any name or
     * number containing "13".
     */
    private void loadContactsByName(final String key) {
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                new GJBaseTaskPacket<Object>(null) {
                    private final List<PhonePeople> result = new ArrayList<>();

                    @Override
                    public void onSuccess(int Id, Object data) {
                        sectionDecoration.refreshSection();
                        lineDividerDecoration.refreshSection();
                        searchContacts.clear();
                        searchContacts.addAll(result);
                        // The adapter now shows searchContacts until the text watcher sees empty
                        // text and swaps contacts back in.
                        adapter.setDataSet(searchContacts);
                    }

                    @Override
                    public void onFail(int Id, Object data, AbsException exception) {

                    }

                    @Override
                    public void doTask(Object data, Context context) throws AbsException {
                        // Uses mActivity instead of the context passed in, so it relies on the
                        // fragment still being attached.
                        ContentResolver resolver = mActivity.getContentResolver();
                        String selection = "display_name like ? or data1 like ?";
                        // The key is bound as an argument, so it cannot change the SQL, but any
                        // '%' or '_' in it still act as LIKE wildcards.
                        String[] selectionArgs = new String[]{"%" + key + "%", "%" + key + "%"};
                        // Unlike the full load, this query has no data2 filter and always orders
                        // by sort_key, whichever fourth column the projection holds.
                        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                                selection, selectionArgs, "sort_key COLLATE LOCALIZED asc");

                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {
                                //得到手机号码
                                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                                //当手机号码为空的或者为空字段 跳过当前循环
                                if (!StringUtils.hasText(phoneNumber))
                                    continue;

                                PhonePeople pp = new PhonePeople();
                                pp.setId("" + phoneCursor.getLong(PHONES_CONTACT_ID_INDEX));
                                pp.setName(phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX));
                                pp.setSort_key(getSortKey(phoneCursor.getString(PHONES_CONTACT_NAME_SORT_KEY)));
                                pp.setNumber(phoneNumber);
                                pp.setChecked(false);

                                result.add(pp);
                            }

                            phoneCursor.close();
                        }
                    }
                },
                mActivity);
    }

    /**
     * Returns the upper-cased first character if it is A to Z and "#" otherwise. For example,
     * "zhang" gives "Z", "张" gives "#", and null or "" gives "#".
     */
    private String getSortKey(String sortKeyString) {
        if (sortKeyString == null || sortKeyString.length() < 1) {
            return "#";
        }
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("^[A-Z]")) {
            return key;
        }
        return "#";
    }
}
