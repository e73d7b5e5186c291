/*
 * Lets the user name and create a new circle, optionally prefilled from a search term passed in
 * the intent. The create button and the clear icon follow whether the trimmed name is non-blank.
 * Creation, by button or by the keyboard's GO action, checks the name against a character pattern,
 * shows a progress dialog and posts the request. On success the reply becomes a NetworkCircle,
 * which is handed to CircleInvitedTipsActivity and stored by a background database insert that
 * then posts a list-update event. A duplicate-name failure opens a rename dialog; other failures
 * show a timeout message.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.UpdateCircleListEvent;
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
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

public class CircleCreateNewActivity extends SwipeBackFragmentActivity {

    @InjectView(R.id.edt_enter_name)
    protected EditText etEnterName;

    @InjectView(R.id.img_delete_name)
    protected ImageView imgDeleteName;

    @InjectView(R.id.btn_tribe_create)
    protected Button btnCreateNewCircle;

    /**
     * Created lazily on the first save and reused for later saves.
     */
    private NetworkCircleDaoHelper mHelper;// 圈子数据库管理

    /** 跳转到CreateNew界面的Intent 传递的表示搜索到的结果 */
    public static final String INTENT_CREATE_FROM_SEARCH = "intent_create_from_search";

    /** 跳转到CircleInvitedTipsActivity的Intent 传递的表示已经建立的圈子 */
    public static final String INTENT_CREATE_SUCCESS_CIRCLE = "intent_create_success_circle";

    private String searchName;// 搜索返回的结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initViewsEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_create_new;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.create_new_circles);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void initViewsEvent() {
        // 软键盘的GO按键直接创建圈子
        etEnterName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                switch (actionId) {
                // Only the GO action triggers creation; other editor actions do nothing here.
                case EditorInfo.IME_ACTION_GO:
                    createNewCircle();
                    break;

                default:
                    break;
                }
                return false;
            }
        });

        etEnterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // The name is trimmed first, so whitespace-only input such as "  " hides the clear
                // icon and disables the button, just as empty input does.
                if (StringUtils.hasText(name.trim())) {
                    imgDeleteName.setVisibility(View.VISIBLE);
                    btnCreateNewCircle.setEnabled(true);
                } else {
                    imgDeleteName.setVisibility(View.GONE);
                    btnCreateNewCircle.setEnabled(false);
                }
            }
        });

        // 获取搜索到的结果
        Intent intent = getIntent();
        searchName = intent.getStringExtra(CircleCreateNewActivity.INTENT_CREATE_FROM_SEARCH);
        // The watcher is already attached, so this setText also sets the initial button and icon
        // state; with no search extra the field starts empty and the button disabled.
        etEnterName.setText(searchName);
        Editable etext = etEnterName.getText();
        // Places the cursor after the prefilled text, for example at index 3 for "abc", so typing
        // appends to the search term.
        Selection.setSelection(etext, etext.toString().length());
    }

    @OnClick(R.id.img_delete_name)
    public void onDeleteNameClick(View v) {
        // Clearing the text runs the watcher as well, which hides this icon and disables the
        // create button.
        etEnterName.setText("");
    }

    @OnClick(R.id.btn_tribe_create)
    public void onCreateCircleClick(View v) {
        createNewCircle();

    }

    public static boolean isLetterDigitOrChinese(String str) {
        // Accepts one or more of: round brackets, ASCII letters, digits, and characters from
        // U+4E00 to U+9FA5. "Team(A)" matches, but "Team A" and "team_1" do not, because space and
        // underscore fall outside the class; the empty string fails the + quantifier.
        String regex = "^[\\(\\)a-z0-9A-Z\u4e00-\u9fa5]+$";
        return str.matches(regex);
    }

    private void createNewCircle() {
        String circleName = etEnterName.getText().toString().trim();

        // Because the pattern needs at least one character, an empty name also lands here. The GO
        // key reaches this method even while the button is disabled, so this check is what stops
        // that path.
        if (!isLetterDigitOrChinese(circleName)) {
            ToastUtils.showMessage(this,
                    R.string.circle_create_new_name_error);
            return;
        }

        // The dialog is dismissed in both callbacks; on success, only after the circle has been
        // handled.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(
                R.string.common_is_doing_request));
        dialog.show();

        String teamMembers = null, description = null;
        String groundtype = "TEAM";
        HttpClientKDJsonPostPacket kdJsonPacket = AccountBusinessPacket
                .createNewCircle(circleName, teamMembers, null, null, description,
                        groundtype, true, true, false, true);
        HttpManager
                .getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(kdJsonPacket, this,
                        new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                            @Override
                            public void onSuccess(int Id,
                                    HttpClientKDJsonPostPacket kdHttpPacket) {
                                TrackUtil
                                        .traceEvent(
                                                CircleCreateNewActivity.this,
                                                TrackUtil.NETWORKMODULE_CREATE);
                                // If building the circle from the JSON throws WeiboException, the
                                // trace event has already been sent but no navigation or saving
                                // happens; the dialog is still dismissed below.
                                try {
                                    NetworkCircle circle = new NetworkCircle(
                                            kdHttpPacket.mJsonObject);
                                    Bundle b = new Bundle();
                                    b.putSerializable(
                                            INTENT_CREATE_SUCCESS_CIRCLE,
                                            circle);
                                    ActivityIntentTools
                                            .gotoActivityWithBundle(
                                                    CircleCreateNewActivity.this,
                                                    CircleInvitedTipsActivity.class,
                                                    b);
                                    // 保存圈子到数据库
                                    saveCreatedCircle(circle);
                                } catch (WeiboException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onFail(int Id,
                                    HttpClientKDJsonPostPacket kdHttpPacket,
                                    AbsException exception) {
                                dialog.dismiss();
                                // Only a 403 whose WeiboException code is 21802 opens the rename
                                // dialog. A null exception, or any other status or code, shows the
                                // timeout toast.
                                if (exception != null && exception.statusCode == 403) {
                                    // 21802: 同名圈子已存在
                                    if (exception instanceof WeiboException
                                            && ((WeiboException) exception).code == 21802) {
                                        showReNameDialog();
                                        return;
                                    }
                                }
                                ToastUtils.showMessage(
                                        CircleCreateNewActivity.this,
                                        R.string.conn_timeout);
                            }
                        });
    }

    private void showReNameDialog() {
        // The current trimmed name is formatted into the message. The dialog's only button just
        // closes it, leaving the name in the field for editing.
        String circleName = etEnterName.getText().toString().trim();

        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title(R.string.circle_create_rename_dialog_title)
                .content(
                        getResources().getString(
                                R.string.circle_create_rename_dialog_message,
                                circleName))
                .confirm("确定", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show(CircleCreateNewActivity.this);
    }

    private void saveCreatedCircle(final NetworkCircle circle) {
        if (null == mHelper) {
            mHelper = new NetworkCircleDaoHelper("");
        }
        // run performs the bulk insert through the concurrent task manager. success then posts
        // UpdateCircleListEvent on the event bus, while fail posts nothing.
        KdTaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {
                    @Override
                    public void success(Object data) {
                        EventBusHelper.post(new UpdateCircleListEvent());
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        mHelper.bulkInsert(circle);
                    }

                    @Override
                    public void fail(Object data, AbsException e) {

                    }
                });
    }

    /**
     * Counts each char below 128 as 1 and any other char as 2, so "ab中" gives 1 + 1 + 2 = 4, and
     * null gives 0. Counting is per UTF-16 unit, so a surrogate pair adds 4.
     */
    public int length(String value) {
        int valueLength = 0;
        if (value == null) {
            return 0;
        }
        /* 获取字符串的长度 */
        char[] temp = value.toCharArray(); // 将字符串转化成char数组
        for (int i = 0; i < temp.length; i++) {
            // 获取一个字符
            valueLength++;
            // 非ASCII字符计为两个长度
            if (!isLetter(temp[i])) {
                valueLength++;
            }
        }
        return valueLength;
    }

    public boolean isLetter(char ch) {
        // Integer division by 128 is 0 exactly for codes 0 to 127, so this returns true for any
        // ASCII character, including digits and punctuation, not only letters.
        if ((int) ch / 128 == 0) {
            return true;
        } else {
            return false;
        }
    }
}
