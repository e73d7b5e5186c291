/*
 * Lets the user rename a group and returns the new name to the fragment that opened it. A caller
 * starts it through startUpdateGroupNameActivity with the Group in the bundle. onCreate reads that
 * Group back and fills the edit field, afterTextChanged keeps the clear icon and update button in
 * step with the text, and onUpdateClick validates the input before updateGroupName posts the
 * request. On success the trimmed name goes back as INTENT_NEW_GROUP_NAME with RESULT_OK and the
 * screen closes; on failure it stays open with a toast or, for a 403, a dialog.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.Group;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientGroupLogoUpdatePacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.GroupDetailsFragment;
import com.norlavex.client.ui.fragment.TribeCreateFragment;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

/**
 * 修改圈名称
 */
public class UpdateGroupNameActivity extends SwipeBackFragmentActivity {

    /**
     * Result extra key under which the saved name is returned with RESULT_OK.
     */
    public static String INTENT_NEW_GROUP_NAME = "intent_new_group_name";

    @InjectView(R.id.et_update_group_name)
    protected EditText etGroupName;
    @InjectView(R.id.iv_update_user_group_clear)
    protected ImageView ivClearName;
    @InjectView(R.id.btn_update_group_name)
    protected Button btnUpdate;

    /**
     * Group passed in by the caller; only its name and id are used here.
     */
    private Group mGroup;
    /**
     * Name as received, untrimmed; onUpdateClick compares against it to skip unchanged
     * submissions.
     */
    private String originalName;
    /**
     * Trimmed text captured on each update click; the success callback and the rename dialog read
     * this field rather than a copy.
     */
    private String currentName;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_group_name;
    }

    /**
     * Stores the Group under GroupDetailsFragment.INTENT_GROUP_KEY, the same key onCreate reads,
     * and starts this screen for a result so the fragment receives the new name with requestCode.
     */
    public static void startUpdateGroupNameActivity(Fragment fragment, Group group, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GroupDetailsFragment.INTENT_GROUP_KEY, group);
        ActivityIntentTools.gotoActivityForResultWithBundle(fragment, UpdateGroupNameActivity.class,
                bundle, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before setText so the injected watcher already runs for the initial
        // text; with an empty name, setText("") leaves the update button disabled.
        ButterKnife.inject(this);
        mGroup = (Group) getIntent().getSerializableExtra(GroupDetailsFragment.INTENT_GROUP_KEY);
        // Requires the Group extra; started without it, mGroup is null and this line throws.
        originalName = mGroup.getName();
        if (!VerifyTools.isEmpty(originalName)) {
            etGroupName.setText(originalName.trim());
            // The cursor goes to the end of the trimmed text, e.g. " Hikers " shows as "Hikers"
            // with the cursor at 6.
            etGroupName.setSelection(originalName.trim().length());
        } else {
            etGroupName.setText("");
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("修改部落名称");
    }

    @OnTextChanged(value = R.id.et_update_group_name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterTextChanged(Editable editable) {
        // Empty text hides the clear icon and dims and disables the button, so onUpdateClick
        // cannot run with nothing typed.
        if (VerifyTools.isEmpty(editable.toString())) {
            ivClearName.setVisibility(View.GONE);
            btnUpdate.setTextColor(getResources().getColor(R.color.half_transparent_white));
            btnUpdate.setEnabled(false);
        } else {
            ivClearName.setVisibility(View.VISIBLE);
            btnUpdate.setTextColor(getResources().getColor(R.color.white));
            btnUpdate.setEnabled(true);
        }
    }

    @OnClick(R.id.iv_update_user_group_clear)
    public void onClearClick(View view) {
        etGroupName.setText("");
    }

    @OnClick(R.id.btn_update_group_name)
    public void onUpdateClick(View view) {
        currentName = etGroupName.getText().toString().trim();
        DeviceTool.hideInputManager(this);
        // The trimmed input is compared with the untrimmed original, so an unchanged name sends no
        // request and shows no message, while an original such as "Team " counts as changed when
        // submitted as "Team".
        if (currentName != null && !currentName.equals(originalName)) {
            // Names failing the check shared with TribeCreateFragment get a toast and no request.
            if (!TribeCreateFragment.isLetterDigitOrChinese(currentName)) {
                ToastUtils.showMessage(this, R.string.tribe_create_new_name_error);
            } else {
                updateGroupName();
            }
        }
    }

    private void updateGroupName() {
        // An outside touch cannot dismiss this dialog; both callbacks dismiss it if it is still
        // showing.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Sends the group id and the trimmed name, with null as the third argument.
        HttpClientGroupLogoUpdatePacket updatePacket = new HttpClientGroupLogoUpdatePacket(mGroup.getId(), currentName, null);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(updatePacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientGroupLogoUpdatePacket>() {
            @Override
            public void onSuccess(int Id, HttpClientGroupLogoUpdatePacket packet) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ToastUtils.showMessage("修改成功", Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.putExtra(INTENT_NEW_GROUP_NAME, currentName);
                // The caller reads the new name from this Intent; finishing right after delivers
                // it.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(int Id, HttpClientGroupLogoUpdatePacket packet, AbsException exception) {
                //关闭进度框
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A 403 shows a dialog naming the rejected currentName. A 400 shows the server's
                // detail_error when present. Any other failure, and a 400 without detail, falls
                // back to the conn_timeout message, and the screen stays open for another try.
                if (exception instanceof WeiboException && ((WeiboException) exception).code == 403) {
                    showReNameDialog();
                } else if (exception instanceof WeiboException && ((WeiboException) exception).code == 400) {
                    if (((WeiboException) exception).detail_error != null) {
                        ToastUtils.showMessage(((WeiboException) exception).detail_error, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showMessage(R.string.conn_timeout, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.showMessage(R.string.conn_timeout, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Formats currentName into the message; the only button just dismisses the dialog.
     */
    private void showReNameDialog() {
        FlatDialog reNameDialog = FlatDialog.newInstance();
        reNameDialog.title(R.string.circle_create_rename_dialog_title)
                .content(getResources().getString(R.string.group_create_rename_dialog_message, currentName))
                .confirm(R.string.btn_dialog_ok, (dialog) -> dialog.dismiss());
        reNameDialog.show(this);
    }
}
