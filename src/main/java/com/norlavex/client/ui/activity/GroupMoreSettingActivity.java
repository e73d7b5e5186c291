/*
 * Lets the user leave a group. Confirming the dialog sends a quit request for the logged-in user
 * and the group that onCreate read from the intent. If the reply's success flag is true, the group
 * row is deleted locally on a background task, then a QuitGroupEvent is posted and the screen
 * finishes. Any other reply, or a failed request, only shows a toast and leaves the screen open.
 * Every step reads mGroup, so it must be set before the first click.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.QuitGroupEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.GroupDetailsFragment;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ToastUtils;

/**
 * <p>
 * Title:GroupMoreSettingActivity
 * </p>
 */

public class GroupMoreSettingActivity extends SwipeBackFragmentActivity {

    /**
     * Created lazily inside the background delete task, then reused for later deletes.
     */
    private GroupsDataHelper mHelper;
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // Stays null if the intent has no extra under INTENT_GROUP_KEY. onQuitClick reads its name
        // with no null check, so the caller must always supply it.
        mGroup = (Group) getIntent().getSerializableExtra(GroupDetailsFragment.INTENT_GROUP_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_more_setting;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(R.string.group_setting_more);
    }

    @OnClick(R.id.tv_group_setting_quit) public void onQuitClick(View view) {
        // The group name fills the placeholder in the dialog's message string.
        String content = getResources().getString(R.string.group_setting_quit_dialog_content, mGroup.getName());
        FlatDialog flatDialog = FlatDialog.newInstance(true);
        flatDialog.content(content, Gravity.CENTER)
                .confirm(R.string.btn_dialog_ok, (dialog) -> {
                    // The request starts only in the dismiss callback, so it begins after the
                    // confirm dialog has finished closing.
                    dialog.dismiss(() -> {
                        quitThisGroup(UserPrefs.getUser().getId(), mGroup.getId());
                    });
                })
                .cancel(R.string.btn_cancel, (dialog) -> {
                    dialog.dismiss();
                });
        flatDialog.show(this);
    }

    private void quitThisGroup(String userId, String groupId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        // An outside touch does not close the progress dialog. Both network callbacks dismiss it
        // before acting on the result.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HttpClientKDJsonPostPacket packet = StatusBusinessPacket.quitGroup(userId, groupId);
        // Queued on the concurrent engine with the application context rather than this activity.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication
                        .getContext(),
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDJsonPostPacket packet) {
                        progressDialog.dismiss();
                        // A reply without a success field counts as false and takes the failure
                        // toast branch.
                        boolean success = packet.mJsonObject.optBoolean("success", false);
                        if (success) {
                            updateGroupDatabase();
                        } else {
                            ToastUtils.showMessage("退出部落失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        progressDialog.dismiss();
                        ToastUtils.showMessage("退出部落失败", Toast.LENGTH_LONG);
                    }
                }
        );
    }

    /**
     * The delete runs in run() off the caller. Only when run finishes without an AbsException does
     * success post QuitGroupEvent with the group id and finish the activity. fail is empty, so a
     * failed delete leaves the screen open with no message.
     */
    private void updateGroupDatabase() {
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object taskTag) {
                EventBusHelper.post(new QuitGroupEvent(mGroup.getId()));
                finish();
            }

            @Override
            public void run(Object taskTag) throws AbsException {
                // The helper is built on first use here instead of in onCreate.
                if (mHelper == null) {
                    mHelper = new GroupsDataHelper(GroupMoreSettingActivity.this);
                }
                mHelper.deleteById(mGroup.getId());
            }

            @Override
            public void fail(Object taskTag, AbsException exception) {
            }
        });
    }
}
