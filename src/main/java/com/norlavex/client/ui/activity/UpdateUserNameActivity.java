/*
 * Edits a user name taken from the CURRENT_USERNAME extra and saves it as a profile update.
 * onCreate injects the views and calls init, which wires the text watcher and fills the field.
 * onOkClick trims the text; if it is non-empty and changed, saveUserName checks spaces, the
 * weighted length from getNumLeftStr and the allowed characters before updateUserName sends the
 * request. On success the reply becomes a User stored in UserPrefs and RuntimeConfig, and an
 * UpdateUserInfoEvent goes to TimeLineFragment and MyselfFragment. The screen then closes with the
 * name as UPDATE_USERNAME; on failure the field is marked ERROR and the screen stays open.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.UpdateUserInfoEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.MyselfFragment;
import com.norlavex.client.ui.fragment.TimeLineFragment;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.textview.StateEditText;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改用户名
 */
public class UpdateUserNameActivity extends SwipeBackFragmentActivity {

    /**
     * Extra carrying the current name into this screen; UPDATE_USERNAME is the result extra carrying the saved
     * name back.
     */
    public final static String CURRENT_USERNAME = "current_username";
    public final static String UPDATE_USERNAME = "update_username";


    /**
     * Trimmed text from the last OK click; saveUserName and updateUserName work from it.
     */
    private String currName;
    /**
     * Name from the intent; when the extra is absent it is null, and any non-empty input then
     * counts as changed.
     */
    private String oriName;

    /**
     * Set only from a successfully parsed reply.
     */
    private User user;

