/*
 * Lets the user type feedback and send it to the server from the title bar's right button,
 * optionally prefilled from the launching intent. onCreate binds the text field and then applies
 * the intent extras: a report source writes the reported status text plus a reason label, and a
 * non-null VIDEO_OPTIONS extra replaces whatever is there. Sending checks for non-blank input and
 * a connection, shows a cancelable progress dialog, and posts a packet whose text is a device,
 * network and version header followed by the user's words. The request id is kept in http_id so
 * cancelling the dialog cancels the request. Success closes the screen, and failure shows a toast
 * unless the request was cancelled.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class OpinionFragment extends SwipeBackFragmentActivity {
    /**
     * Intent extra key read by initValue. Only OPINION_FROM_REPORT changes the field; any other
     * value, including the -1 used when the extra is absent, leaves it as it is.
     */
    public static final String OPINION_FROM = "opinion_from";
    public static final int OPINION_FROM_SETTING = 0;
    public static final int OPINION_FROM_REPORT = 1;

    EditText txtOpinion;

    /**
     * Stays -1 when the launching intent carries no OPINION_FROM extra.
     */
    private int opinionFrom = -1;

    private String statusContent = null;

    private ProgressDialog mProgressDialog = null;
    /**
     * Id returned by putHttpEngine for the feedback request. The cancel listener treats 0 as
     * meaning no request has been queued and skips the cancel.
     */
    private int http_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initValue();//这个方法位置放在initView()方法后面，才能提交起到作用。
        // Read after initValue, so a non-null VIDEO_OPTIONS extra overwrites any report template
        // written there.
        String video_options=getIntent().getStringExtra("VIDEO_OPTIONS");
        if(video_options!=null){
            txtOpinion.setText(video_options);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.opinion;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        mTitleBar.setTopTitle("意见反馈");

        mTitleBar.setRightBtnText("发送");

        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                TrackUtil.traceEvent(OpinionFragment.this,
                        TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_COMMIT_FEED_BACK);
                // The trimmed text is checked, so input made only of spaces or newlines counts as
                // empty and nothing is sent.
                if(Utils.isEmptyString(txtOpinion.getText().toString().trim())) {
                    ToastUtils.showMessage("请录入意见!", Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtils.isNetConnect(OpinionFragment.this)) {
                    ToastUtils.showMessage(OpinionFragment.this.getString(R.string.no_connection),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // A new dialog is created for each send; the field keeps the latest one, and that
                // is the one the callbacks dismiss.
                mProgressDialog = new ProgressDialog(OpinionFragment.this);
                mProgressDialog.setTitle("信息提示");
                mProgressDialog.setMessage("请稍等,正在提交意见......");
                mProgressDialog.show();
                // A dialog is cancelable by default (for example with the back key), so this
                // listener is how the user aborts a request that is still running.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (http_id != 0) {
                            HttpManager.getInstance().getConcurrentEngineManager()
                                    .cancelById(http_id, true);
                        }
                    }
                });
                // The header is joined to the text with no separator, and the text here is not
                // trimmed. For example, on wifi the result is
                // "#Android,<model>,<release>,网络:wifi,版本:<name>(v<code>)#" followed directly by
                // the user's words.
                String versionNews = getPhoneMessage();
                HttpClientKDJsonPostPacket packet = CommonBusinessPacket.feedback("Android",
                        versionNews + txtOpinion.getText().toString(), "");
                // The returned id is stored so the dialog's cancel listener can reach this
                // request.
                http_id = HttpManager.getInstance()
                        .getConcurrentEngineManager()
                        .putHttpEngine(
                                packet,
                                OpinionFragment.this,
                                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                                    @Override
                                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                                        // The dialog may already have been dismissed by a cancel,
                                        // so it is only dismissed while it is still showing.
                                        if (mProgressDialog != null
                                                && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        // The soft keyboard is hidden before finish() so it does
                                        // not stay up over the previous screen.
                                        DeviceTool.hideInputManager(OpinionFragment.this);
                                        ToastUtils.showMessage("提交成功,感谢你的宝贵意见", Toast.LENGTH_LONG);
                                        finish();
                                    }

                                    @Override
                                    public void onFail(int Id, HttpClientKDJsonPostPacket packet,
                                            AbsException exception) {
                                        if (mProgressDialog != null
                                                && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        // -998: request was cancelled
                                        if (exception.getStatusCode() != GJHttpEngine.HTTP_CANCEL) {
                                            ToastUtils.showMessage("网络异常，提交失败", Toast.LENGTH_LONG);
                                        }
                                    }
                                });

            }
        });

        // The left button closes the screen without sending, hiding the keyboard first.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                DeviceTool.hideInputManager(OpinionFragment.this);
                finish();
            }
        });

    }

    private void initValue() {
        opinionFrom = getIntent().getIntExtra(OPINION_FROM, -1);
        statusContent = getIntent().getStringExtra("status_content");
        switch (opinionFrom) {
        case OPINION_FROM_REPORT:
            // Writes the reported status text, two blank lines, and then a label that the user's
            // reason follows.
            txtOpinion.setText(statusContent + "\n\n举报理由：");
            // Moves the cursor to the end so typing continues after the label rather than at the
            // start.
            txtOpinion.setSelection(txtOpinion.getText().toString().length());
            break;
        default:
            break;
        }
    }

    private void initView() {
        txtOpinion = (EditText) findViewById(R.id.txtOpinion);
    }

    /**
     * Builds the device header for the feedback text. Any network state other than wifi is
     * labelled GPRS.
     */
    private String getPhoneMessage() {
        String net;
        if (NetworkUtils.isWifiOpen(this)) {
            net = "网络:wifi,";
        } else {
            net = "网络:GPRS,";
        }
        String telNews = "";
        // If reading the Build fields throws, telNews stays empty and the header skips the model
        // and release part.
        try {
            telNews = Build.MODEL + "," + Build.VERSION.RELEASE + ",";
        } catch (Exception e) {
        }
        return "#Android," + telNews + net + getVersonCodeAllDesc() + "#";
    }

    /**
     * Returns an empty string if the package lookup fails, in which case the header ends with the
     * network part followed by "#".
     */
    private String getVersonCodeAllDesc() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        String version_code = "";
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            version_code = "版本:" + pi.versionName + "(v" + pi.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version_code;
    }
}
