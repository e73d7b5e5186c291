/*
 * Runs a direct-message conversation screen. It shows one thread's messages, pages older and newer
 * ones in from a local database and from the server, and sends text, photo, voice and location
 * messages. Shown messages live in mSessionListBuilder.mSessionMessagesTreeMap, which maps a group
 * start time to the sessions in that group. Code that touches this map locks on it, because task
 * runnables and UI callbacks share it. A send first writes a local row, uploads any file on the
 * concurrent HTTP manager, then posts the message on the serial one and swaps in the server's
 * copy. Pending sends in mRequestHashMap hold back loadNewMsg, and comma-joined temporary thread
 * ids become real threads on the first successful send.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.KdRecorderDialog;
import com.norlavex.client.dao.DirectMessageHelper;
import com.norlavex.client.dao.DirectMessageLionHelper;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.domain.DirectMessage;
import com.norlavex.client.domain.DirectMessageLion;
import com.norlavex.client.domain.ImageUrl;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.HttpClientKDDowmLoadPacket;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.BusinessPacket;
import com.norlavex.client.packet.HttpClientMultipartUploadPacket;
import com.norlavex.client.packet.dm.MessageBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.activity.StatusMapActivity;
import com.norlavex.client.ui.activity.StatusNewActivity;
import com.norlavex.client.ui.activity.TimelineMoreAttachmentsActivity;
import com.norlavex.client.ui.adapter.SessionAdapter;
import com.norlavex.client.ui.view.ExpressionView;
import com.norlavex.client.ui.view.MultExpressionView;
import com.norlavex.client.ui.view.SessionListBuilder;
import com.norlavex.client.ui.view.SessionMsgBodyViewBuilder;
import com.norlavex.client.util.AMRUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.norlavex.client.utliclass.AudioPlayer;
import com.norlavex.client.domain.Picture;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the adapter's listener for row events, as the list builder's
 * paging callback (initMsgListData, loadOldMsg, loadNewMsg) and as the proximity sensor listener.
 * All of those callbacks therefore land on this one activity and share its fields.
 */
