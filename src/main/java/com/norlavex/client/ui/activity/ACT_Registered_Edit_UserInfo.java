/*
 * Collects a new user's details and activates the account with the code from the activation link.
 * onCreate reads "code" and "Email" from the intent and immediately validates the code with the
 * server behind a loading dialog. A valid reply may fill in and lock the company field, while an
 * invalid one opens a dialog that leads back to email verification or, when the user already
 * exists, to StartActivity. The Next button or the Done action on the job title field runs
 * checkInput, which requires the four starred fields and matching passwords before commit sends
 * the activation request. On success the token, secret, email and password go to StartActivity and
 * the screen finishes with RESULT_OK; on failure a toast shows the reason.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ACT_Registered_Edit_UserInfo extends KDBaseFragmentActivity implements TextView.OnEditorActionListener
{
    private final String tag = "UserInfo";
    EditText user_name;
    EditText password;
    EditText re_password;
    EditText department;
    EditText job_title;
    View view;
    EditText company;
    Button btn_next;
    ImageView btn_cancel;
    /**
     * Taken from the intent and sent unchanged in both the validation and activation requests.
     */
    String code = "";
    /**
     * Starts from the intent extra and is replaced by the email in the validation reply.
     */
    String email = "";
    /**
     * Captured in checkInput and read again in the success callback, where it is passed to
     * StartActivity.
     */
    String txt_password = "";
    /**
     * Both network fields are filled from the validation reply and sent back in active_user; they
     * stay empty if no reply with those keys arrives.
     */
    String network_short_name = "";
    String network_name = "";
    private ProgressDialog progressDialog = null;

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_edit_userinfo);

        // Views are found before listeners and values use them, and check() comes last because it
        // needs the code that initValue reads.
        initControl();
        initListener();
        initValue();
        check();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initListener()
    {
        btn_next.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                checkInput();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Touching the background hides the soft keyboard; returning false lets the touch continue
        // to other handlers.
        view.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                DeviceTool.hideSoftKeyboardFromView(ACT_Registered_Edit_UserInfo.this, v);
                return false;
            }
        });
        // Only the job title field has this listener, so pressing Done there submits the form.
        job_title.setOnEditorActionListener(this);
    }



    private void initControl()
    {
        btn_next = (Button) findViewById(R.id.next_btn);
        btn_cancel = (ImageView) findViewById(R.id.returnBtn);
        user_name = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.set_passwd);
        re_password = (EditText) findViewById(R.id.re_password);
        job_title = (EditText) findViewById(R.id.job_title);
        department = (EditText) findViewById(R.id.department);
        company = (EditText) findViewById(R.id.company);
        view = findViewById(R.id.layout);
    }

    private void initValue()
    {
        // These four labels mark the required fields that checkInput enforces.
        setForeRedInText((TextView) findViewById(R.id.tv_user_name));
        setForeRedInText((TextView) findViewById(R.id.tv_password));
        setForeRedInText((TextView) findViewById(R.id.tv_re_password));
        setForeRedInText((TextView) findViewById(R.id.tv_company));
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        email = intent.getStringExtra("Email");
    }

    private void setForeRedInText(TextView tv)
    {
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText());
        // Colors only the first character (range 0 to 1, end exclusive), so each label needs at
        // least one character of text.
        style.setSpan(new ForegroundColorSpan(Color.rgb(0xfc, 0x72, 0x02)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    /**
     * 验证输入框
     */
    private void checkInput()
    {
        // Stored in a field because the success callback of active_user passes it on later.
        txt_password = password.getText().toString();
        // If any of the four required fields lacks text, a toast is shown and nothing is sent.
        if (!StringUtils.hasText(user_name.getText().toString()) || !StringUtils.hasText(txt_password)
                || !StringUtils.hasText(re_password.getText().toString()) || !StringUtils.hasText(company.getText().toString()))
        {
            ToastUtils.showMessage("带红色星号为必填项", Toast.LENGTH_LONG);
            return;
        }
        // The two passwords are compared exactly, with no trimming.
        if (!txt_password.equals(re_password.getText().toString()))
        {
            ToastUtils.showMessage("两次填写的密码必须一致", Toast.LENGTH_LONG);
            return;
        }
        commit();
    }

    private void commit()
    {
        // The loading dialog is dismissed by either callback in active_user.
        LoadingDialog.getInstance().showLoading(this, "正在提交注册信息");
        String txt_job_title = "";
        String txt_deparment = "";

        // Optional fields are sent as empty strings when they have no text.
        if (StringUtils.hasText(job_title.getText().toString()))
        {
            txt_job_title = job_title.getText().toString();
        }
        if (StringUtils.hasText(department.getText().toString()))
        {
            txt_deparment = department.getText().toString();
        }
        active_user(code, user_name.getText().toString(), txt_job_title, txt_deparment, txt_password, network_name, network_short_name);
    }

    public void check()
    {
        // Dismissed in both the success and failure callbacks of validate_email_code.
        LoadingDialog.getInstance().showLoading(this, "正在验证code是否合法...");
        validate_email_code(code);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_DONE:
                checkInput();
                break;
        }
        // Every action id is reported as handled, but only IME_ACTION_DONE submits.
        return true;
    }

    /**
     * Confirming dismisses the dialog, opens EmailVerifyActivity with the current email and
     * finishes this screen.
     */
    private void showCheckCodeFaile()
    {
        dialog = FlatDialog.newInstance();
        dialog.title("提示").content("激活码校验失败，请重试").confirm("确定").confirmListener(new com.norlavex.client.ui.view.dialog.FlatDialog.OnClickListener()
        {

            @Override
            public void onClick(FlatDialog dialog)
            {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ACT_Registered_Edit_UserInfo.this, EmailVerifyActivity.class);
                intent.putExtra("Email", email);
                startActivity(intent);
                finish();
            }
        });
        dialog.show(this);
    }

    /**
     * RESULT_OK is set before finishing; when this screen was started with request 888 from
     * ACT_Goto_Email_View, that result makes the caller finish too.
     */
    private void showUserExistDialog()
    {
        dialog = FlatDialog.newInstance();
        dialog.content("用户已经注册").confirm("确定", new FlatDialog.OnClickListener()
        {
            @Override
            public void onClick(FlatDialog dialog)
            {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                Intent intent = new Intent();
                intent.setClass(ACT_Registered_Edit_UserInfo.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show(this);
    }

    private void returnVerifyCodeFailed()
    {
        ToastUtils.showMessage(this, "系统异常");
    }

    /**
     * 校验码的验证
     */
    private void validate_email_code(String code)
    {
        HttpClientKDJsonGetPacket p = AccountBusinessPacket.validate_email_code(code);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>()
                {
                    public void onSuccess(int id, final HttpClientKDJsonGetPacket packet)
                    {
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject jsonObject = packet.mJsonObject;
                        if (null != jsonObject)
                        {
                            DebugTool.info(tag, "validate_email_code == " + jsonObject);
                            // Starts as true. A parse failure shows the failure dialog and
                            // stops there.
                            Boolean valid = true;// false 失败， true 成功
                            try
                            {
                                // getBoolean and getString throw JSONException for a missing key,
                                // so a reply lacking any of these four keys shows the failure
                                // dialog; values read before the missing key keep their new
                                // values.
                                valid = jsonObject.getBoolean("valid");
                                email = jsonObject.getString("email");

                                network_name = jsonObject.getString("networkName");
                                network_short_name = jsonObject.getString("networkShortName");
                            }
                            catch (JSONException e)
                            {
                                showCheckCodeFaile();
                                return;
                            }

                            // The company is filled and locked only when the code is valid and the
                            // network name has text; otherwise the user types it.
                            if (valid)
                            {
                                if (StringUtils.hasText(network_name))
                                {
                                    company.setText(network_name);
                                    company.setEnabled(false);
                                }
                            }
                            else
                            {
                                try
                                {
                                    // Reasons other than these two values do nothing visible, and
                                    // the form stays editable because the loading dialog is
                                    // already gone.
                                    if (jsonObject.getString("reason").equals("user_exist"))
                                    {
                                        showUserExistDialog();
                                    }
                                    else if (jsonObject.getString("reason").equals("code_invaliad"))
                                    {
                                        showCheckCodeFaile();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    showCheckCodeFaile();
                                }
                            }
                        }
                        else
                        {
                            // A reply with no JSON body is reported as a system error.
                            returnVerifyCodeFailed();

                        }
                    }

                    public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException e)
                    {
                        // Logs the failure message, then closes the loading dialog and shows the
                        // same system-error toast.
                        DebugTool.info(tag, "validate_email_code =onFail= " + e.msg);
                        LoadingDialog.getInstance().dismissLoading();
                        returnVerifyCodeFailed();
                    }
                });
    }

    private FlatDialog dialog = null;

    private void active_user(String code, String username, String title, String department_name, String password, String network_name,
            String network_short_name)
    {
        HttpClientKDJsonPostPacket p = AccountBusinessPacket.active_user(code, username, title, department_name, password, network_name,
                network_short_name);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>()
                {
                    public void onSuccess(int id, final HttpClientKDJsonPostPacket packet)
                    {
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject jsonObject = packet.mJsonObject;
                        if (null != jsonObject)
                        {
                            Boolean success = true;// false 失败， true 成功
                            String token = "";
                            String secret = "";// token secret
                            // Fields are read in order; if one is missing, the reply counts as a
                            // failure.
                            try
                            {
                                // A missing token or secret raises JSONException and sets success
                                // to false, even when the success flag itself was true.
                                success = jsonObject.getBoolean("success");
                                token = jsonObject.getString("token");
                                secret = jsonObject.getString("secret");
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                                success = false;
                            }

                            if (success)
                            {

                                // RESULT_OK also lets ACT_Goto_Email_View finish through its
                                // request-888 handling.
                                setResult(Activity.RESULT_OK);
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("tokenSecret", secret);
                                // Passed to StartActivity alongside the credentials and the
                                // password from checkInput.
                                intent.putExtra("comefrom_register", 1);
                                intent.putExtra("email", email);
                                intent.putExtra("password", txt_password);
                                intent.setClass(ACT_Registered_Edit_UserInfo.this, StartActivity.class);
                                startActivity(intent);
                                TrackUtil.traceEvent(ACT_Registered_Edit_UserInfo.this, TrackUtil.REGISTERMODULE_EMAILREGISTER_SUCCESS);
                                finish();
                            }
                            else
                            {
                                // Only the "name_illegal" reason gets its own message; any other
                                // or missing reason keeps the default text.
                                String reason = "注册失败";
                                try
                                {
                                    if (jsonObject.getString("reason").equals("name_illegal"))
                                    {
                                        reason = "请修改你的用户名";
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                ToastUtils.showMessage(reason, Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    // Only the loading dialog is closed, with no message, so the filled form
                    // remains available to submit again.
                    public void onFail(int id, HttpClientKDJsonPostPacket packet, AbsException e)
                    {
                        LoadingDialog.getInstance().dismissLoading();

                    }
                });
    }
}
