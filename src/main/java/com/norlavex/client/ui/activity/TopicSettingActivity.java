/*
 * Lets the user edit a topic's description and hidden flag, saves them to the server, and then
 * mirrors the result into the local topic store. startTopicSettingActivity packs the topic and an
 * optional domain into the launch bundle, and onCreate reads them back to seed the views; the
 * switch listener keeps isHidden current. The title bar's save button sends the trimmed
 * description and isHidden in one request. On success the in-memory topic is updated, then the
 * local store, then listeners through the event bus, and a topic that is now hidden closes the
 * screen.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.TopicDaoHelper;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.event.TopicUpdateEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

public class TopicSettingActivity extends SwipeBackFragmentActivity {

    @InjectView(R.id.et_topic_description)
    EditText etTopicDescription;
    @InjectView(R.id.sc_topic_hide_switch)
    SwitchCompat scTopicHideSwitch;

    /**
     * The topic passed in at launch; it is changed in place after a successful save and then
     * written to or deleted from the local store.
     */
    private Topic mTopic;
    /**
     * Starts from the topic's stored hidden status and follows every switch change; the success
     * callbacks read it again, so it is not fixed at the moment the request is built.
     */
    private boolean isHidden;
    /**
     * Created lazily on the first database update, inside the task's run method.
     */
    private TopicDaoHelper mHelper;
    /**
     * May be absent or empty; it chooses which TopicDaoHelper constructor is used.
     */
    private String weChatDomain;

    /**
     * The bundle keys written here must match the ones onCreate reads back.
     */
    public static void startTopicSettingActivity(Context context, Topic topic, String weChatDomain) {
        Bundle args = new Bundle();
        args.putSerializable("intent_topic_setting", topic);
        args.putString("weChatDomain", weChatDomain);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, TopicSettingActivity.class, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // onCreate requires the topic extra, because mTopic is dereferenced on the next line.
        mTopic = (Topic) getIntent().getSerializableExtra("intent_topic_setting");
        isHidden = mTopic.isHiddenStatus();
        weChatDomain = getIntent().getStringExtra("weChatDomain");
        etTopicDescription.setText(mTopic.getDescription());
        // The switch is checked before the listener is attached, so seeding the initial state does
        // not run the listener.
        scTopicHideSwitch.setChecked(isHidden);
        scTopicHideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHidden = isChecked;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_setting;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.setting_title);
        mTitleBar.setRightBtnText(R.string.btn_save);
        mTitleBar.setRightBtnTextColorResource(R.color.common_text_color_zs5_click);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is removed before sending, so "  news  " is saved as
                // "news", and an all-blank field is sent as an empty string.
                final String desc = etTopicDescription.getText().toString().trim();
                saveTopicSetting(desc);
            }
        });
    }

    private void saveTopicSetting(final String desc) {
        // Touching outside the dialog does not close it; it is dismissed only in onSuccess or
        // onFail.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The request carries the topic id, the current switch state and the trimmed description.
        final HttpClientKDJsonPostPacket packet = StatusBusinessPacket.updateTopicSetting(mTopic.getId(), isHidden, desc);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int code, HttpClientKDJsonPostPacket data) {
                        progressDialog.dismiss();
                        // The status is stored as the string form of the HIDDEN or NORMAL
                        // constant, so the local copy reflects the saved hidden flag.
                        mTopic.setTopicStatus(isHidden ? String.valueOf(Topic.TOPIC_STATUS.HIDDEN) : String.valueOf(Topic.TOPIC_STATUS.NORMAL));
                        mTopic.setDescription(desc);
                        // The local store is touched only after the server accepts the change.
                        updateTopicDatabase();
                        ToastUtils.showMessage("话题信息修改成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFail(int code, HttpClientKDJsonPostPacket data, AbsException e) {
                        progressDialog.dismiss();
                        ToastUtils.showMessage(R.string.conn_timeout, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void updateTopicDatabase() {
        // run does the database work and success follows it, posting the event and possibly
        // finishing the screen.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object params) throws AbsException {
                if (null == mHelper) {
                    // An empty or missing domain uses the one-argument helper, and any other value
                    // is passed as the second argument.
                    if (VerifyTools.isEmpty(weChatDomain)) {
                        mHelper = new TopicDaoHelper("");
                    } else {
                        mHelper = new TopicDaoHelper("", weChatDomain);
                    }
                }
                // A topic that is now hidden is deleted from the local store rather than updated.
                if (isHidden) {
                    mHelper.deleteTopicById(mTopic.getId());
                } else {
                    mHelper.update(mTopic);
                }
            }

            @Override
            public void success(Object result) {
                // The event type is 0 for a hidden topic and 1 for a visible one.
                int hiddenType = isHidden ? 0 : 1;
                EventBusHelper.post(new TopicUpdateEvent(hiddenType, mTopic));
                // The screen stays open after saving a visible topic and closes only for a hidden
                // one.
                if (isHidden) {
                    finish();
                }
            }

            @Override
            public void fail(Object exception, AbsException e) {
            }
        });
    }
}