public class SessionFragmentActivity extends SwipeBackFragmentActivity implements
        View.OnClickListener, SessionAdapter.OnSessionEventListener,
        SessionListBuilder.SessionListBuilderEvent, SensorEventListener {
    /**
     * Intent extra keys shared with the caller and the detail screen: thread id, name, head image
     * URLs, the serialized thread record, top and old flags, a sent message, the refresh flag, the
     * removed temporary id and the quit flag. SESSION_THREAD_ID_KEY carries a single id into this
     * screen but the whole mChangeThreadID list out of it.
     */
    public static final String SESSION_THREAD_ID_KEY = "tid";
    public static final String SESSION_THREAD_NAME_KEY = "tne";
    public static final String SESSION_THREAD_HEADURLS_KEY = "hds";
    public static final String SESSION_THREAD_OBJ_KEY = "obj";
    public static final String SESSION_THREAD_IS_TOP = "is_top";
    public static final String SESSION_THREAD_IS_OLD = "is_old";
    public static final String SESSION_THREAD_MESSAGE_KEY = "hdmsg";
    public static final String SESSION_THREAD_REFRESH_KEY = "hdr";
    public static final String SESSION_THREAD_REMOVE_KEY = "hdre";
    public static final String SESSION_THREAD_IS_QUIT = "is_quit";

    /**
     * Page size for both the local database queries and the server fetches. A new-message reply
     * with exactly this many items, for example 20 of 20, counts as a full page, and loadNewMsg
     * then rebuilds the list from that reply.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Bound by ButterKnife.inject in onCreate. showTextOrVoice(false) shows the voice button in
     * place of the text box, and initListener hands it to the recorder dialog as its control
     * button.
     */
    @InjectView(R.id.session_fagact_VoiceContent)
    protected Button btVoiceButton;

    @InjectView(R.id.session_fagact_send)
    protected Button btSendButton;

    @InjectView(R.id.session_fagact_textContent)
    protected EditText etMsgContent;

    @InjectView(R.id.session_fagact_additionLayout)
    protected FrameLayout mAddtionFrameLayout;

    @InjectView(R.id.session_fagact_inputMethod)
    protected ImageButton ibtMethodButton;

    /**
     * Read at send time: when checked, a typed send passes sendEmail true, and the box is cleared
     * after each typed send. Resends through sendSession also read it, but photo, voice and
     * location sends always pass false.
     */
    @InjectView(R.id.session_fagact_cb_checkBox)
    protected CheckBox cbSendEmailBox;

    /**
     * Sentinel key put into mRequestHashMap while the detail screen is open. loadNewMsg only runs
     * on an empty map, so it stays idle until onActivityResult removes this key. HashMap compares
     * keys with equals, so the key behaves as the value -1.
     */
    private final Integer mPauseKey = new Integer(-1);

    /**
     * Pending work keyed by HTTP request id: each in-flight text send maps to its session, plus
     * mPauseKey while the detail screen is open. Any entry blocks loadNewMsg and makes an arriving
     * new-message reply be dropped. getSessionThread shows its no-connection toast only while this
     * map is empty.
     */
    private HashMap<Integer, Object> mRequestHashMap;
    private DirectMessageHelper mDirectMessageHelper;
    private DirectMessageLionHelper mDirectMessageLionHelper;
    /**
     * The serial manager carries page fetches, the thread fetch and message posts. The concurrent
     * manager below carries file uploads and voice downloads.
     */
    private GJHttpEngineManager mGjHttpSerialEngineManager = HttpManager
            .getInstance().getSerialEngineManager();
    private GJHttpEngineManager mGjHttpConcurrentEngineManager = HttpManager
            .getInstance().getConcurrentEngineManager();
    private MultExpressionView mExpressionView;
    private KdRecorderDialog mKdRecorderDialog;
    private AudioPlayer mAudioPlayer;
    /**
     * Owns the list view, its adapter and the shared TreeMap of shown sessions. It is created in
     * initLayout, so nothing may use it before that runs.
     */
    private SessionListBuilder mSessionListBuilder;
    /**
     * Camera output file, named from System.currentTimeMillis() when the camera entry is picked.
     * The request code 1 result replaces it with the processed image's path before the filter
     * screen opens.
     */
    private File mTakePhotoFile;
    ProgressDialog mProgressDialog;

    /**
     * Current thread id, read afresh by every query and post. It starts as the id passed in, and
     * is replaced by the server id in dealWithNewSessionThread and by a record's id in
     * resetSessionLionData.
     */
    private String mSessionThreadID;
    private String mSessionThreadName;
    /**
     * Set only when the thread id is a temporary comma-joined user-id list; it is the recipient
     * list passed to createMultiDirectMessage.
     */
    private String mSessionUsersID;

    /**
     * Sent back in the result. It becomes true after a successful new-message fetch and is reset
     * to false when onFinish deletes an empty temporary thread.
     */
    private boolean mRefreshNew = false;
    private SensorManager mSensorManager = null;
    private Sensor mSensor = null;
    private AudioManager mAudioManager = null;
    /**
     * Request id of the latest new-message fetch, or -1 until one is queued; onStop cancels that
     * request. Old-page and thread fetches are not tracked here.
     */
    private int httpIndex = -1;
    /**
     * Thread ids changed during this visit, each at most once and the most recently changed last.
     * addResultID maintains it and returns it as the activity result.
     */
    private ArrayList<String> mChangeThreadID = new ArrayList<String>();
    /**
     * The temporary thread id that was dropped: either onFinish deleted an empty temporary thread,
     * or a first send created a real one. It goes into the result intent and into the send-result
     * broadcast.
     */
    private String mRemoveTempID = null;
    /**
     * Whether the last list row was visible when the text box was touched. onInputManagerChange
     * uses it to scroll to the bottom when the keyboard opens, so a reader who has scrolled up is
     * not moved.
     */
    private boolean mTouchBeforeVisiable = false;

    public static final int ACTIVITY_REQUEST_CODE_SESSIONDETAIL = 100;

    /**
     * Resolves where a voice attachment is stored locally: by its file name before the server has
     * assigned a file id, and as <fileId>.amr after. For example, file id f9 maps to
     * SDCARD_VOICE_STORE_DIR + f9.amr. downloadVoiceMessage and playback both use this, so a file
     * at this path counts as already downloaded.
     */
    public static String getVoiceLocalPath(Attachment attachment) {
        if (Utils.isEmptyString(attachment.getFileId())) {
            return SessionFragmentActivity.createVoiceLocalPath(attachment
                    .getFileName());
        } else {
            return SessionFragmentActivity.createVoiceLocalPath(attachment
                    .getFileId() + ".amr");
        }
    }

    public static String createVoiceLocalPath(String fileName) {
        return String.format("%s%s", FileUtils.SDCARD_VOICE_STORE_DIR,
                fileName);
    }

    /**
     * Joins user ids with commas into a temporary thread id, then deletes the trailing comma:
     * users 12 and 34 give 12,34. A single user gives 12 with no comma, which
     * isDefaultSessionThreadID does not treat as temporary.
     */
    public static String createDefaultSessionThread(List<User> users) {
        StringBuffer buffer = new StringBuffer();
        for (User u : users) {
            buffer.append(u.id).append(",");
        }
        buffer.delete(buffer.length() - 1, buffer.length());

        return buffer.toString();
    }

    /**
     * A thread id containing a comma is treated as a thread that does not yet exist on the server.
     * For it, new-message fetches are skipped, the detail button is hidden, and sends go through
     * createMultiDirectMessage.
     */
    public static boolean isDefaultSessionThreadID(String id) {
        return id.contains(",");
    }

    /**
     * Order matters here. ButterKnife binds the view fields before anything uses them, and
     * initLayout creates mSessionListBuilder and mExpressionView before initListener wires their
     * callbacks. The first list load starts only after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initData();
        initLayout();
        initListener();
        mSessionListBuilder.initMsgListData();
        ToastUtils.cancelMessage();
        setSwipeBackEnable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.session_fagact;
    }

    /**
     * Pausing keeps the player's position so onResume can continue from it. The proximity listener
     * is removed while the screen is not in front and registered again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
        }
        mSensorManager.unregisterListener(this);
    }

    /**
     * Cancels only the most recent new-message fetch, identified by httpIndex.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (httpIndex != -1)
            mGjHttpSerialEngineManager.cancelById(httpIndex, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioPlayer.isPause()) {
            mAudioPlayer.resume();
        }
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Releases the list builder, the expression panel and the audio player before the base class
     * teardown.
     */
    @Override
    protected void onDestroy() {
        mSessionListBuilder.recycle();
        mExpressionView.recycle();
        mAudioPlayer.release();
        super.onDestroy();
    }

    /**
     * Shared exit path for the title back button and the back key. A temporary thread with no
     * stored messages is deleted from the thread table, recorded in mRemoveTempID and written into
     * the result before the screen finishes.
     */
    private void onFinish() {
        if (isDefaultSessionThreadID(mSessionThreadID)) {
            List<DirectMessage> list = mDirectMessageHelper
                    .queryAll(mSessionThreadID);
            if (list.size() == 0) {
                mDirectMessageLionHelper.delete(new String[]{mSessionThreadID});
                mDirectMessageLionHelper.notifyChange();
                mRemoveTempID = mSessionThreadID;
                mRefreshNew = false;
                // Passing null leaves mChangeThreadID unchanged but rewrites the result with the
                // new remove id and refresh flag.
                addResultID(null);
            }
        }
        finish();
    }

    /**
     * The right title button opens the detail screen for this thread with request code
     * ACTIVITY_REQUEST_CODE_SESSIONDETAIL. Before that, mPauseKey is added, so new-message loads
     * stay paused until onActivityResult handles that code.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_invite);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onFinish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mRequestHashMap.put(mPauseKey, new Object());
                Intent intent = new Intent(SessionFragmentActivity.this,
                        SessionDetailFragment.class);
                intent.putExtra(SESSION_THREAD_ID_KEY, mSessionThreadID);
                intent.putExtra(SESSION_THREAD_NAME_KEY, mSessionThreadName);
                SessionFragmentActivity.this.startActivityForResult(intent,
                        ACTIVITY_REQUEST_CODE_SESSIONDETAIL);
            }
        });
    }

    /**
     * Reads the thread id and name from the launching intent and copies the top flag into the
     * static SessionDetailFragment.isTop. For a temporary comma id it keeps the id as the
     * recipient list and hides the detail button. It then builds the helpers, the player and the
     * recorder, and looks up the proximity sensor that onResume registers.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSessionThreadID = bundle.getString(SESSION_THREAD_ID_KEY);
            mSessionThreadName = bundle.getString(SESSION_THREAD_NAME_KEY);
            mTitleBar
                    .setTopTitle(VerifyTools.isEmpty(mSessionThreadName) ? ""
                            : mSessionThreadName);
            SessionDetailFragment.isTop = bundle
                    .getBoolean(SESSION_THREAD_IS_TOP);
            if (isDefaultSessionThreadID(mSessionThreadID)) {
                mSessionUsersID = mSessionThreadID;
                mTitleBar.setRightBtnStatus(View.INVISIBLE);
            }
        }
        mRequestHashMap = new HashMap<Integer, Object>();
        mAudioPlayer = new AudioPlayer();

        mDirectMessageHelper = new DirectMessageHelper();
        mDirectMessageLionHelper = new DirectMessageLionHelper(
                getApplicationContext());

        mKdRecorderDialog = new KdRecorderDialog(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Playback starts in normal speaker mode; onSensorChanged switches between this and
        // in-call mode.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * The back key goes through onFinish and is reported as handled, so the base class does not
     * process it. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Back first closes an open expression panel, and only falls through to the base behaviour
     * when the panel is hidden.
     */
    @Override
    public void onBackPressed() {
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a DirectMessage from a session and fills in the thread name as recipient. This is the
     * form used for local rows and thread-record updates.
     */
    private DirectMessage getDefaultDirectMessage(CommonSession session) {
        DirectMessage directMessage = DirectMessage
                .fromCommonSession(session);
        directMessage.recipient_screen_name = mSessionThreadName;
        return directMessage;
    }

    /**
     * Records a newly composed session before it is sent. The message row is stored, the session
     * is added to the shown list, and the thread record's last message becomes this one with state
     * 3 and no match check. Callers then start the send, so a later failure finds a row and a
     * record to update.
     */
    private void saveDefaultSessionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageHelper directMessageHelper, CommonSession session) {
        DirectMessage directMessage = getDefaultDirectMessage(session);
        ArrayList<CommonSession> list = new ArrayList<CommonSession>(1);
        list.add(session);

        directMessageHelper.bulkInsert(directMessage);
        mSessionListBuilder.addSessionData(list, true);
        updateSessionLionData(directMessageLionHelper, directMessage,
                3, false);
    }

    /**
     * Switches this screen to another thread record. It replaces the id, drops all shown messages
     * from the TreeMap, inserts the record and reports the new id as changed. The caller must
     * refresh or reload the list afterwards.
     */
    private void resetSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageLion directMessageLion) {
        mSessionThreadID = directMessageLion.id;
        mSessionListBuilder.mSessionMessagesTreeMap.clear();

        ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>();
        list.add(directMessageLion);
        directMessageLionHelper.bulkInsert(list);
        addResultID(mSessionThreadID);
    }

    /**
     * A message without a server id exists only as a local row, so it is updated by its temporary
     * id; otherwise it is updated by its server id.
     */
    private void updateMessageData(DirectMessageHelper directMessageHelper,
                                   DirectMessage directMessage) {
        if (Utils.isEmptyString(directMessage.id)) {
            directMessageHelper.updateTemp(directMessage);
        } else {
            directMessageHelper.update(directMessage);
        }
    }

    /**
     * Writes a thread record and reports its id as changed in the activity result.
     */
    private void updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessageLion directMessageLion) {
        directMessageLionHelper.update(directMessageLion);
        addResultID(directMessageLion.id);
    }

    /**
     * Changes only the subject of the current thread's stored record. Used when the detail screen
     * returns a new name but no record.
     */
    private void updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper, String subject) {
        DirectMessageLion directMessageLion = directMessageLionHelper
                .queryService(mSessionThreadID);
        directMessageLion.subject = subject;
        updateSessionLionData(directMessageLionHelper, directMessageLion);
    }

    /**
     * Makes directMessage the thread record's last message with the given state, and returns
     * whether it did. With check true and a stored last message, the update happens only if both
     * are the same message. They are compared by temp_local_id when the stored one has no server
     * id, otherwise by server id. For example, a failed send with temp id t7 marks the thread
     * failed only while the record still points at t7.
     */
    private boolean updateSessionLionData(
            DirectMessageLionHelper directMessageLionHelper,
            DirectMessage directMessage, int state, boolean check) {
        DirectMessageLion directMessageLion = directMessageLionHelper
                .queryService(mSessionThreadID);
        boolean update = true;

        // When checking, only overwrite if the thread's last message is this same message
        if (check && directMessageLion.dm != null) {
            String firstID = null;
            String secondID = null;

            if (Utils.isEmptyString(directMessageLion.dm.id)) {
                firstID = directMessageLion.dm.temp_local_id;
                secondID = directMessage.temp_local_id;
            } else {
                firstID = directMessageLion.dm.id;
                secondID = directMessage.id;
            }

            if (!firstID.equals(secondID)) {
                update = false;
            }
        }

        if (update) {
            // The record takes the message's creation time as its update time, and the stored
            // message carries the state in sendDataProcessType.
            directMessageLion.update_at = directMessage.created_at;
            directMessageLion.dm = directMessage;
            directMessageLion.dm.sendDataProcessType = state;
            updateSessionLionData(directMessageLionHelper, directMessageLion);
        }

        return update;
    }

    /**
     * Rewrites the activity result on every call. A non-empty id is first removed from
     * mChangeThreadID and then appended, so a list a,b,c updated with a becomes b,c,a. The result
     * also carries mRefreshNew and mRemoveTempID.
     */
    private void addResultID(String id) {
        Intent intent = new Intent();
        if (!Utils.isEmptyString(id)) {

            for (int i = 0; i < mChangeThreadID.size(); i++) {
                if (mChangeThreadID.get(i).equals(id)) {
                    mChangeThreadID.remove(i);
                    break;
                }
            }

            mChangeThreadID.add(id);
        }

        intent.putExtra(SESSION_THREAD_ID_KEY, mChangeThreadID);
        intent.putExtra(SESSION_THREAD_REFRESH_KEY, mRefreshNew);
        intent.putExtra(SESSION_THREAD_REMOVE_KEY, mRemoveTempID);
        setResult(RESULT_OK, intent);
    }

    /**
     * Returns the newest shown session, or null when nothing is shown. That is the last element of
     * the group under the greatest key. removeSessionData drops a group once its last session is
     * removed, so that group has an element to return.
     */
    private CommonSession getLastCommonSession() {
        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            CommonSession session = null;
            if (treeMap.size() > 0) {
                Long[] keys = new Long[treeMap.size()];
                treeMap.keySet().toArray(keys);
                ArrayList<CommonSession> commonSessions = treeMap
                        .get(keys[keys.length - 1]);
                session = commonSessions.get(commonSessions.size() - 1);
            }
            return session;
        }
    }

    /**
     * Removes one session by identity (==, not equals), searching from the newest group backwards.
     * A group emptied by the removal is removed from the map as well. Returns whether the session
     * was found.
     */
    private boolean removeSessionData(CommonSession session) {
        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            boolean find = false;
            Long[] keys = new Long[treeMap.size()];
            treeMap.keySet().toArray(keys);
            for (int i = keys.length - 1; i >= 0; i--) {
                ArrayList<CommonSession> commonSessions = treeMap.get(keys[i]);

                for (CommonSession s : commonSessions) {
                    if (s == session) {
                        find = true;
                        // The removal inside the for-each is followed at once by break, so the
                        // iterator is not advanced after the list changed.
                        commonSessions.remove(s);
                        break;
                    }
                }

                if (find) {
                    if (commonSessions.size() == 0) {
                        treeMap.remove(keys[i]);
                    }
                    break;
                }
            }

            return find;
        }
    }

    /**
     * Drops from list any fetched message that is already shown, by matching its id against each
     * shown session's mServiceID. A matched shown session is taken out of a flat local copy, so it
     * can match only once. With shown ids 5 and 6 and fetched 6,7,6, only one 6 is dropped. The
     * TreeMap itself is not changed.
     */
    private void distinctNewCommentData(List<DirectMessage> list) {
        if (list == null || list.size() <= 0)
            return;

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            Long[] keys = new Long[treeMap.size()];
            treeMap.keySet().toArray(keys);

            ArrayList<CommonSession> allCommonSessions = new ArrayList<CommonSession>();
            int i;
            for (i = 0; i < keys.length; i++) {
                allCommonSessions.addAll(treeMap.get(keys[i]));
            }

            // Iterating the list from the end lets list.remove(i) run without shifting the items
            // still to be checked.
            for (i = list.size() - 1; i >= 0; i--) {
                String tempIDNew = list.get(i).id;
                for (int j = allCommonSessions.size() - 1; j >= 0; j--) {
                    if (tempIDNew.equals(allCommonSessions.get(j).mServiceID)) {
                        list.remove(i);
                        allCommonSessions.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds messages to the shown TreeMap: newData appends after the newest group, otherwise they
     * are prepended before the oldest. A message starts a new group, keyed by its own time, when
     * its time is more than 600000 ms from the current group's key. With order true, each group
     * touched is sorted afterwards. Voice messages start downloading their files at once.
     */
    private void addDirectMessageData(List<DirectMessage> list, boolean newData,
                                      boolean order) {

        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            // With an empty map the starting time is Long.MAX_VALUE. Any non-negative message time
            // is then far enough away to create a group, so commonSessions is never used while
            // still null. Otherwise grouping continues from the newest or the oldest existing
            // group.
            Long time = Long.MAX_VALUE;

            ArrayList<CommonSession> commonSessions = null;
            ArrayList<Long> sortKeys = new ArrayList<Long>();

            if (treeMap.size() > 0) {
                if (newData) {
                    time = treeMap.lastKey();
                } else {
                    time = treeMap.firstKey();
                }
                commonSessions = treeMap.get(time);
                sortKeys.add(time);
            }

            // Both branches place the list's elements in reverse order. The new branch reads from
            // the end and appends; the old branch reads from the start and inserts at position 0.
            // So [m3, m2, m1] ends up as m1, m2, m3.
            if (newData) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    DirectMessage message = list.get(i);
                    long tempTime = message.created_at;
                    // Messages more than ten minutes apart start a new time group
                    if (Math.abs(tempTime - time) > (10l * 60l * 1000l)) {
                        // Example: with a group key of 1000000, a message at 1500000 differs by
                        // 500000 and joins the group. A message at 1700000 differs by 700000 from
                        // the key, not from the previous message, and starts a new group keyed
                        // 1700000.
                        commonSessions = new ArrayList<CommonSession>();
                        treeMap.put(tempTime, commonSessions);
                        time = tempTime;
                        sortKeys.add(time);
                    }


                    CommonSession session = message.convertToSession(null);
                    commonSessions.add(session);
                    // Bit 2 is the type that sendSession routes to voice sending. Such messages
                    // have their file fetched now, unless it is already on disk.
                    if ((message.type & 2) > 0) {
                        downloadVoiceMessage(session, false);
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    DirectMessage message = list.get(i);
                    long tempTime = message.created_at;
                    if (Math.abs(tempTime - time) > (10l * 60l * 1000l)) {
                        commonSessions = new ArrayList<CommonSession>();
                        treeMap.put(tempTime, commonSessions);
                        time = tempTime;
                        sortKeys.add(time);
                    }


                    CommonSession session = message.convertToSession(null);
                    commonSessions.add(0, session);
                    if ((message.type & 2) > 0) {
                        downloadVoiceMessage(session, false);
                    }
                }
            }

            // Only the groups recorded in sortKeys are sorted. Its first entry is the existing
            // edge group that new items may have joined.
            if (order) {
                for (Long key : sortKeys) {
                    mSessionListBuilder.sortSessions(treeMap.get(key));
                }
            }
        }
    }

    /**
     * Fetches a voice attachment to the path getVoiceLocalPath gives, if no file is there yet, and
     * returns true only in that case. With delay true, the request is posted 1000 ms later on the
     * additional-content layout's queue; otherwise it is queued now. On success, the AMR duration
     * is read from the file into the session and the stored row, and the list is refreshed.
     * playVoiceByCommomSession plays only when this returns false.
     */
    public boolean downloadVoiceMessage(final CommonSession session, boolean delay) {
        final Attachment attachment = session.mAttachments.get(0);
        final File file = new File(getVoiceLocalPath(attachment));
        boolean started = false;

        if (!file.exists()) {
            started = true;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    HttpClientKDDowmLoadPacket packet = BusinessPacket
                            .downLoadKingDeeFile(attachment.getUrl(),
                                    file.getAbsolutePath());
                    mGjHttpConcurrentEngineManager.putHttpEngine(packet, getApplicationContext(),
                            new GJHttpCallBack<HttpClientKDDowmLoadPacket>() {
                                @Override
                                public void onSuccess(int Id,
                                                      HttpClientKDDowmLoadPacket packet) {
                                    try {
                                        session.mAttachments.get(0).setFileTime(
                                                AMRUtil.getAmrDuration(file));
                                        // The stored row is looked up by server id in the current
                                        // thread. When found, the duration is written to it as
                                        // well, so later loads carry it without reading the file
                                        // again.
                                        DirectMessage directMessage = mDirectMessageHelper
                                                .query(session.mServiceID, mSessionThreadID);
                                        if (directMessage != null) {
                                            directMessage.attachments.get(0).setFileTime(
                                                    session.mAttachments.get(0).getFileTime());
                                            mDirectMessageHelper.update(directMessage);
                                        }

                                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int Id,
                                                   HttpClientKDDowmLoadPacket packet,
                                                   AbsException exception) {
                                }
                            }, 3);
                }
            };

            if (delay) {
                mAddtionFrameLayout.postDelayed(runnable, 1000);
            } else {
                runnable.run();
            }
        }

        return started;
    }

    /**
     * Returns the oldest (old true) or newest shown session regardless of its server id, or a
     * placeholder when nothing is shown. loadOldMsg and loadNewMsg use its mCreate as the time
     * anchor for local queries.
     */
    public CommonSession getSessionIgnoreServiceId(boolean old) {
        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            CommonSession session = null;

            int len = treeMap.size();
            if (len > 0) {
                Long[] keys = new Long[len];
                treeMap.keySet().toArray(keys);

                if (old) {
                    session = treeMap.get(keys[0]).get(0);
                } else {
                    List<CommonSession> commonSessions = treeMap
                            .get(keys[len - 1]);
                    session = commonSessions.get(commonSessions.size() - 1);
                }
            } else {
                session = getDefaultSession(old);
            }

            return session;
        }
    }

    /**
     * Placeholder anchor. mCreate is the largest possible time for old queries and 0 for new ones.
     * mServiceID is the string 0, which becomes the server cursor when no shown message has a
     * server id.
     */
    public CommonSession getDefaultSession(boolean old) {
        CommonSession session = new CommonSession();
        session.mCreate = old ? Long.MAX_VALUE : 0;
        session.mServiceID = "0";
        return session;
    }

    /**
     * Resend dispatch by mAttachmentType bits, tested in this order: 2 goes to voice, 0x20 to
     * location, 0x10 to photo and 8 to video. Only a session without bit 4 goes to the text send
     * with the email checkbox, so a session whose only bit is 4 is not sent.
     */
    public void sendSession(CommonSession session) {
        if ((session.mAttachmentType & 2) > 0) {
            sendSessionVoiceMessage(session);
        } else if ((session.mAttachmentType & 0x20) > 0) {
            sendSessionLocationMessage(session);
        } else if ((session.mAttachmentType & 0x10) > 0) {
            sendSessionPhotoMessage(session);
        } else if ((session.mAttachmentType & 8) > 0) {
            sendSessionVideoMessage(session);
        } else if ((session.mAttachmentType & 4) <= 0) {
            sendSessionTextMessage(session, cbSendEmailBox.isChecked());
        }
    }

    /**
     * Finds the shown session to use as a server cursor. For old, it returns the oldest session
     * with a server id. For new, it returns the newest session of MessageType OTHER with a server
     * id, skipping every other type. Returns null when none qualifies; loadNewMsg then falls back
     * to the placeholder.
     */
    public CommonSession getVailSession(boolean old) {
        synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
            TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
            int len = treeMap.size();

            CommonSession session = null;
            if (len > 0) {
                Long[] keys = new Long[len];
                treeMap.keySet().toArray(keys);

                if (old) {
                    for (int j = 0; j < len; j++) {
                        List<CommonSession> commonSessions = treeMap
                                .get(keys[j]);
                        for (int i = 0; i < commonSessions.size(); i++) {
                            session = commonSessions.get(i);
                            if (!Utils.isEmptyString(session.mServiceID)) {
                                return session;
                            }
                        }
                    }
                } else {
                    for (int j = len - 1; j >= 0; j--) {
                        List<CommonSession> commonSessions = treeMap
                                .get(keys[j]);
                        for (int i = commonSessions.size() - 1; i >= 0; i--) {
                            session = commonSessions.get(i);
                            if (session.mType == CommonSession.MessageType.OTHER) {
                                if (!Utils.isEmptyString(session.mServiceID)) {
                                    return session;
                                }
                            }
                        }
                    }
                }

            }

            return null;
        }
    }

    /**
     * List builder callback for the first fill. loadOldMsg(true) reads local history first and
     * then starts the newer-message refresh.
     */
    @Override
    public void initMsgListData() {
        loadOldMsg(true);
    }

    @Override
    public void loadOldMsg() {
        loadOldMsg(false);
    }

    @Override
    public void loadNewMsg() {
        loadNewMsg(false);
    }

    /**
     * Fetches messages newer than those shown. Temporary comma threads are skipped, and nothing
     * happens while mRequestHashMap holds any entry. A non-initial call first tries the local
     * database for up to PAGE_SIZE rows after the newest shown time, and returns if any are found.
     * Otherwise, or on the first load, it asks the server for messages after the newest shown
     * OTHER message with a server id.
     */
    public void loadNewMsg(final boolean firstInit) {
        if (isDefaultSessionThreadID(mSessionThreadID)) {
            return;
        }

        if (mRequestHashMap.size() <= 0) {
            if (!firstInit) {
                CommonSession session = getSessionIgnoreServiceId(false);
                List<DirectMessage> list = mDirectMessageHelper.queryNewDataByTime(
                        session.mCreate, PAGE_SIZE, mSessionThreadID);
                if (list.size() > 0) {
                    addDirectMessageData(list, true, false);
                    mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                    return;
                }
            } else {
                // On the first load the list enters its refresh state and the loading-new
                // indicator is shown. Both are cleared in the success and failure paths.
                mSessionListBuilder.beginRefresh(true);
                findViewById(R.id.session_fagact_lv_loadingnew).setVisibility(
                        View.VISIBLE);
            }

            CommonSession vailSession = getVailSession(false);
            CommonSession session;
            if (vailSession != null) {
                session = vailSession;
            } else {
                session = getDefaultSession(false);
            }

            HttpClientKDJsonGetPacket packet = MessageBusinessPacket
                    .getNewDierectMessageByThreadId(mSessionThreadID,
                            session.mServiceID, PAGE_SIZE);
            // The request id is kept in httpIndex so onStop can cancel this fetch.
            httpIndex = mGjHttpSerialEngineManager.putHttpEngine(packet, getApplicationContext(),
                    new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                        @Override
                        public void onSuccess(int Id, final HttpClientKDJsonGetPacket packet) {
                            // If a send or the detail screen started while the fetch was in
                            // flight, the reply is dropped here.
                            if (mRequestHashMap.size() <= 0) {
                                final Holder holder = new Holder();
                                holder.obj = packet.mJsonArray;
                                KdTaskManager.runInSerialTaskManager(holder,
                                        new TaskManager.TaskRunnable<Holder>() {
                                            @Override
                                            public void success(Holder data) {
                                                // sign is true after a full-page rebuild; otherwise
                                                // it records whether the last row was visible before
                                                // the merge. Only when it is true does
                                                // finishRefreshlocalBottom run, passing !firstInit.
                                                if (data.sign) {
                                                    mSessionListBuilder.finishRefreshlocalBottom(!firstInit);
                                                } else {
                                                    mSessionListBuilder.finishRefresh(false, false);
                                                }
                                                findViewById(
                                                        R.id.session_fagact_lv_loadingnew)
                                                        .setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void run(Holder data)
                                                    throws AbsException {
                                                try {
                                                    List<DirectMessage> messages = DirectMessage
                                                            .constructDirectMessages((JSONArray) data.obj);

                                                    if (messages != null
                                                            && messages.size() > 0) {
                                                        distinctNewCommentData(messages);

                                                        // A full page means there may be a gap: rebuild the list from the server data
                                                        if (messages.size() == PAGE_SIZE) {
                                                            // Stored rows for this thread are cleared through
                                                            // deleteServiceMessage before the reply is inserted
                                                            // below.
                                                            mDirectMessageHelper
                                                                    .deleteServiceMessage(mSessionThreadID);

                                                            ArrayList<CommonSession> locaList = new ArrayList<CommonSession>();
                                                            ArrayList<CommonSession> failList = new ArrayList<CommonSession>();
                                                            ArrayList<CommonSession> allCommonSessions = new ArrayList<CommonSession>();

                                                            synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
                                                                TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
                                                                Long[] keys = new Long[treeMap
                                                                        .size()];
                                                                treeMap.keySet()
                                                                        .toArray(
                                                                                keys);

                                                                int i;
                                                                for (i = 0; i < keys.length; i++) {
                                                                    allCommonSessions
                                                                            .addAll(treeMap
                                                                                    .get(keys[i]));
                                                                }

                                                                // Local-only sessions, those without a server id,
                                                                // are moved to failList so they survive the rebuild.
                                                                // The rest stay in allCommonSessions to be reused.
                                                                for (i = allCommonSessions
                                                                        .size() - 1; i >= 0; i--) {
                                                                    if (Utils
                                                                            .isEmptyString(allCommonSessions
                                                                                    .get(i).mServiceID)) {
                                                                        CommonSession session = allCommonSessions
                                                                                .remove(i);
                                                                        getDefaultDirectMessage(session);
                                                                        failList
                                                                                .add(session);
                                                                    }
                                                                }

                                                                // The map is emptied here; the rebuilt list reaches
                                                                // the list builder through addSessionData after this
                                                                // block.
                                                                treeMap.clear();

                                                                mDirectMessageHelper
                                                                        .bulkInsert(messages);

                                                                // Each fetched message becomes a shown session. It
                                                                // reuses an old session object from the front of
                                                                // allCommonSessions while any remain, and a new one
                                                                // otherwise. Voice files are fetched with the 1000
                                                                // ms delay.
                                                                for (i = 0; i < messages
                                                                        .size(); i++) {
                                                                    CommonSession session = messages
                                                                            .get(i)
                                                                            .convertToSession(
                                                                                    allCommonSessions
                                                                                            .size() > 0 ? allCommonSessions
                                                                                            .remove(0)
                                                                                            : null);
                                                                    locaList.add(session);
                                                                    if ((messages
                                                                            .get(i).type & 2) > 0) {
                                                                        downloadVoiceMessage(
                                                                                session,
                                                                                true);
                                                                    }
                                                                }

                                                                // Local-only sessions are appended and the combined
                                                                // list is sorted, so its last element is the newest
                                                                // session overall.
                                                                locaList
                                                                        .addAll(failList);
                                                                mSessionListBuilder
                                                                        .sortSessions(locaList);

                                                                CommonSession session = locaList
                                                                        .get(locaList
                                                                                .size() - 1);
                                                                // Looks for the fetched message whose created_at
                                                                // equals the newest session's time, falling back to
                                                                // the first fetched message. That message becomes
                                                                // the thread record's last message, with its own
                                                                // state and no match check.
                                                                DirectMessage msg = messages
                                                                        .get(0);
                                                                for (DirectMessage message : messages) {
                                                                    if (message.created_at == session.mCreate) {
                                                                        msg = message;
                                                                        break;
                                                                    }
                                                                }
                                                                updateSessionLionData(
                                                                        mDirectMessageLionHelper,
                                                                        msg,
                                                                        msg.sendDataProcessType,
                                                                        false);
                                                            }

                                                            // Outside the lock, the rebuilt list is handed to
                                                            // the list builder with false.
                                                            mSessionListBuilder
                                                                    .addSessionData(
                                                                            locaList,
                                                                            false);
                                                            data.sign = true;
                                                        } else if (messages.size() > 0) {
                                                            // Partial page: the reply is merged into the current
                                                            // list instead of replacing it. The later scroll
                                                            // happens only if the last row was already visible.
                                                            data.sign = mSessionListBuilder
                                                                    .isLastItemVisiable();

                                                            // Stored copies of these ids are deleted before
                                                            // inserting, so re-fetched messages replace their
                                                            // rows instead of duplicating them.
                                                            String[] idStrings = new String[messages
                                                                    .size()];
                                                            for (int i = 0; i < idStrings.length; i++) {
                                                                idStrings[i] = messages
                                                                        .get(i).id;
                                                            }
                                                            mDirectMessageHelper
                                                                    .delete(
                                                                            idStrings,
                                                                            mSessionThreadID);
                                                            mDirectMessageHelper
                                                                    .bulkInsert(messages);

                                                            // The first fetched message, with state 4, becomes
                                                            // the thread record's last message without the match
                                                            // check.
                                                            updateSessionLionData(
                                                                    mDirectMessageLionHelper,
                                                                    messages.get(0),
                                                                    4,
                                                                    false);
                                                            // Added as new data with sorting on, so each time
                                                            // group touched ends up sorted.
                                                            addDirectMessageData(
                                                                    messages,
                                                                    true,
                                                                    true);
                                                        }
                                                    }
                                                } catch (WeiboException e) {
                                                    throw e;
                                                }

                                                // Reached only when parsing did not throw. The
                                                // thread is marked as refreshed and reported as
                                                // changed in the result.
                                                mRefreshNew = true;
                                                addResultID(mSessionThreadID);
                                            }

                                            @Override
                                            public void fail(Holder data,
                                                             AbsException exception) {
                                                mSessionListBuilder.finishRefresh(false, false);
                                                findViewById(
                                                        R.id.session_fagact_lv_loadingnew)
                                                        .setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                           AbsException exception) {
                            // The loading state is cleared first. A 400 reply whose JSON body has
                            // code 31001 during the first load then shows a toast, deletes the
                            // local thread record and closes the screen 400 ms later. A body that
                            // is not JSON leaves jsonObject null, and nothing further happens.
                            mSessionListBuilder.finishRefresh(false, false);
                            findViewById(R.id.session_fagact_lv_loadingnew)
                                    .setVisibility(View.GONE);
                            JSONObject jsonObject = null;

                            if (exception.getStatusCode() == 400) {
                                try {
                                    jsonObject = new JSONObject(exception.getMsg());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (jsonObject != null && jsonObject.optLong("code") == 31001
                                        && firstInit) {
                                    ToastUtils.showMessage(SessionFragmentActivity.this, "你已经被移出该会话");
                                    mDirectMessageLionHelper.delete(new String[]{mSessionThreadID});
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 400);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Loads older messages in two stages. run looks in the local database for up to PAGE_SIZE rows
     * older than the anchor session and shows them; the anchor is the placeholder on the first
     * load, else the oldest shown session. Only when none are found on a later call does success
     * ask the server, with the oldest shown server id as cursor. On the first load holder.obj
     * always ends up null, so success starts the newer-message refresh instead.
     */
    public void loadOldMsg(final boolean firstInit) {
        mSessionListBuilder.beginRefresh();

        final Holder holder = new Holder();
        holder.obj = firstInit ? getDefaultSession(true)
                : getSessionIgnoreServiceId(true);

        KdTaskManager
                .runInSerialTaskManager(holder,
                        new TaskManager.TaskRunnable<Holder>() {
                            @Override
                            public void success(Holder data) {
                                if (holder.obj != null) {
                                    CommonSession session = (CommonSession) holder.obj;

                                    HttpClientKDJsonGetPacket packet = MessageBusinessPacket
                                            .getOldDierectMessageByThreadId(
                                                    mSessionThreadID,
                                                    session.mServiceID,
                                                    PAGE_SIZE);

                                    mGjHttpSerialEngineManager
                                            .putHttpEngine(
                                                    packet,
                                                    getApplicationContext(),
                                                    new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                                                        @Override
                                                        public void onSuccess(
                                                                int Id,
                                                                final HttpClientKDJsonGetPacket packet) {
                                                            // The same holder now carries the JSON reply into
                                                            // the second task.
                                                            holder.obj = packet.mJsonArray;
                                                            KdTaskManager
                                                                    .runInSerialTaskManager(
                                                                            holder,
                                                                            new TaskManager.TaskRunnable<Holder>() {
                                                                                @Override
                                                                                public void success(
                                                                                        Holder data) {
                                                                                    if (firstInit) {
                                                                                        mSessionListBuilder
                                                                                                .finishRefreshlocalBottom(false);
                                                                                    } else {
                                                                                        mSessionListBuilder
                                                                                                .finishRefresh(
                                                                                                        false,
                                                                                                        true);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void run(
                                                                                        Holder data)
                                                                                        throws AbsException {
                                                                                    try {
                                                                                        List<DirectMessage> messages = DirectMessage
                                                                                                .constructDirectMessages((JSONArray) data.obj);

                                                                                        // Rows for these ids are replaced and the page is
                                                                                        // prepended as old data. An empty reply tells the
                                                                                        // builder there is nothing more to load.
                                                                                        if (messages
                                                                                                .size() > 0) {
                                                                                            String[] idStrings = new String[messages
                                                                                                    .size()];
                                                                                            for (int i = 0; i < idStrings.length; i++) {
                                                                                                idStrings[i] = messages
                                                                                                        .get(i).id;
                                                                                            }
                                                                                            mDirectMessageHelper
                                                                                                    .delete(
                                                                                                            idStrings,
                                                                                                            mSessionThreadID);
                                                                                            mDirectMessageHelper
                                                                                                    .bulkInsert(messages);

                                                                                            addDirectMessageData(
                                                                                                    messages,
                                                                                                    false,
                                                                                                    false);
                                                                                        } else {
                                                                                            mSessionListBuilder
                                                                                                    .setHasMore(false);
                                                                                        }
                                                                                    } catch (WeiboException e) {
                                                                                        throw e;
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void fail(
                                                                                        Holder data,
                                                                                        AbsException exception) {
                                                                                }
                                                                            });
                                                        }

                                                        @Override
                                                        public void onFail(
                                                                int Id,
                                                                HttpClientKDJsonGetPacket packet,
                                                                AbsException exception) {
                                                            mSessionListBuilder
                                                                    .finishRefresh(
                                                                            true,
                                                                            false);
                                                        }
                                                    });
                                } else {
                                    // First load, whether local rows were found or not: scroll to
                                    // the bottom, then act only when online. A temporary thread,
                                    // or one with a stored record, goes to loadNewMsg(true). A
                                    // thread with no stored record first has it fetched through
                                    // getSessionThread. Listening for data starts in every case.
                                    if (firstInit) {
                                        mSessionListBuilder
                                                .finishRefreshlocalBottom(false);
                                        if (NetworkUtils
                                                .isNetConnect(getApplicationContext())) {
                                            if (isDefaultSessionThreadID(mSessionThreadID)) {
                                                loadNewMsg(true);
                                            } else {
                                                DirectMessageLion directMessageLion = mDirectMessageLionHelper
                                                        .queryService(mSessionThreadID);
                                                if (directMessageLion == null) {
                                                    getSessionThread(mSessionThreadID);
                                                } else {
                                                    loadNewMsg(true);
                                                }
                                            }
                                        }

                                        mSessionListBuilder.startListenData();
                                    } else {
                                        // A later call with nothing more stored locally and no
                                        // server cursor simply ends the refresh.
                                        mSessionListBuilder.finishRefresh(
                                                false, true);
                                    }
                                }
                            }

                            @Override
                            public void run(Holder data) throws AbsException {
                                // holder and data are the same object passed to
                                // runInSerialTaskManager, so reading holder.obj here reads the
                                // task input.
                                CommonSession session = (CommonSession) holder.obj;
                                List<DirectMessage> list = mDirectMessageHelper
                                        .queryOldDataByTime(session.mCreate,
                                                PAGE_SIZE, mSessionThreadID);
                                if (list.size() > 0) {
                                    // Local rows were found: they are shown as old data and no
                                    // server call is made.
                                    addDirectMessageData(list, false, false);
                                    holder.obj = null;
                                } else if (firstInit) {
                                    holder.obj = null;
                                } else {
                                    // Nothing local on a later call: the oldest shown session with
                                    // a server id becomes the server cursor, or null if none
                                    // exists.
                                    holder.obj = getVailSession(true);
                                }
                            }

                            @Override
                            public void fail(Holder data, AbsException exception) {
                                mSessionListBuilder.finishRefresh(false, true);
                            }
                        });
    }

    /**
     * Fetches and stores the record of a thread that has no local record, takes its display title,
     * and then starts the first new-message load. On failure the refresh state is cleared. The
     * no-connection toast appears only when no send or detail screen is pending.
     */
    private void getSessionThread(String sessionId) {
        mSessionListBuilder.beginRefresh(true);
        findViewById(R.id.session_fagact_lv_loadingnew).setVisibility(
                View.VISIBLE);
        HttpClientKDJsonGetPacket packet = MessageBusinessPacket
                .getDirectMessagesLionByThreadId(sessionId);
        mGjHttpSerialEngineManager.putHttpEngine(packet,
                getApplicationContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          final HttpClientKDJsonGetPacket packet) {
                        final Holder holder = new Holder();
                        holder.obj = packet.mJsonObject;
                        KdTaskManager.runInSerialTaskManager(holder,
                                new TaskManager.TaskRunnable<Holder>() {
                                    @Override
                                    public void success(Holder data) {
                                        mTitleBar
                                                .setTopTitle(VerifyTools
                                                        .isEmpty(mSessionThreadName)
                                                        ? ""
                                                        : mSessionThreadName);
                                        loadNewMsg(true);
                                    }

                                    @Override
                                    public void run(Holder data)
                                            throws AbsException {
                                        try {
                                            DirectMessageLion directMessageLion = new DirectMessageLion(
                                                    (JSONObject) data.obj);
                                            ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(
                                                    1);
                                            list.add(directMessageLion);
                                            mDirectMessageLionHelper
                                                    .bulkInsert(list);

                                            // Set in run and read in success, which puts it in the
                                            // title before loading messages.
                                            mSessionThreadName = directMessageLion.getShowTitle();
                                        } catch (WeiboException e) {
                                            throw e;
                                        }
                                    }

                                    @Override
                                    public void fail(Holder data,
                                                     AbsException exception) {
                                        mSessionListBuilder.finishRefresh(false,
                                                false);
                                        findViewById(
                                                R.id.session_fagact_lv_loadingnew)
                                                .setVisibility(View.GONE);
                                    }
                                });
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                       AbsException exception) {
                        if (mRequestHashMap == null
                                || mRequestHashMap.size() == 0) {
                            ToastUtils.showMessage(SessionFragmentActivity.this, R.string.no_connection);
                        }
                        mSessionListBuilder.finishRefresh(false, false);
                        findViewById(R.id.session_fagact_lv_loadingnew)
                                .setVisibility(View.GONE);
                    }

                });
    }

    /**
     * Wires the input area. Touching the list hides the keyboard and the panel, and touching the
     * text box records whether the list sat at the bottom. The list builder is created here with
     * this activity as both its row-event listener and its paging callback. The function panel is
     * built from four labelled icons whose insertion order fixes the positions handled below.
     */
    @Override
    protected void initLayout() {
        findViewById(R.id.session_fagact_attachment).setOnClickListener(this);
        findViewById(R.id.session_fagact_VoiceContent).setOnClickListener(this);
        ibtMethodButton.setOnClickListener(this);
        ListView lvSessionListView = (ListView) findViewById(R.id.session_fagact_lv_messages);
        lvSessionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideInputManager(SessionFragmentActivity.this);
                mExpressionView.hide();
                // Returning the view's own onTouchEvent keeps normal touch handling after the side
                // effects.
                return v.onTouchEvent(event);
            }
        });

        mSessionListBuilder = new SessionListBuilder(this, lvSessionListView,
                this, this);

        etMsgContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchBeforeVisiable = mSessionListBuilder
                            .isLastItemVisiable();
                }
                return v.onTouchEvent(event);
            }
        });

        // Only the order of these entries matters to the click handler below; the labels are
        // display text.
        LinkedHashMap<String, Integer> data = new LinkedHashMap<String, Integer>();
        data.put("图片", R.drawable.selector_dm_btn_picture);
        data.put("拍照", R.drawable.selector_dm_btn_photo);
        data.put("位置", R.drawable.selector_dm_btn_location);
        data.put("表情", R.drawable.selector_dm_btn_face);

        mExpressionView = new MultExpressionView(this, etMsgContent,
                findViewById(R.id.session_fagact_root), data);

        mExpressionView
                .setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int postion, long arg3) {
                        // Positions follow the LinkedHashMap order. 0 opens the system picker with
                        // request code 3, and 1 starts the camera with request code 1 into a new
                        // time-stamped file. 2 opens location selection with request code 7, and 3
                        // switches the panel to the expression grid while keeping it open.
                        switch (postion) {
                            case 0:
                                StatusNewActivity.openSystemPhotoChoose(
                                        SessionFragmentActivity.this, 3);
                                mExpressionView.hide();
                                break;
                            case 1:
                                // The file name is the current time in milliseconds plus .jpg,
                                // under the image store folder. The same File object is read when
                                // the camera result arrives.
                                mTakePhotoFile = new File(String.format("%s%s.jpg",
                                        FileUtils.SDCARD_IMAGE_STORE_DIR,
                                        String.valueOf(System.currentTimeMillis())));

                                StatusNewActivity.openCameraCapture(
                                        SessionFragmentActivity.this, 1, mTakePhotoFile);
                                mExpressionView.hide();
                                break;
                            case 2:
                                getLocation();
                                mExpressionView.hide();
                                break;
                            case 3:
                                mExpressionView.showExpression();
                                break;
                        }
                    }
                });
    }

    /**
     * Opens the location picker with request code 7; onActivityResult turns its result into a
     * location message.
     */
    private void getLocation() {
        Intent intent = new Intent(getApplicationContext(),
                SelectLocationActivity.class);
        intent.putExtra("come_from", "DM");
        startActivityForResult(intent, 7);
    }

    private boolean isArrayEmpty(List<?> array) {
        return array == null || array.size() == 0;
    }

    // Returns true when an attachment still lacks a server file id and must be uploaded first
    private boolean isAttachmentIDValid(List<Attachment> array) {
        // With every id present this returns false, so the voice send skips the upload and posts
        // the message directly. That is the path a resend takes after an upload has already
        // succeeded.
        if (array == null || array.size() == 0) {
            return true;
        } else {
            for (int i = 0; i < array.size(); i++) {
                if (Utils.isEmptyString(array.get(i).getFileId())) {
                    return true;
                }
            }
            return false;
        }
    }

    // Returns true when a photo still lacks a server file id and must be uploaded first
    private boolean isPhotoArrayIDValid(List<Picture> array) {
        if (array == null || array.size() == 0) {
            return true;
        } else {
            for (int i = 0; i < array.size(); i++) {
                if (Utils.isEmptyString(array.get(i).fileId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs after the first successful send to a temporary comma thread, whose reply carries the
     * message and the real thread id. The local temporary record is pointed at the new id and
     * message, then deleted under its old id. If the reply had no thread record, an existing local
     * record for the new id is updated, or the re-pointed record is inserted when none exists. If
     * the reply did carry one, the re-pointed temporary record is inserted. Stored messages, shown
     * sessions, the change list, the current id and the title then move to the new id.
     */
    private DirectMessage dealWithNewSessionThread(JSONObject jsonObject)
            throws WeiboException {
        DirectMessage directMessage = DirectMessage
                .constructDirectMessages(jsonObject);
        DirectMessageLion newDirectMessageLion = DirectMessage
                .constructDirectMessageLion(jsonObject);
        DirectMessageLion tempDirectMessageLion = mDirectMessageLionHelper
                .queryService(mSessionThreadID);

        tempDirectMessageLion.id = directMessage.thread_id;
        tempDirectMessageLion.dm = directMessage;

        mDirectMessageLionHelper.delete(new String[]{mSessionThreadID});

        if (newDirectMessageLion == null) {
            newDirectMessageLion = mDirectMessageLionHelper
                    .queryService(directMessage.thread_id);
            if (newDirectMessageLion == null) {
                newDirectMessageLion = tempDirectMessageLion;

                ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(
                        1);
                list.add(newDirectMessageLion);
                mDirectMessageLionHelper.bulkInsert(list);
            } else {
                newDirectMessageLion.dm = directMessage;

                mDirectMessageLionHelper.update(newDirectMessageLion);
            }
        } else {
            newDirectMessageLion = tempDirectMessageLion;

            ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(
                    1);
            list.add(newDirectMessageLion);
            mDirectMessageLionHelper.bulkInsert(list);
        }

        // Moves stored messages from the temporary id to the real one. This must run before
        // mSessionThreadID is replaced below, since that field still holds the old value here.
        mDirectMessageHelper.updateTempThread(mSessionThreadID,
                newDirectMessageLion.id);

        TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
        for (Long key : treeMap.keySet()) {
            ArrayList<CommonSession> commonSessions = treeMap.get(key);
            for (CommonSession session : commonSessions) {
                session.mThreadID = newDirectMessageLion.id;
            }
        }

        // The temporary id is dropped from the change list; addResultID below appends the new id.
        for (int i = 0; i < mChangeThreadID.size(); i++) {
            if (mChangeThreadID.get(i).equals(mSessionThreadID)) {
                mChangeThreadID.remove(i);
                break;
            }
        }

        mSessionThreadID = newDirectMessageLion.id;
        mSessionThreadName = newDirectMessageLion.getShowTitle();
        // The title is set through runOnUiThread because this method is called from a task's run
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitleBar.setTopTitle(VerifyTools.isEmpty(mSessionThreadName) ? ""
                        : mSessionThreadName);
            }
        });
        addResultID(mSessionThreadID);
        // setHasMore(true) re-enables older-page loading for the new thread id.
        mSessionListBuilder.setHasMore(true);

        return newDirectMessageLion.dm;
    }

    /**
     * Announces a send outcome together with the message. The removed temporary id is added only
     * when one has been set.
     */
    public void sendMessageResultBroadcast(DirectMessage directMessage) {
        Intent intent = new Intent("com.melvenix.message.sendresult");
        intent.putExtra(SESSION_THREAD_MESSAGE_KEY, directMessage);
        if (mRemoveTempID != null) {
            intent.putExtra(SESSION_THREAD_REMOVE_KEY, mRemoveTempID);
        }
        sendBroadcast(intent);
    }

    /**
     * Final step for every message kind. Uploaded file ids are joined with commas: photos when bit
     * 0x10 is set, else attachments for bits 2, 4 or 8, so ids a and b give a,b. The message is
     * posted through createMultiDirectMessage for a temporary thread, or uploadMultiDirectMessage
     * otherwise. The session is registered in mRequestHashMap under the request id, so new-message
     * loads wait. Success swaps the local row for the server's message; any failure sets state 3.
     */
    private void sendSessionTextMessage(final CommonSession session, boolean sendEmail) {
        // State 1 is set while the request is in flight; every failure path below sets 3.
        session.mMsgState = 1;

        String filesID = null;
        if ((session.mAttachmentType & 0x10) > 0) {
            if (!isArrayEmpty(session.mPhotos)) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < session.mPhotos.size(); i++) {
                    buffer.append(session.mPhotos.get(i).fileId).append(",");
                }
                buffer.delete(buffer.length() - 1, buffer.length());
                filesID = buffer.toString();
            }
        } else if (((session.mAttachmentType & 2) > 0)
                || ((session.mAttachmentType & 4) > 0)
                || ((session.mAttachmentType & 8) > 0)) {
            if (!isArrayEmpty(session.mAttachments)) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < session.mAttachments.size(); i++) {
                    buffer.append(session.mAttachments.get(i).getFileId())
                            .append(",");
                }
                buffer.delete(buffer.length() - 1, buffer.length());
                filesID = buffer.toString();
            }
        }

        HttpClientKDJsonPostPacket packet;
        if (isDefaultSessionThreadID(mSessionThreadID)) {
            packet = MessageBusinessPacket.createMultiDirectMessage(
                    mSessionUsersID, session.mText, filesID, sendEmail,
                    session.mLat, session.mLon, session.mFeatureName);
        } else {
            packet = MessageBusinessPacket.uploadMultiDirectMessage(
                    mSessionThreadID, session.mText, filesID, sendEmail,
                    session.mLat, session.mLon, session.mFeatureName);
        }

        int id = mGjHttpSerialEngineManager.putHttpEngine(packet, getApplicationContext(),
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                    @Override
                    public void onSuccess(final int Id,
                                          final HttpClientKDJsonPostPacket packet) {
                        final Holder holder = new Holder();
                        holder.obj = packet;
                        // The reply is handled on the concurrent task manager. run parses and
                        // stores it; success refreshes the list and clears the pending entry.
                        KdTaskManager.runInConcurrentTaskManager(holder,
                                new TaskManager.TaskRunnable<Holder>() {
                                    @Override
                                    public void success(Holder data) {
                                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                                        synchronized (mRequestHashMap) {
                                            mRequestHashMap.remove(Id);
                                        }
                                    }

                                    @Override
                                    public void run(Holder data)
                                            throws AbsException {
                                        try {
                                            DirectMessage uploaDirectMessage;
                                            if (MessageBusinessPacket
                                                    .isCreateMultiDirectMessagePacket(packet)) {
                                                // The temporary id is kept so the broadcast and the
                                                // result can tell listeners which thread was
                                                // replaced.
                                                mRemoveTempID = mSessionThreadID;
                                                uploaDirectMessage = dealWithNewSessionThread(packet.mJsonObject);
                                            } else {
                                                uploaDirectMessage = DirectMessage
                                                        .constructDirectMessages(packet.mJsonObject);
                                            }

                                            // Only this block locks the helper, so two sends
                                            // finishing at once swap their rows one after the
                                            // other.
                                            synchronized (mDirectMessageHelper) {
                                                // The local row is removed by session.mId and the
                                                // server message is inserted in its place.
                                                // temp_local_id is set to the session id, so later
                                                // match checks in updateSessionLionData still
                                                // recognise the message.
                                                mDirectMessageHelper.delete(session.mId, mSessionThreadID);

                                                uploaDirectMessage.temp_local_id = session.getID();

                                                // The local photo is cached under the server's
                                                // original, middle and thumbnail picture URLs.
                                                if (!isArrayEmpty(session.mPhotos)) {
                                                    ImageUtils.saveCacheFile(
                                                            session.mPhotos.get(0).original_pic,
                                                            uploaDirectMessage.original_pic,
                                                            uploaDirectMessage.bmiddle_pic,
                                                            uploaDirectMessage.thumbnail_pic);
                                                }

                                                // For voice messages, the duration measured locally
                                                // is copied onto the server message's attachment.
                                                if ((uploaDirectMessage.type & 2) > 0) {
                                                    uploaDirectMessage.attachments.get(0).setFileTime(
                                                            session.mAttachments.get(0).getFileTime());
                                                }

                                                ArrayList<DirectMessage> list = new ArrayList<DirectMessage>(1);
                                                list.add(uploaDirectMessage);
                                                mDirectMessageHelper.bulkInsert(list);

                                                updateSessionLionData(
                                                        mDirectMessageLionHelper,
                                                        uploaDirectMessage,
                                                        2, false);

                                                // The server message is written into the same
                                                // session object, so views and pending references
                                                // keep pointing at it. The session is then taken out
                                                // of its group and re-added through addSessionData.
                                                uploaDirectMessage.convertToSession(session);

                                                removeSessionData(session);
                                                ArrayList<CommonSession> sessions = new ArrayList<CommonSession>(1);
                                                sessions.add(session);

                                                mSessionListBuilder.addSessionData(sessions, true);
                                            }

                                            sendMessageResultBroadcast(uploaDirectMessage);
                                        } catch (WeiboException e) {
                                            throw e;
                                        }
                                    }

                                    @Override
                                    public void fail(Holder data,
                                                     AbsException exception) {
                                        // Task failure: the same handling as a failed request
                                        // below, without the error toast.
                                        session.mMsgState = 3;
                                        DirectMessage uploaDirectMessage = getDefaultDirectMessage(session);
                                        updateSessionLionData(
                                                mDirectMessageLionHelper,
                                                uploaDirectMessage,
                                                3,
                                                true);
                                        updateMessageData(
                                                mDirectMessageHelper,
                                                uploaDirectMessage);
                                        sendMessageResultBroadcast(uploaDirectMessage);
                                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                                        synchronized (mRequestHashMap) {
                                            mRequestHashMap.remove(Id);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDJsonPostPacket packet,
                                       AbsException exception) {
                        // Request failure. The pending entry is removed first so new-message loads
                        // can resume. The session and its rows are then marked failed, and the
                        // error is passed to MessageFragment.MessageErrorCatch.
                        synchronized (mRequestHashMap) {
                            mRequestHashMap.remove(Id);
                        }
                        session.mMsgState = 3;
                        DirectMessage uploaDirectMessage = getDefaultDirectMessage(session);
                        updateSessionLionData(mDirectMessageLionHelper,
                                uploaDirectMessage,
                                3, true);
                        updateMessageData(mDirectMessageHelper,
                                uploaDirectMessage);
                        sendMessageResultBroadcast(uploaDirectMessage);
                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                        MessageFragment.MessageErrorCatch(SessionFragmentActivity.this, (WeiboException) exception);
                    }
                });

        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
        // Registered after queuing; every completion path removes the same id.
        mRequestHashMap.put(id, session);
    }

    /**
     * Uploads the first photo file as image/jpeg on the concurrent manager. Once the server
     * returns a file id, it is stored on the photo, the local row is rewritten, and the send
     * continues in sendSessionTextMessage. If every photo already has a file id, the upload is
     * skipped. A missing file shows a toast and leaves the session as it is; a reply without an id
     * sets state 3 and refreshes the list.
     */
    private void sendSessionPhotoMessage(final CommonSession session) {
        if (!isPhotoArrayIDValid(session.mPhotos)) {
            sendSessionTextMessage(session, false);
            return;
        }

        File file = new File(session.mPhotos.get(0).original_pic);

        if (!file.exists()) {
            ToastUtils.showMessage(this, "发送图片不存在", Toast.LENGTH_SHORT);
            return;
        }

        session.mMsgState = 1;

        HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
        fileParameter.fileType = "image/jpeg";
        fileParameter.path = session.mPhotos.get(0).original_pic;

        final HttpClientMultipartUploadPacket packet = new HttpClientMultipartUploadPacket(
                fileParameter);
        mGjHttpConcurrentEngineManager.putHttpEngine(packet, getApplicationContext(),
                new GJHttpCallBack<HttpClientMultipartUploadPacket>() {
                    @Override
                    public void onSuccess(int Id,
                                          HttpClientMultipartUploadPacket packet) {
                        if (!Utils.isEmptyString(packet.mID)) {
                            session.mPhotos.get(0).fileId = packet.mID;

                            mDirectMessageHelper.updateTemp(DirectMessage
                                    .fromCommonSession(session));
                            sendSessionTextMessage(session, false);
                        } else {
                            session.mMsgState = 3;
                            mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientMultipartUploadPacket packet,
                                       AbsException exception) {
                        session.mMsgState = 3;
                        DirectMessage uploaDirectMessage = getDefaultDirectMessage(session);
                        updateSessionLionData(mDirectMessageLionHelper,
                                uploaDirectMessage,
                                3, true);
                        updateMessageData(mDirectMessageHelper,
                                uploaDirectMessage);
                        sendMessageResultBroadcast(uploaDirectMessage);
                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                    }
                });

        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as the photo send, for the first voice attachment, whose URL is a local path.
     * After the upload, the recording is renamed to the file id and the id is stored before the
     * text send.
     */
    private void sendSessionVoiceMessage(final CommonSession session) {
        if (!isAttachmentIDValid(session.mAttachments)) {
            sendSessionTextMessage(session, false);
            return;
        }

        File file = new File(session.mAttachments.get(0).getUrl());

        if (!file.exists()) {
            ToastUtils.showMessage(this, "发送语音不存在", Toast.LENGTH_SHORT);
            return;
        }

        session.mMsgState = 1;

        HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
        fileParameter.fileType = "video/mp3";
        fileParameter.path = session.mAttachments.get(0).getUrl();

        final HttpClientMultipartUploadPacket packet = new HttpClientMultipartUploadPacket(
                fileParameter);
        mGjHttpConcurrentEngineManager.putHttpEngine(packet, getApplicationContext(),
                new GJHttpCallBack<HttpClientMultipartUploadPacket>() {
                    @Override
                    public void onSuccess(int Id,
                                          HttpClientMultipartUploadPacket packet) {
                        if (!Utils.isEmptyString(packet.mID)) {
                            // Rename the local recording after the server file id
                            String oldPath = packet.mFileParameter.path;
                            // Takes the name between the last slash and the last dot and replaces
                            // it with the id, keeping the folder and the extension: /v/rec12.amr
                            // with id f9 becomes /v/f9.amr. For an .amr recording in
                            // SDCARD_VOICE_STORE_DIR, this matches the path getVoiceLocalPath
                            // builds once the file id is set, so playback finds the file without
                            // downloading it.
                            String oldName = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.lastIndexOf("."));
                            String newPath = oldPath.replace(oldName, packet.mID);
                            File oldFile = new File(oldPath);
                            File newFile = new File(newPath);
                            oldFile.renameTo(newFile);
                            session.mAttachments.get(0).setFileId(packet.mID);
                            mDirectMessageHelper.updateTemp(DirectMessage
                                    .fromCommonSession(session));
                            sendSessionTextMessage(session, false);
                        } else {
                            session.mMsgState = 3;
                            mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientMultipartUploadPacket packet,
                                       AbsException exception) {
                        session.mMsgState = 3;
                        DirectMessage uploaDirectMessage = getDefaultDirectMessage(session);
                        updateSessionLionData(mDirectMessageLionHelper,
                                uploaDirectMessage,
                                3, true);
                        updateMessageData(mDirectMessageHelper,
                                uploaDirectMessage);
                        sendMessageResultBroadcast(uploaDirectMessage);
                        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                    }
                });

        mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
    }

    /**
     * The location data is already on the session, so it goes straight to the text post, which
     * sends mLat, mLon and mFeatureName.
     */
    private void sendSessionLocationMessage(final CommonSession session) {
        sendSessionTextMessage(session, false);
    }

    private void sendSessionVideoMessage(final CommonSession session) {
    }

    /**
     * Handles results by request code, only when resultCode is RESULT_OK: 1 is the camera, 2 a
     * filtered photo list, 3 a gallery pick, 4 a video path, 7 a location, plus the detail screen.
     * Whatever the result, a detail-screen return removes mPauseKey at the end so new-message
     * loads resume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    mProgressDialog = new ProgressDialog(SessionFragmentActivity.this);
                    mProgressDialog.show();

                    // Image processing runs as a background task. doTask saves a processed copy,
                    // deletes the first capture and points mTakePhotoFile at the copy. onSuccess
                    // then opens the photo filter with that single image. A null path throws, so
                    // onFail shows the processing error.
                    KdTaskManager
                            .getInstance()
                            .getConcurrentEngineManager()
                            .putHttpEngine(
                                    new GJBaseTaskPacket<Object>(null) {

                                        @Override
                                        public void onSuccess(int Id, Object data) {
                                            mProgressDialog.dismiss();

                                            ArrayList<StatusAttachment> arrayList = new ArrayList<StatusAttachment>(1);
                                            ImageUrl imageUrl = new ImageUrl(
                                                    mTakePhotoFile
                                                            .getAbsolutePath());
                                            imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
                                            arrayList.add(imageUrl);
                                            StatusNewActivity
                                                    .openPhotoFilter(
                                                            SessionFragmentActivity.this,
                                                            arrayList, 2, 0);
                                        }

                                        @Override
                                        public void onFail(int Id, Object data, AbsException exception) {
                                            mProgressDialog.dismiss();
                                            ToastUtils
                                                    .showMessage(
                                                            SessionFragmentActivity.this,
                                                            R.string.image_processing_failed,
                                                            Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void doTask(Object data, Context context) throws AbsException {
                                            String path_temp_img = ImageUtils.saveImageFile(
                                                    NetworkUtils.isNetConnect(getApplicationContext()),
                                                    mTakePhotoFile.getAbsolutePath());

                                            if (path_temp_img != null) {
                                                mTakePhotoFile.delete();
                                                mTakePhotoFile = new File(path_temp_img);
                                            } else {
                                                throw new AbsException(
                                                        "save photo fail!");
                                            }
                                        }
                                    }, getApplicationContext());

                    break;
                case 2:
                    Serializable filtered = intent
                            .getSerializableExtra("sl");
                    if (filtered != null) {
                        ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) filtered;
                        if (modfyArrayList.size() > 0) {
                            // Only the first filtered image is sent, with its thumb URL as the
                            // file to upload.
                            CommonSession session = SessionListBuilder
                                    .createDefaultSessionPhoto(modfyArrayList.get(0).getThumbUrl(), mSessionThreadID);
                            saveDefaultSessionData(mDirectMessageLionHelper,
                                    mDirectMessageHelper, session);
                            sendSessionPhotoMessage(session);
                            mSessionListBuilder.localBottom(true);
                        }
                    }
                    break;
                case 3:
                    mProgressDialog = new ProgressDialog(SessionFragmentActivity.this);
                    mProgressDialog.show();

                    // The StringBuffer carries the saved path from doTask to onSuccess. The image
                    // comes from the returned URI, or from a new cache URI when the intent has
                    // none, and is saved to a generated path.
                    KdTaskManager
                            .getInstance()
                            .getConcurrentEngineManager()
                            .putHttpEngine(
                                    new GJBaseTaskPacket<StringBuffer>(
                                            new StringBuffer()) {
                                        @Override
                                        public void onSuccess(int Id,
                                                              StringBuffer data) {
                                            mProgressDialog.dismiss();
                                            CommonSession session = SessionListBuilder
                                                    .createDefaultSessionPhoto(
                                                            data.toString(),
                                                            mSessionThreadID);
                                            saveDefaultSessionData(
                                                    mDirectMessageLionHelper,
                                                    mDirectMessageHelper,
                                                    session);
                                            sendSessionPhotoMessage(session);
                                            mSessionListBuilder
                                                    .localBottom(true);
                                        }

                                        @Override
                                        public void onFail(int Id,
                                                           StringBuffer data,
                                                           AbsException exception) {
                                            mProgressDialog.dismiss();
                                            ToastUtils
                                                    .showMessage(
                                                            SessionFragmentActivity.this,
                                                            R.string.image_processing_failed,
                                                            Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void doTask(StringBuffer data,
                                                           Context context)
                                                throws AbsException {
                                            Uri uri = null;
                                            if (intent != null
                                                    && intent.getData() != null) {
                                                uri = intent.getData();
                                            } else {
                                                uri = NetworkUtils
                                                        .createPhotoUri(FileUtils.SDCARD_IMAGE_CACHE_DIR);
                                            }

                                            String path_temp_img = ImageUtils
                                                    .saveBitmap(
                                                            NetworkUtils
                                                                    .getPhotoFromUri(
                                                                            SessionFragmentActivity.this,
                                                                            uri),
                                                            Utils.generateImagePath());

                                            if (path_temp_img != null) {
                                                data.append(path_temp_img);
                                            } else {
                                                throw new AbsException(
                                                        "save photo fail!");
                                            }
                                        }
                                    }, getApplicationContext());

                    break;
                case 4:
                    mProgressDialog = new ProgressDialog(SessionFragmentActivity.this);
                    mProgressDialog.show();

                    // Builds a video attachment from the returned path. doTask records the file
                    // size and writes a MINI_KIND thumbnail beside it, with .mp4 replaced by .jpg,
                    // so /v/clip.mp4 gives /v/clip.jpg. If that save fails, it deletes both files
                    // and throws. onSuccess stores and shows the session and calls
                    // sendSessionVideoMessage.
                    final StatusAttachment statusAttachment = new StatusAttachment();
                    statusAttachment.setType(StatusAttachment.AttachmentType.VIDEO);

                    String orgUrl = intent
                            .getStringExtra("THE_PATH_OF_VIDEO");
                    statusAttachment.setOriginalUrl(orgUrl);
                    KdTaskManager
                            .getInstance()
                            .getConcurrentEngineManager()
                            .putHttpEngine(
                                    new GJBaseTaskPacket<StatusAttachment>(
                                            statusAttachment) {

                                        @Override
                                        public void onSuccess(int Id, StatusAttachment data) {
                                            mProgressDialog.dismiss();
                                            CommonSession session = SessionListBuilder
                                                    .createDefaultSessionVideo(
                                                            data.getOriginalUrl(),
                                                            data.getThumbUrl(),
                                                            mSessionThreadID);
                                            saveDefaultSessionData(
                                                    mDirectMessageLionHelper,
                                                    mDirectMessageHelper,
                                                    session);
                                            sendSessionVideoMessage(session);
                                            mSessionListBuilder
                                                    .localBottom(true);
                                        }

                                        @Override
                                        public void onFail(int Id, StatusAttachment data, AbsException exception) {
                                            mProgressDialog.dismiss();
                                            ToastUtils.showMessage(SessionFragmentActivity.this, R.string.video_processing_failed, Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void doTask(StatusAttachment data,
                                                           Context context)
                                                throws AbsException {
                                            data.setSize(new File(data
                                                    .getOriginalUrl()).length());
                                            Bitmap thumb = ImageUtils
                                                    .createVideoThumbnail(
                                                            data.getOriginalUrl(),
                                                            MediaStore.Video.Thumbnails.MINI_KIND);
                                            String videoAttachedPatch = data
                                                    .getOriginalUrl().replace(
                                                            ".mp4", ".jpg");
                                            data.setThumbUrl(videoAttachedPatch);
                                            if (ImageUtils
                                                    .saveImageBitmap(
                                                            NetworkUtils
                                                                    .isWifiNetConnect(getApplicationContext()),
                                                            thumb,
                                                            0,
                                                            videoAttachedPatch)) {
                                                thumb.recycle();
                                            } else {
                                                thumb.recycle();
                                                new File(data
                                                        .getOriginalUrl())
                                                        .delete();
                                                new File(videoAttachedPatch)
                                                        .delete();
                                                throw new AbsException(
                                                        "save videoThumb fail!");
                                            }
                                        }
                                    }, getApplicationContext());

                    break;
                case 7:
                    boolean isDelLocation = intent.getBooleanExtra("delete",
                            false);
                    String newAddress = intent.getStringExtra("address");
                    // A cleared location or an empty address sends nothing; missing coordinates
                    // default to 0.
                    if (isDelLocation || Utils.isEmptyString(newAddress)) {
                        break;
                    }
                    double lat = intent.getDoubleExtra("mLat", 0);

                    double lon = intent.getDoubleExtra("mLon", 0);

                    CommonSession session = SessionListBuilder
                            .createDefaultSessionLocation(newAddress, lat, lon,
                                    mSessionThreadID);
                    saveDefaultSessionData(mDirectMessageLionHelper,
                            mDirectMessageHelper, session);
                    sendSessionLocationMessage(session);
                    mSessionListBuilder.localBottom(true);
                    break;
                case ACTIVITY_REQUEST_CODE_SESSIONDETAIL:
                    // A quit result is forwarded to the caller with the quit flag, and this screen
                    // closes. For the same thread, a returned record is written when its id
                    // matches, or switched to when it differs. Its last message is added unless
                    // flagged old, the list refreshes, and the title comes from the returned
                    // subject or the record. Without a record only the subject is stored. A
                    // different thread id switches the screen to that thread and reloads it.
                    boolean isQuit = intent.getBooleanExtra(SESSION_THREAD_IS_QUIT, false);
                    String sessionThreadID = intent.getStringExtra(SESSION_THREAD_ID_KEY);
                    if (!isQuit) {
                        boolean sameThread = mSessionThreadID.equals(sessionThreadID);
                        DirectMessageLion directMessageLion = (DirectMessageLion) intent
                                .getSerializableExtra(SESSION_THREAD_OBJ_KEY);
                        if (sameThread) {
                            String subjuct = intent
                                    .getStringExtra(SESSION_THREAD_NAME_KEY);
                            List<String> heardUrlList = (List<String>) intent
                                    .getSerializableExtra(SESSION_THREAD_HEADURLS_KEY);
                            if (directMessageLion != null) {
                                if (directMessageLion.id.equals(mSessionThreadID)) {
                                    updateSessionLionData(
                                            mDirectMessageLionHelper,
                                            directMessageLion);
                                } else {
                                    resetSessionLionData(
                                            mDirectMessageLionHelper,
                                            directMessageLion);
                                }

                                boolean isOld = intent.getBooleanExtra(
                                        SESSION_THREAD_IS_OLD, false);
                                if (!isOld) {
                                    ArrayList<DirectMessage> list = new ArrayList<DirectMessage>(
                                            1);
                                    list.add(directMessageLion.dm);
                                    addDirectMessageData(list, true, false);
                                }

                                // Scrolls to the bottom only when the last row was already
                                // visible.
                                if (mSessionListBuilder.isLastItemVisiable()) {
                                    mSessionListBuilder.mSessionAdapter
                                            .notifyDataSetChanged();
                                    mSessionListBuilder.localBottom(true);
                                } else {
                                    mSessionListBuilder.mSessionAdapter
                                            .notifyDataSetChanged();
                                }

                                if (Utils.isEmptyString(subjuct)) {
                                    mSessionThreadName = directMessageLion.getShowTitle();
                                } else {
                                    mSessionThreadName = subjuct;
                                }
                            } else {
                                mSessionThreadName = subjuct;
                                updateSessionLionData(mDirectMessageLionHelper,
                                        mSessionThreadName);
                            }

                            mTitleBar
                                    .setTopTitle(VerifyTools
                                            .isEmpty(mSessionThreadName)
                                            ? ""
                                            : mSessionThreadName);
                        } else {
                            mSessionThreadName = directMessageLion.getShowTitle();
                            mTitleBar.setTopTitle(VerifyTools.isEmpty(mSessionThreadName) ? "" : mSessionThreadName);
                            resetSessionLionData(mDirectMessageLionHelper,
                                    directMessageLion);
                            mSessionListBuilder.mSessionAdapter.notifyDataChanged();
                            // mPauseKey is removed before loadNewMsg(true), because that method
                            // does nothing while the map holds any entry. The early return then
                            // skips the removal at the end.
                            mRequestHashMap.remove(mPauseKey);
                            loadNewMsg(true);
                            return;
                        }
                    } else {
                        Intent delIntent = new Intent();
                        delIntent.putExtra(SESSION_THREAD_ID_KEY, mSessionThreadID);
                        delIntent.putExtra(SESSION_THREAD_IS_QUIT, true);
                        this.setResult(RESULT_OK, delIntent);
                        finish();
                    }

                    break;
            }
        }

        // Runs for every detail-screen return, including cancelled ones, so a cancelled detail
        // screen does not leave loading paused.
        if (requestCode == ACTIVITY_REQUEST_CODE_SESSIONDETAIL) {
            mRequestHashMap.remove(mPauseKey);
        }
    }

    /**
     * Plays a voice message once its file is local. The stored row is found by temporary id for
     * unsent sessions, else by server id; without a row nothing happens. If the file is missing,
     * downloadVoiceMessage starts the download and playback waits for another tap. Otherwise the
     * row is marked read, the session is flagged PLAYING with unread cleared, and the view is
     * tagged with the path. The completion callback then resets only a view still showing this
     * recording.
     */
    private void playVoiceByCommomSession(CommonSession session, View view, View tipView) {
        DirectMessage message = null;

        if (Utils.isEmptyString(session.mServiceID)) {
            message = mDirectMessageHelper.queryTemp(session.mId,
                    mSessionThreadID);
        } else {
            message = mDirectMessageHelper.query(session.mServiceID,
                    mSessionThreadID);
        }

        if (message != null) {
            // Only play once the voice file is already present locally
            boolean downloading = downloadVoiceMessage(session, false);

            if (!downloading) {
                message.unread = false;
                mDirectMessageHelper.update(message);

                String path = getVoiceLocalPath(message.attachments.get(0));

                session.mSign = CommonSession.MessageSign.PLAYING;
                session.mUnread = false;

                mAudioPlayer.start(path, view, session);

                if (view != null) {
                    view.setTag(path);
                    SessionMsgBodyViewBuilder.updateVoiceView(
                            (ImageView) view, true, session);
                }
                if (tipView != null) {
                    SessionMsgBodyViewBuilder.updateVoiceTipView(
                            (ImageView) tipView, false, session);
                }
            }
        }
    }

    /**
     * Wires the panel, recorder and player callbacks. It must run after initLayout has created
     * mExpressionView and mSessionListBuilder.
     */
    @Override
    protected void initListener() {
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's delete key sends a KEYCODE_DEL key event, so deleting works the same
                // as on the keyboard.
                ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView
                .setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
                    @Override
                    public void onChange(boolean open) {
                        // The additional-content area is shown only while the panel is open and
                        // the text box, not the voice button, is visible.
                        if (open
                                && (etMsgContent.getVisibility() == View.VISIBLE)) {
                            mAddtionFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAddtionFrameLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onInputManagerChange(boolean open) {
                        // Opening the keyboard scrolls to the bottom only if the list showed its
                        // last row when the text box was touched.
                        if (open && mTouchBeforeVisiable) {
                            mSessionListBuilder.localBottom(true);
                        }
                        if (open
                                && (etMsgContent.getVisibility() == View.VISIBLE)) {
                            mAddtionFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAddtionFrameLayout.setVisibility(View.GONE);
                        }
                    }

                });

        mKdRecorderDialog.setWorkSpacePath(FileUtils.SDCARD_VOICE_STORE_DIR);
        mKdRecorderDialog
                .setControlButton(btVoiceButton);
        mKdRecorderDialog
                .setOnRecorderListener(new KdRecorderDialog.OnRecorderListener() {

                    @Override
                    public void OnRecorderComplete(boolean success,
                                                   String dir,
                                                   String filename, String filePath, float recodeTime) {

                        // The duration is read from the AMR file. If that fails, the recorder's
                        // time is used, truncated to a whole number (3.7 becomes 3). The session
                        // is stored and shown before the upload starts.
                        if (success) {
                            long time = (long) recodeTime;
                            try {
                                time = AMRUtil.getAmrDuration(new File(filePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            CommonSession session = SessionListBuilder
                                    .createDefaultSessionVoice(dir, filename,
                                            filePath, time, mSessionThreadID);
                            saveDefaultSessionData(mDirectMessageLionHelper,
                                    mDirectMessageHelper, session);
                            sendSessionVoiceMessage(session);
                            mSessionListBuilder.localBottom(true);
                        }

                    }

                    @Override
                    public void onRecorderStart() {
                        // Starting a recording stops any playing voice with its completion
                        // callback, so that row returns to normal.
                        mAudioPlayer.stopAndCallback();
                    }
                });

        mAudioPlayer
                .setAudioPlayerEventListener(new AudioPlayer.AudioPlayerEventListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what,
                                           int extra, String url, View view, Object tag) {
                        // Errors are treated as an interrupted completion, which resets the row
                        // without moving on to the next message.
                        onCompletion(mp, true, url, view, tag);
                        return false;
                    }

                    @Override
                    public void onCompletion(MediaPlayer mp,
                                             boolean interrupt, String url, View view, Object tag) {
                        // Clears the player, marks the session NORMAL and resets its icon. The
                        // icon is reset through the passed view only if its tag still holds this
                        // URL, since list rows are reused. Without a view, the row currently
                        // showing the session is looked up instead.
                        mAudioPlayer.resetData();
                        if (tag != null) {

                            CommonSession commonSession = (CommonSession) tag;
                            commonSession.mSign = CommonSession.MessageSign.NORMAL;
                            SessionAdapter mSessionAdapter = mSessionListBuilder.mSessionAdapter;
                            AbsListView lvSessionListView = mSessionListBuilder.lvSessionListView;

                            if (view != null) {
                                if (url.equals(view.getTag())) {
                                    SessionMsgBodyViewBuilder.updateVoiceView(
                                            (ImageView) view, false, commonSession);
                                }
                            } else {
                                view = mSessionAdapter.findViewByCommonSession(
                                        lvSessionListView, commonSession);
                                if (view != null) {
                                    SessionMsgBodyViewBuilder.updateVoiceView(
                                            SessionMsgBodyViewBuilder
                                                    .getImageViewFromVoiceView(view,
                                                            commonSession),
                                            false, commonSession);
                                }
                            }

                            // After a normal finish, continue with the next unread voice message
                            if (!interrupt) {
                                // Searches forward from the finished row for the first session
                                // with voice bit 2 that is still unread, and plays it. If its row
                                // is not on screen, null views are passed.
                                int p = mSessionAdapter
                                        .getPosition(commonSession);

                                if (p >= 0) {
                                    CommonSession nextCommonSession = null;
                                    CommonSession tempCommonSession = null;

                                    for (int i = p + 1; i < mSessionAdapter
                                            .getCount(); i++) {
                                        tempCommonSession = mSessionAdapter
                                                .getCommonSession(i);
                                        if ((tempCommonSession.mAttachmentType & 2) > 0
                                                && tempCommonSession.mUnread) {
                                            nextCommonSession = tempCommonSession;
                                            break;
                                        }
                                    }

                                    if (nextCommonSession != null
                                            && (nextCommonSession.mAttachmentType & 2) > 0
                                            && nextCommonSession.mUnread) {
                                        view = mSessionAdapter
                                                .findViewByCommonSession(
                                                        lvSessionListView,
                                                        nextCommonSession);

                                        ImageView imageView = null;
                                        ImageView tipView = null;
                                        if (view != null) {
                                            imageView = SessionMsgBodyViewBuilder
                                                    .getImageViewFromVoiceView(
                                                            view,
                                                            nextCommonSession);
                                            tipView = SessionMsgBodyViewBuilder
                                                    .getTipViewFromVoiceView(
                                                            view,
                                                            nextCommonSession);
                                        }

                                        playVoiceByCommomSession(
                                                nextCommonSession,
                                                imageView, tipView);
                                    }
                                }
                            }
                        }
                    }
                });

        btSendButton.setOnClickListener(this);
    }

    /**
     * Switches the input row between the text box with its send button and the voice record
     * button. The icon shows the mode to switch to, and the keyboard is hidden in voice mode.
     */
    private void showTextOrVoice(boolean text) {
        if (text) {
            ibtMethodButton
                    .setImageResource(R.drawable.selector_dm_btn_voice);

            etMsgContent.setVisibility(View.VISIBLE);
            btVoiceButton.setVisibility(View.INVISIBLE);
            btSendButton.setVisibility(View.VISIBLE);
        } else {
            ibtMethodButton
                    .setImageResource(R.drawable.selector_dm_btn_keyboard);

            etMsgContent.setVisibility(View.INVISIBLE);
            btVoiceButton.setVisibility(View.VISIBLE);
            btSendButton.setVisibility(View.GONE);
            ActivityUtils.hideInputManager(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.session_fagact_inputMethod:
                // The input-method button toggles modes. Switching to voice hides the panel;
                // switching to text opens the keyboard on the text box.
                if (etMsgContent.getVisibility() == View.VISIBLE) {
                    showTextOrVoice(false);
                    mExpressionView.hide();
                } else {
                    showTextOrVoice(true);
                    ActivityUtils.showInputManager(this, etMsgContent);
                }
                break;
            case R.id.session_fagact_attachment:
                // The attachment button always returns to text mode. It calls hideExpression when
                // the panel is showing, and show otherwise.
                ActivityUtils.hideInputManager(this);
                showTextOrVoice(true);
                if (mExpressionView.isShow()) {
                    mExpressionView.hideExpression();
                } else {
                    mExpressionView.show();
                }
                break;
            case R.id.session_fagact_send:
                // Empty text is rejected with a toast. Otherwise the text session is stored and
                // shown first, then sent with the checkbox value. The checkbox and the text box
                // are cleared, and the list scrolls to the bottom 200 ms later.
                if (Utils.isEmptyString(etMsgContent.getText().toString())) {
                    ToastUtils.showMessage(this, "文本内容不能为空", Toast.LENGTH_SHORT);
                    return;
                }

                CommonSession session = SessionListBuilder
                        .createDefaultSessionText(etMsgContent.getText()
                                .toString(), mSessionThreadID);
                saveDefaultSessionData(mDirectMessageLionHelper,
                        mDirectMessageHelper, session);
                sendSessionTextMessage(session, cbSendEmailBox.isChecked());
                cbSendEmailBox.setChecked(false);
                etMsgContent.getText().clear();
                mSessionListBuilder.lvSessionListView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mSessionListBuilder.localBottom(true);
                            }
                        }, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMainContentClickListener(View view,
                                           final CommonSession session) {
        // Row tap dispatch by attachment bits, checked in this order: voice (2), location (0x20),
        // file (4), photo (0x10), video (8). A session with several bits takes the first match.
        if ((session.mAttachmentType & 2) > 0) {
            View parent = mSessionListBuilder.mSessionAdapter
                    .findViewByCommonSession(
                            mSessionListBuilder.lvSessionListView,
                            session);
            ImageView tipView = SessionMsgBodyViewBuilder
                    .getTipViewFromVoiceView(view, session);
            ImageView imageView = SessionMsgBodyViewBuilder
                    .getImageViewFromVoiceView(view, session);

            // The tip icon is looked up in the tapped view first, then in the whole row found by
            // findViewByCommonSession.
            if (tipView == null) {
                tipView = SessionMsgBodyViewBuilder.getTipViewFromVoiceView(
                        parent, session);
            }

            // Tapping the playing message stops it. Its tag is cleared first, so a late completion
            // callback does not reset this view. Tapping another voice message stops the current
            // one with its callback, then plays the new one.
            if (session.mSign == CommonSession.MessageSign.PLAYING) {
                imageView.setTag(null);
                mAudioPlayer.stop();
                mAudioPlayer.resetData();
                session.mSign = CommonSession.MessageSign.NORMAL;
                SessionMsgBodyViewBuilder.updateVoiceView(imageView,
                        false, session);
            } else {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stopAndCallback();
                }
                playVoiceByCommomSession(session, imageView, tipView);
            }
        } else if ((session.mAttachmentType & 0x20) > 0) {
            Intent intent = new Intent(getApplicationContext(), StatusMapActivity.class);
            intent.putExtra("address", session.mFeatureName);
            intent.putExtra("mLat", session.mLat);
            intent.putExtra("mLon", session.mLon);
            startActivity(intent);
        } else if ((session.mAttachmentType & 4) > 0) {
            onMainContentFileClickListener(view, session);
        } else if ((session.mAttachmentType & 0x10) > 0) {
            Intent intent = new Intent(getApplicationContext(),
                    MultiImagesFrameActivity.class);

            intent.putExtra("click_positon", 0);
            intent.putExtra("pictures", session.mPhotos);
            startActivity(intent);
        } else if ((session.mAttachmentType & 8) > 0) {
        }
    }

    @Override
    public void onHeadClickListener(View view, CommonSession session) {
        ActivityIntentTools.gotoUserInfoActivity(SessionFragmentActivity.this, session.mUser);
    }

    /**
     * Only failed messages (state 3) get the menu of copy, resend, delete and cancel, and resend
     * goes through sendSession. Delete removes the local row by temporary id and the shown
     * session. The newest remaining session then becomes the thread record's last message: with
     * state 3, read through queryTemp, when it has no server id, and with state 2 otherwise.
     */
    @Override
    public void onAdditionContentClickListener(final View view,
                                               final CommonSession session) {
        if (session.mMsgState == 3) {
            DialogBottom bottom = new DialogBottom(SessionFragmentActivity.this);
            List<Integer> itemIds = new ArrayList<Integer>();
            itemIds.add(R.string.session_operation_copy_text);
            itemIds.add(R.string.session_operation_resend);
            itemIds.add(R.string.session_operation_delete);
            itemIds.add(R.string.session_operation_cancel);
            bottom.setItemStrsAndListeners(itemIds,
                    new DialogBottom.DialogBottomItemStrIDsListener() {
                        @Override
                        public void onItemStrClick(int itemStrID) {
                            switch (itemStrID) {
                                case R.string.session_operation_resend:
                                    sendSession(session);
                                    break;
                                case R.string.session_operation_delete:
                                    mDirectMessageHelper.delete(session.mId, mSessionThreadID);
                                    removeSessionData(session);
                                    mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
                                    CommonSession lastSession = getLastCommonSession();

                                    if (lastSession != null) {
                                        if (Utils.isEmptyString(lastSession.mServiceID)) {
                                            DirectMessage directMessage = mDirectMessageHelper
                                                    .queryTemp(lastSession.mId,
                                                            mSessionThreadID);

                                            updateSessionLionData(
                                                    mDirectMessageLionHelper,
                                                    directMessage,
                                                    3,
                                                    false);
                                        } else {
                                            DirectMessage directMessage = mDirectMessageHelper
                                                    .query(lastSession.mServiceID,
                                                            mSessionThreadID);

                                            updateSessionLionData(
                                                    mDirectMessageLionHelper,
                                                    directMessage,
                                                    2,
                                                    false);
                                        }
                                    }
                                    break;
                                case R.string.session_operation_copy_text:
                                    ActivityUtils.copyText(getApplicationContext(), session.mText);
                                    break;
                                case R.string.session_operation_turn_task:
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("forwardContent", session.mText);
                                    bundle.putSerializable("task_owner", session.mUser.screenName);
                                    ActivityIntentTools.gotoActivityNotFinishWithBundle(
                                            SessionFragmentActivity.this, CreateTaskFragment.class,
                                            bundle);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }

    }

    @Override
    public boolean onMainContentLongClickListener(final View view,
                                                  final CommonSession session) {
        boolean handled = false;
        // The copy menu is offered only for messages that are not in state 3 and have no voice,
        // video or location bit. Their text must also be present and differ from the fixed literal
        // compared here. Returns true only when the menu is shown.
        if (session.mMsgState != 3
                && ((session.mAttachmentType & 2) <= 0)
                && ((session.mAttachmentType & 8) <= 0)
                && ((session.mAttachmentType & 0x20) <= 0)
                && session.mText != null && !("分享图片".equals(session.mText))) {
            DialogBottom bottom = new DialogBottom(SessionFragmentActivity.this);
            List<Integer> itemIds = new ArrayList<Integer>();
            itemIds.add(R.string.session_operation_copy_text);
            itemIds.add(R.string.session_operation_cancel);
            bottom.setItemStrsAndListeners(itemIds,
                    new DialogBottom.DialogBottomItemStrIDsListener() {
                        @Override
                        public void onItemStrClick(int itemStrID) {
                            switch (itemStrID) {
                                case R.string.session_operation_copy_text:
                                    ActivityUtils.copyText(getApplicationContext(), session.mText);
                                    break;
                                case R.string.session_operation_turn_task:
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("forwardContent", session.mText);
                                    bundle.putSerializable("task_owner", session.mUser.screenName);
                                    ActivityIntentTools.gotoActivityNotFinishWithBundle(
                                            SessionFragmentActivity.this, CreateTaskFragment.class,
                                            bundle);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

            handled = true;
        }

        return handled;
    }

    @Override
    public void onMainContentPhotoClickListener(final View view,
                                                final CommonSession session) {

        // Opens the image viewer at the first of the session's photos.
        Intent intent = new Intent(getApplicationContext(),
                MultiImagesFrameActivity.class);

        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", session.mPhotos);
        startActivity(intent);
    }

    @Override
    public void onMainContentFileClickListener(final View view,
                                               final CommonSession session) {
        // Opens the attachment list for this message, passing its server id, the thread id and its
        // attachments.
        Intent intent = new Intent(getApplicationContext(),
                TimelineMoreAttachmentsActivity.class);
        intent.putExtra("timeline_id", session.mServiceID);
        intent.putExtra("comefrom", mSessionThreadID);
        intent.putParcelableArrayListExtra("attachment", session.mAttachments);
        startActivity(intent);
    }

    @Override
    public void onMainContentVideoClickListener(final View view,
                                                final CommonSession session) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity sensor: switch between speaker and earpiece while a voice message plays
        if ((mAudioPlayer != null) && mAudioPlayer.isPlaying()) {
            // Acts only while a voice message plays. A reading at or beyond the sensor's maximum
            // range sets normal mode; anything closer sets in-call mode and restarts playback from
            // 0. A toast is shown on every such reading.
            float distance = event.values[0];
            String tip;
            if (distance >= mSensor.getMaximumRange()) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                tip = "已切换到扬声器播放模式";
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                mAudioPlayer.seek(0);
                tip = "已切换到听筒播放模式";
            }
            ToastUtils.showMessage(this, tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Carries data between a task's run and success. obj holds the input or the parsed JSON, and
     * in loadOldMsg the next server cursor. sign tells loadNewMsg's success whether to scroll to
     * the bottom.
     */
    private class Holder {
        Object obj;
        boolean sign;
    }
}