    @InjectView(R.id.et_update_user_name)
    protected StateEditText etUsername;
    @InjectView(R.id.iv_update_user_name_clear)
    protected ImageView tvClear;
    @InjectView(R.id.btn_update_user_name_ok)
    protected Button btnOk;

    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which uses the injected fields.
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_name;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle("修改姓名");
    }

    @OnClick(R.id.iv_update_user_name_clear)
    public void onClearClick() {
        if (etUsername != null) {
            etUsername.setText("");
        }
    }

    @OnClick(R.id.btn_update_user_name_ok)
    public void onOkClick() {
        currName = etUsername.getText().toString().trim();
        DeviceTool.hideInputManager(this);
        // Empty or unchanged input is ignored without any message.
        if (!Utils.isEmptyString(currName) && !currName.equals(oriName)) {
            saveUserName();
        }
    }

    private void init() {
        oriName = getIntent().getStringExtra(CURRENT_USERNAME);
        // The watcher is added before setText below, so the initial text already sets the icon and
        // button; here the icon becomes INVISIBLE and keeps its space.
        etUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (VerifyTools.isEmpty(s.toString())) {
                    tvClear.setVisibility(View.INVISIBLE);
                    btnOk.setEnabled(false);
                } else {
                    tvClear.setVisibility(View.VISIBLE);
                    btnOk.setEnabled(true);
                }
            }
        });

        if (!VerifyTools.isEmpty(oriName)) {
            etUsername.setText(oriName);
            // Clamps the cursor to the text actually held by the field, since setSelection throws
            // past the end; normally both lengths match and the cursor lands at the end.
            int maxlength = oriName.length();
            int selected = etUsername.getText().toString().length();
            if (maxlength > selected) {
                maxlength = selected;
            }
            // 保证光标处于最后位置
            etUsername.setSelection(maxlength);
        } else {
            etUsername.setText("");
        }

    }

    /**
     * 输入内容的长度：每个汉字计1，每两个其他字符计1
     */
    protected int getNumLeftStr() {
        int ch = 0;
        int letter = 0;
        int oddLeftover = 0;
        try {
            // 中文每个占两个字节,减掉字符数即为汉字的数量
            byte[] bts = String.valueOf(etUsername.getText().toString().trim()).getBytes("GBK");
            // Each GBK Chinese character takes two bytes, so bytes minus characters gives the
            // Chinese count. For example, "张三ab" is 6 bytes and 4 characters, giving ch = 2,
            // charNum = 2, letter = 1 and total 3.
            ch = bts.length - etUsername.getText().toString().length();
            int charNum = etUsername.getText().toString().length() - ch;
            if (charNum > 0) {
                if (charNum % 2 == 1) oddLeftover = 1;
                else oddLeftover = 0;
                // An odd count of other characters drops the last one: charNum 3 gives 1 + 1 - 1 =
                // 1, the same as charNum 2.
                letter = charNum / 2 + charNum % 2 - oddLeftover;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int total = ch + letter;
        // The dropped character matters at the upper limit: 21 letters give letter 10 and total
        // 10, so total is forced to 21 and rejected as too long, while 20 letters stay at 10.
        if (total == 10 && oddLeftover > 0) {
            total = 21;
        }
        return total;
    }

    private void saveUserName() {
        // Only spaces after the first character can be found; currName is already trimmed, so no
        // leading or trailing space reaches this check.
        if (currName.indexOf(" ") > 0) {
            ToastUtils.showMessage("用户名不能包含空格", Toast.LENGTH_LONG);
        } else if (getNumLeftStr() >= 2 && getNumLeftStr() <= 10) {
            // Accepts CJK characters in U+4E00 to U+9FBF plus letters, digits, underscore and dot;
            // anything else, such as a hyphen, gets the toast below.
            Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF\\w.]+");
            Matcher matcher = pattern.matcher(currName);
            if (matcher.matches()) {
                updateUserName(currName);
            } else {
                ToastUtils.showMessage("用户名只允许中英文、数字、下划线（_）和点号（.）", Toast.LENGTH_LONG);
            }
        } else if (getNumLeftStr() < 2) {
            ToastUtils.showMessage("用户名不能少于4个英文字母或2个汉字", Toast.LENGTH_LONG);
        } else {
            ToastUtils.showMessage("用户名不能多于20个英文字母或10个汉字", Toast.LENGTH_LONG);

        }
    }


    public void updateUserName(final String userName) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在提交用户信息,请稍等...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Only the name is filled in; the other four profile fields go as empty strings.
        HttpClientKDJsonPostPacket packet = AccountBusinessPacket.updateProfile(userName, "", "", "", "");
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                // RESULT_OK and the success toast come before parsing, so they stay set even if
                // parsing fails below. This callback closes the screen once it is done.
                etUsername.setState(StateEditText.State.NORMAL);
                Intent intent = new Intent();
                intent.putExtra(UPDATE_USERNAME, userName);
                setResult(RESULT_OK, intent);
                ToastUtils.showMessage("修改成功", Toast.LENGTH_SHORT);
                TrackUtil.traceEvent(UpdateUserNameActivity.this, TrackUtil.MEMODULE_BUSINESSCARD, TrackUtil.KD_EVENT_LABEL_EDIT_USER_NAME);
                //关闭进度框
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    // 解析json数据,封装user对象
                    user = new User(packet.mJsonObject);
                    // 将个人信息存入SharePrefrenced文件中
                    UserPrefs.setUser(user);
                    // 将user对象存储到AppContext中，以便程序共享调用
                    RuntimeConfig.setUser(user);
                    // 发送修改用户信息消息
                    EventBusHelper.postOnlyTo(new UpdateUserInfoEvent(UpdateUserInfoEvent.UPDATE_USER_NAME), TimeLineFragment.class, MyselfFragment.class);
                } catch (WeiboException e) {
                    // On a parse failure the stored user and the event are skipped, but the result
                    // already set stands.
                    etUsername.setState(StateEditText.State.ERROR);
                    ToastUtils.showMessage("修改失败", Toast.LENGTH_SHORT);
                }
                // Runs whether or not parsing succeeded.
                finish();
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                //关闭进度框
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The toast is chosen by matching text in the exception message, with a generic
                // message when neither phrase appears.
                etUsername.setState(StateEditText.State.ERROR);
                if (exception.getMessage().contains("name already exist or illegal")) {
                    ToastUtils.showMessage("此用户名已被注册", Toast.LENGTH_SHORT);
                } else if (exception.getMessage().contains("name length is not correct")) {
                    ToastUtils.showMessage("用户名长度不对", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showMessage("修改信息失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
