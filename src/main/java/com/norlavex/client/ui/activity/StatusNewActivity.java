/*
 * Composes and sends a new post, a reply comment or a repost, and keeps unfinished work as a local
 * draft. onCreate builds one Draft from the launching Intent (a share from another app, a
 * draft-box entry or mode extras), fills the editor and attachment grid from it, and snapshots its
 * JSON so closing can tell whether anything changed. The text watcher, picker results and location
 * callbacks keep mDraft in step with the screen. Sending first inserts a provisional Status row
 * into the local timeline tables (replies excepted), then chains multipart upload packets ahead of
 * the final update, comment or repost packet, and finishes the screen at once. The static
 * doWithSendSuccess and saveWhensendFail run from the network callbacks with the Draft as packet
 * tag, and update or remove those rows, the draft box, notifications, broadcasts and bus events.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Comment;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.domain.StatusAttachment.AttachmentType;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.SendCommentStatusEvent;
import com.norlavex.client.event.StatusSendFailedEvent;
import com.norlavex.client.event.StatusSendSuccessEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.exception.ExceptionCodeMessage;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.location.BaiduLocation;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpClientPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.HttpClientMultipartUploadPacket;
import com.norlavex.client.packet.HttpClientRepostPacket;
import com.norlavex.client.packet.HttpClientStatusesUpdatePacket;
import com.norlavex.client.packet.HttpClientUpdateCommentPacket;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.adapter.AttachmentAdapter;
import com.norlavex.client.ui.fragment.ShareTargetFragmentActivity;
import com.norlavex.client.ui.view.ExpressionView;
import com.norlavex.client.ui.view.HighLightEditText;
import com.norlavex.client.ui.view.MultiGridView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.http.HttpParameters;

public class StatusNewActivity extends KDShareFragmentActivity implements OnClickListener {
    /**
     * Most of these are Intent extra keys that initDatas reads when no Draft extra is given;
     * STATUS_SEND_RESULT_ACTION is the broadcast action that doWithSendSuccess and
     * saveWhensendFail send, with the draft under STATUS_DRAG_KEY and a boolean outcome under
     * STATUS_SENDRESULT_KEY.
     */
    public static final String STATUS_COMMENTID_KEY = "commentid";
    public static final String STATUS_GROUPNAME_KEY = "groupname";
    public static final String STATUS_GROUPID_KEY = "groupid";
    public static final String STATUS_CONTENT_KEY = "content";
    public static final String STATUS_FEATURENAME_KEY = "feature";
    public static final String STATUS_LAT_KEY = "lat";
    public static final String STATUS_LON_KEY = "lon";
    public static final String STATUS_SHARE_TARGET_KEY = "shareTarget";
    public static final String STATUS_SHARE_TARGET_LOGO_KEY = "groupIcon";
    public static final String STATUS_DRAG_KEY = "drag";
    public static final String STATUS_MODE_KEY = "mode";
    public static final String STATUS_COMEFROMSIGN_KEY = "cfs";
    public static final String STATUS_ORIGINCONTENT_KEY = "originContent";
    public static final String STATUS_STATUSID_KEY = "statusid";
    public static final String STATUS_SENDRESULT_KEY = "result";
    public static final String STATUS_SEND_RESULT_ACTION = "com.melvenix.status.sendresult";
    public static final String STATUS_PERSONNAME_KEY = "name";// 回复时人名
    public static final String STATUS_FOCUS_TOPIC = "topic";
    public static final String STATUS_IS_FROM_FOOTER_KEY = "is_from_timeline_footer";
    public static final String STATUS_DOMAIN_KEY = "domain";
    public static final String STATUS_PRIVATE = "private";


    // 草稿类型标识
    public static final int STATUS_DRAFT_NORMAL = 0;
    public static final int STATUS_DRAFT_UPDATE = 1;
    public static final int STATUS_DRAFT_SENDED = 2;// 已发送标识

    /**
     * 微博发布模式
     */
    public static final int STATUS_MODE_WRITE = 0;
    public static final int STATUS_MODE_REPLY = 1;
    public static final int STATUS_MODE_TRANSPOND = 2;
    public static final int STATUS_MODE_OUTSHARE = 3;

    /**
     * Character budget counted by shortLink, where each http or https link costs a flat 10 no
     * matter its length.
     */
    public static final int STATUS_MAX_LENGTH = 1000;

    public static final String STATUS_PERSON_INFO_AT = "status_person_info_at";

    /**
     * Fallback texts put into the draft when the user typed nothing: the photo and voice ones by
     * sendFileStatus, the video one by sendVideoStatus, and the photo and video ones again by
     * draft2Status for the provisional timeline entry.
     */
    public static final String STATUS_SHARE_LOCATION_DEFAULT_TEXT = "分享位置";
    public static final String STATUS_SHARE_PHOTO_DEFAULT_TEXT = "分享图片";
    public static final String STATUS_SHARE_VIDEO_DEFAULT_TEXT = "分享视频";
    public static final String STATUS_SHARE_VOICE_DEFAULT_TEXT = "分享语音";
    public static final String STATUS_SHARE_FILE_DEFAULT_TEXT = "分享文件";

    public static final String STATUS_USER_NAME = "username";

    /**
     * 内部调用
     **/
    public static final int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 1;//拍照
    public static final int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 2;//滤镜
    public static final int ACTIVITY_REQUEST_CODE_MULTIIMGS = 3;//多图
    public static final int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 4;//录像
    public static final int ACTIVITY_REQUEST_CODE_ATPERSONS = 5;//@联系人
    public static final int ACTIVITY_REQUEST_CODE_TOPIC = 6;//话题
    public static final int ACTIVITY_REQUEST_CODE_LOCATION = 7;//位置
    public static final int ACTIVITY_REQUEST_CODE_SHARETARGET = 8;//选择圈子

    /**
     * Views
     ***/
    private ImageView ivLocationSeparator;
    private ImageView ivLocationDelete;
    private ImageView ivGroupIcon;
    private CheckBox cbCheckBox;
    private TextView cbTextView;
    private TextView tvShareTarget;
    private CheckBox cbPrivate;

    private TextView tvNum;
    private LinearLayout llChooseCategory;
    private HighLightEditText etWgContent;
    private LinearLayout lyAttachmentLayout;

    private LinearLayout rootLocationLayout;
    private LinearLayout lyLocationInfoLayout;
    private LinearLayout lyLocationProgressLayout;
    private TextView tvLocationAddress;

    private ImageButton ibtExpressionButton;
    private ExpressionView mExpressionView;
    private MultiGridView mMultiGridView;

    /**
     * 当前对象
     ***/
    private boolean mHasLocal = false;
    private boolean mComeFromDraftList = false;//是否是从草稿箱过来的
    private boolean mFocusTopic = false;//是否聚焦话题
    /**
     * Set only for the duration of responseClickByWriteStyle so that the pickers it launches
     * through onClick receive the flag, then reset to false.
     */
    private boolean isFromHomeOperation = false;
    /**
     * Private-message mode from the Intent; it pre-fills the addressee and toggles cbPrivate in
     * initDatas and hides the forward checkbox for replies in initLayout.
     */
    private boolean isPrivate = false;//是否私信


    /**
     * Domain extra; when present, text posts and uploads are built with it, the token dialog does
     * not open the login screen, and closingOperate skips the save-draft prompt.
     */
    private String mParamDomainName;
    /**
     * Created on the first prompt and reused; its items and listener are set again every time
     * closingOperate shows it.
     */
    private DialogBottom mDialogBottom;
    private BaiduLocation mBaidu;
    /**
     * Model of everything on screen; its toJson is compared with mOrgDraftJsonString on exit, and
     * the same object travels as mTag on every send packet so the static callbacks can reach it
     * after the activity has finished.
     */
    private Draft mDraft;
    private String mScreenName;
    /**
     * JSON of mDraft taken once in onCreate; dragHasChange compares against it.
     */
    private String mOrgDraftJsonString;
    /**
     * Working list for the attachment grid, holding images or a single video; each change is
     * followed by notifyDataSetChanged and by updateDragImagePath or updateDragVideoPath, which
     * copy it into a fresh list on mDraft.
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();
    private AttachmentAdapter mAttachmentAdapter;

    /**
     * Reverse geocoder used by getAddress to turn a fix from BaiduLocation into a readable place
     * name.
     */
    private GeocodeSearch geoSearch;

    /**
     * Concurrent engine from the HttpManager singleton; all send packets are queued here with the
     * application context, so they are not tied to this activity's views.
     */
    private GJHttpEngineManager mGjHttpEngineManager = HttpManager.getInstance().getConcurrentEngineManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkHasLogin only shows a dialog; the setup below still runs, and the dialog's confirm
        // or cancel finishes the activity.
        checkHasLogin();
        ButterKnife.inject(this);
        // initViews must come before initDatas, which writes to tvShareTarget, mExpressionView and
        // cbPrivate; initDatas creates mDraft, which the listeners in initEvents and the code in
        // initLayout read.
        initViews();
        initDatas();
        initEvents();
        initLayout();
        // The snapshot is taken after the draft is loaded and laid out, but before
        // responseClickByWriteStyle, so text that the home menu inserts (such as the plan
        // template) already counts as a change in dragHasChange.
        saveOrgDrag();
        responseClickByWriteStyle();
        TrackUtil.traceEvent(this, TrackUtil.COMPANYMODULE_DYNAMIC,
                TrackUtil.KD_EVENT_LABEL_POST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.status_new_act;
    }

    /**
     * 
     * <p>
     * Title: saveOrgDrag
     * </p>
     * <p/>
     * <p>
     * Description:将原始草稿转成JSON格式，用做退出时比较是否内容有变化
     * </p>
     **/
    private void saveOrgDrag() {
        mOrgDraftJsonString = mDraft.toJson();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // 设置左按钮为可视
        mTitleBar.setLeftBtnText(R.string.btn_cancel);
        // 标题右按钮文字，大小和背景色
        mTitleBar.setRightBtnText("发送");
        //
        mTitleBar.setTopTitle("");
        // 标题栏左按钮的回调
        mTitleBar.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closingOperate();
            }
        });
        // 标题栏右按钮的回调
        mTitleBar.setTopRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the text is too long, getNumLeftStr inside sendStatusMessage disables the
                // button and only a toast appears; enabling it again here keeps the button
                // tappable for another try.
                sendStatusMessage();
                mTitleBar.setRightBtnEnable(true);
            }
        });
    }

    /***
     * 检测登录状态
     */
    private void checkHasLogin() {
        // Both the token and its secret must be non-blank; a missing one of either is reported
        // with the expired-token message.
        String token = UserPrefs.getToken();
        String tokenSecret = UserPrefs.getTokenSecret();
        //是否已经登录
        if (!StringUtils.hasText(token) || !StringUtils.hasText(tokenSecret)) {
            showTokenErrorAndCallbackApp(true);
        }
    }

    /**
     * 显示找不到token的对话框并退出
     *
     * @param isTokenExpired
     */
    protected void showTokenErrorAndCallbackApp(boolean isTokenExpired) {

        FlatDialog dialog = FlatDialog.newInstance();
        dialog.useButton(true)
                .content(isTokenExpired ? R.string.login_error_token_expired : R.string.login_error_token_error)
                .confirm("确认", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                        // Only a launch without a domain extra goes to the login screen with the
                        // login_fail action; in both cases this screen finishes.
                        if (!StringUtils.hasText(mParamDomainName)) {
                            Intent i = new Intent();
                            i.setClass(StatusNewActivity.this, XauthLoginActivity.class);
                            i.putExtra("action", "login_fail");
                            startActivity(i);
                        }
                        finish();
                    }
                }).onCancel(new DialogInterface() {
            // Cancelling the dialog also ends the screen; dismissing it does nothing here.
            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void dismiss() {
            }
        });
        dialog.show(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Both helpers are recycled before super.onDestroy and the fields cleared; they were built
        // in initViews around views of this layout.
        mExpressionView.recycle();
        mExpressionView = null;
        mMultiGridView.recycle();
        mMultiGridView = null;
        super.onDestroy();
    }


    /***
     * initDatas
     */
    private void initDatas() {
        // cb is a field initialiser, so it already exists when onCreate reaches this point.
        mBaidu = new BaiduLocation(getApplicationContext(), cb);
        geoSearch = new GeocodeSearch(this);
        Intent intent = getIntent();
        mParamDomainName = intent.getStringExtra(STATUS_DOMAIN_KEY);
        // A Draft extra means the screen came from the draft box; otherwise a new draft gets id
        // -1, which saveLocalDB treats as not yet stored and doWithSendSuccess and
        // saveWhensendFail treat as not in the draft box, since they test id > 0.
        mDraft = (Draft) intent.getSerializableExtra(STATUS_DRAG_KEY);
        mFocusTopic = intent.getBooleanExtra(STATUS_FOCUS_TOPIC, false);
        isPrivate = intent.getBooleanExtra(STATUS_PRIVATE, false);
        mScreenName = intent.getStringExtra(STATUS_USER_NAME);
        if (mDraft == null) {
            //发布状态
            mDraft = new Draft();
            mDraft.setId(-1);
            mDraft.setCreateAt(System.currentTimeMillis());

            tvShareTarget.setText(R.string.share_target_company);

            //处理从外部应用Intent传来的数据
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
                // Shares whose MIME type starts with text, plain or message take EXTRA_TEXT as the
                // content; image shares read EXTRA_STREAM instead.
                if (intent.getType() != null && (intent.getType().startsWith("text") ||
                        intent.getType().startsWith("plain") || intent.getType().startsWith("message"))) {//"text/plain"/"text/html"/"message/rrc822"
                    mDraft.setContent(intent.getExtras().get(Intent.EXTRA_TEXT).toString());
                } else if (intent.getType() != null && intent.getType().startsWith("image")) {
                    Uri imgUri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                    if (imgUri != null) {
                        String path = ImageUtils.getPath(getApplicationContext(), imgUri.toString());
                        String path_temp_img = null;
                        // A readable path outside the app's data directory, or an unresolved one,
                        // is copied through saveImageFile; an image whose canonical path lies
                        // inside the data directory is not copied, so path_temp_img stays null and
                        // nothing is attached.
                        if (path == null || !isInAppDataDir(path)) {
                            path_temp_img = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(getApplicationContext()), path);
                        }
                        if (path_temp_img != null) {
                            ArrayList<StatusAttachment> photosAttachments = new ArrayList<StatusAttachment>(1);
                            StatusAttachment attachment = new StatusAttachment(path);
                            // The copy becomes the thumbnail path, which is the path
                            // sendFileStatus uploads and draft2Status shows.
                            attachment.setMediaThumbUrl(path_temp_img);
                            photosAttachments.add(attachment);
                            mDraft.setPhotoAttachments(photosAttachments);
                            // OUTSHARE makes initLayout open the photo filter on this image as
                            // soon as the screen is laid out.
                            mDraft.setMode(STATUS_MODE_OUTSHARE);
                        }
                    }
                }
            } else if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
                mDraft.setContent(intent.getExtras().get(Intent.EXTRA_TEXT).toString());
            } else {
                // Without an extra, lat and lon default to -1, the no-location marker that
                // initLayout, checkEmpty and the delete paths all rely on.
                mDraft.setMode(intent.getIntExtra(STATUS_MODE_KEY, STATUS_MODE_WRITE));
                mDraft.setLat(intent.getDoubleExtra(STATUS_LAT_KEY, -1));
                mDraft.setLon(intent.getDoubleExtra(STATUS_LON_KEY, -1));
                mDraft.setFeatureName(intent.getStringExtra(STATUS_FEATURENAME_KEY));
                // A new draft records the network that is current now; drafts from the draft box
                // instead push their own network back into HttpManager below.
                mDraft.setNetwork(HttpManager.getInstance().getNetwork());
                mDraft.setGroupID(intent.getStringExtra(STATUS_GROUPID_KEY));
                mDraft.setGroupName(intent.getStringExtra(STATUS_GROUPNAME_KEY));
                mDraft.setShareTarget(intent.getStringExtra(STATUS_SHARE_TARGET_KEY));
                mDraft.setShareTargetLogo(intent.getStringExtra(STATUS_SHARE_TARGET_LOGO_KEY));

                mDraft.setContent(intent.getStringExtra(STATUS_CONTENT_KEY));

                mDraft.setCommentId(intent.getStringExtra(STATUS_COMMENTID_KEY));

                mDraft.setStatusId(intent.getStringExtra(STATUS_STATUSID_KEY));
                mDraft.setIsFromTimelineFooter(intent.getBooleanExtra(STATUS_IS_FROM_FOOTER_KEY, false));
                mDraft.setUpdateCommentPersonName(getIntent().getStringExtra(STATUS_PERSONNAME_KEY));//回复时主题名字显示

            }
        } else {
            // 从草稿箱过来的
            mComeFromDraftList = true;
            // The saved network is made current for the whole HttpManager, so the resend goes to
            // the network the draft was written for.
            HttpManager.getInstance().setNetWork(mDraft.getNetwork());
        }
        // The expression panel receives the group id, the same value passed to
        // etWgContent.setText.
        mExpressionView.setGroupId(mDraft.getGroupID());
        boolean isFromPersonInfoAt = getIntent().getBooleanExtra(STATUS_PERSON_INFO_AT, false);
        if (isFromPersonInfoAt) {
            String origin = "@" + mScreenName + " ";
            // Opening from a person's page starts the text with "@name " and places the cursor
            // after the trailing space; for a name of 3 characters the cursor lands at 5.
            setStatusContent(origin, origin.length());
        }
        if (isPrivate) {
            String origin = "@" + mScreenName + " ";
            setStatusContent(origin, origin.length());
            // performClick toggles the private checkbox as a tap would.
            cbPrivate.performClick();
        }
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved first; appending the
     * separator stops a sibling such as ".../pkg2/f" from matching a data dir ".../pkg". An
     * IOException counts as inside, so such a shared image is not attached.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /***
     * 响应首页弹出菜单操作
     */
    private void responseClickByWriteStyle() {
        // Handles a launch from the home-screen write menu: each write type reuses the normal tap
        // handlers or starts the matching picker directly.
        isFromHomeOperation = getIntent().getBooleanExtra("intent_is_from_operation", false);
        StatusWriteType type = (StatusWriteType) getIntent().getSerializableExtra("intent_write_style");
        if (type != null) {
            // Static flag read elsewhere, set whenever a write type is present.
            HomeOperationPopupWindow.isHomeOperation = true;
            if (type == StatusWriteType.STATUS_WRITE_STYLE_TEXT) {
                HomeOperationDialogUtil.showAlertDialogByWriteType(this, type);
            } else if (type == StatusWriteType.STATUS_WRITE_STYLE_PIC) {
                // Calling onClick with the real button reuses the normal path, which reads
                // isFromHomeOperation while it is still true.
                onClick(findViewById(R.id.status_new_operation_camera));
            } else if (type == StatusWriteType.STATUS_WRITE_STYLE_VIDEO) {
                onClick(findViewById(R.id.status_new_operation_video));
            } else if (type == StatusWriteType.STATUS_WRITE_STYLE_LOCATION) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_is_from_operation", isFromHomeOperation);
                ActivityIntentTools.gotoActivityForResultWithBundle(this, SelectLocationActivity.class, bundle,
                        ACTIVITY_REQUEST_CODE_LOCATION);
            } else if (type == StatusWriteType.STATUS_WRITE_STYLE_NOTICE) {
                onClick(findViewById(R.id.status_new_operation_mention));
            } else if (type == StatusWriteType.STATUS_WRITE_STYLE_PLAN) {
                String planContent = getResources().getString(R.string.home_operation_plan_content_text);
                // The plan template is written through the single-argument setStatusContent, so
                // emoji tokens in it are rendered and the cursor follows the inserted text.
                setStatusContent(planContent);
                HomeOperationDialogUtil.showAlertDialogByWriteType(this, type);
            }
            isFromHomeOperation = false;
        }
    }

    private void setStatusContent(String str) {
        // Renders bracketed emoji tokens as spans: the pattern matches the shortest "[...]" run
        // without whitespace, so "[smile][wave]" gives two tokens. The helper also works out where
        // the cursor should end up from the current selection start.
        ExpressionUtil.ExpressionSelection expressionSelection =
                ExpressionUtil.getExpressionString(this, str,
                        "\\[\\S*?\\]", etWgContent.getSelectionStart());
        SpannableString spannableString = expressionSelection.mSpannalbeString;
        etWgContent.setText(spannableString, mDraft.getGroupID());
        etWgContent.setSelection(expressionSelection.selection);
    }

    private void setStatusContent(String str, int location) {
        // Same rendering with no cursor hint (-1); the caller's location is used instead, and the
        // editor is focused with a visible cursor.
        SpannableString spannableString = ExpressionUtil.getExpressionString(this, str, "\\[\\S*?\\]", -1).mSpannalbeString;
        etWgContent.setText(spannableString, mDraft.getGroupID());
        etWgContent.setSelection(location);
        etWgContent.setCursorVisible(true);
        etWgContent.requestFocus();
    }

    public void initViews() {
        ivLocationSeparator = (ImageView) findViewById(R.id.iv_location_separator);
        ivLocationDelete = (ImageView) findViewById(R.id.iv_location_delete);
        ivGroupIcon = (ImageView) findViewById(R.id.iv_group_icon);

        llChooseCategory = (LinearLayout) findViewById(R.id.status_new_act_sharetarget_layout);
        cbCheckBox = (CheckBox) findViewById(R.id.status_new_checkbox);
        cbTextView = (TextView) findViewById(R.id.status_new_checkbox_tv);
        cbPrivate = (CheckBox) findViewById(R.id.cb_status_new_checkbox_private);
        tvNum = (TextView) findViewById(R.id.status_new_act_num);
        etWgContent = (HighLightEditText) findViewById(R.id.status_new_act_content);
        lyAttachmentLayout = (LinearLayout) findViewById(R.id.status_new_act_attachment_layout);
        rootLocationLayout = (LinearLayout) findViewById(R.id.status_new_act_location_layout);
        lyLocationInfoLayout = (LinearLayout) findViewById(R.id.status_new_act_locationInfo_layout);
        lyLocationProgressLayout = (LinearLayout) findViewById(R.id.status_new_act_locationProgress_layout);
        tvLocationAddress = (TextView) findViewById(R.id.status_new_act_locationAddress);
        tvShareTarget = (TextView) findViewById(R.id.status_new_act_sharetarget);

        ibtExpressionButton = (ImageButton) findViewById(R.id.status_new_operation_smile);
        // The expression panel is tied to the editor and the screen root so it can insert emoji
        // and handle the soft keyboard.
        mExpressionView = new ExpressionView(this, etWgContent, findViewById(R.id.status_new_act_root));

        mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
        mMultiGridView = new MultiGridView(lyAttachmentLayout);
    }

    @Override
    public void initLayout() {
        //设置圈子类型和名称
        if (VerifyTools.isEmpty(mDraft.getGroupID()) && mDraft.getNetwork().equals(RuntimeConfig.getNetwork())) {
            llChooseCategory.setEnabled(true);
            tvShareTarget.setText(R.string.share_target_company);
            ivGroupIcon.setImageResource(R.drawable.app_btn_company_hall_normal);
        } else {
            findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(View.INVISIBLE);
            llChooseCategory.setEnabled(false);
            tvShareTarget.setText(mDraft.getShareTarget());
            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(mDraft.getShareTargetLogo()), ivGroupIcon,
                    R.drawable.default_company, true, 12);
        }

        if (mDraft.isPrivate()) {
            cbPrivate.performClick();
        }
        mMultiGridView.setAdapter(mAttachmentAdapter);
        // The adapter gets mAttachments before the draft's attachments are appended below;
        // notifyDataSetChanged is called only by later changes.
        mAttachmentAdapter.setAttachmentData(mAttachments);
        // Draft content replaces whatever initDatas put in the editor when the draft carries text.
        if (!Utils.isEmptyString(mDraft.getContent())) {
            setStatusContent(mDraft.getContent());
        }
        if (mFocusTopic) {
            setStatusContent(getString(R.string.status_new_input_topic));
        }
        ArrayList<StatusAttachment> photosAttachments = mDraft.getPhotoAttachments();
        ArrayList<StatusAttachment> videoAttachments = mDraft.getVideoAttachments();
        // Photos take precedence: video attachments are loaded only when the draft has no photo
        // list at all.
        if (photosAttachments != null) {
            for (int i = 0; i < photosAttachments.size(); i++) {
                mAttachments.add(photosAttachments.get(i));
            }
        } else if (videoAttachments != null) {
            for (int i = 0; i < videoAttachments.size(); i++) {
                mAttachments.add(videoAttachments.get(i));
            }
        }
        tvNum.setText(getNumLeftStr());
        lyLocationProgressLayout.setVisibility(View.GONE);
        switch (mDraft.getMode()) {
            case STATUS_MODE_WRITE:
                mTitleBar.setTopTitle("发布微博");
                // Only write mode shows a stored location on open; both coordinates must differ
                // from -1.
                if (mDraft.getLat() != -1 && mDraft.getLon() != -1) {
                    updateLocationView(2);
                }
                // 是否回复当前评论 默认不显示
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                break;
            case STATUS_MODE_REPLY:
                etWgContent.setHint(R.string.status_write_hint_comment);
                llChooseCategory.setVisibility(View.GONE);
                rootLocationLayout.setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_location).setVisibility(View.GONE);
                // For a reply, "also forward to my timeline" is offered only for a company post on
                // the current network and not in private mode.
                if (VerifyTools.isEmpty(mDraft.getGroupID()) && HttpManager.getInstance().getNetwork().equals(RuntimeConfig.getNetwork())
                        && isPrivate == false) {

                    findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                }
                mTitleBar.setTopTitle("回复");
                cbTextView.setText("同时转发到我的微博");
                findViewById(R.id.fl_status_new_checkbox_layout_private).setVisibility(View.GONE);
                break;
            // Reposts carry no media or location, so those controls and the grid are hidden and
            // the checkbox becomes "also reply".
            case STATUS_MODE_TRANSPOND:
                etWgContent.setHint(R.string.status_write_hint_relay);
                llChooseCategory.setVisibility(View.GONE);
                rootLocationLayout.setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_location).setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
                mMultiGridView.setVisibility(View.GONE);
                findViewById(R.id.fl_status_new_checkbox_layout_private).setVisibility(View.GONE);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);
                mTitleBar.setTopTitle("转发微博");
                etWgContent.setSelection(0);
                cbTextView.setText(String.format("同时回复给%s", mDraft.getUpdateCommentPersonName()));
                break;
            case STATUS_MODE_OUTSHARE:
                mTitleBar.setTopTitle("发布微博");
                // An image shared from another app is opened straight in the filter screen at
                // index 0; its result arrives as FILTERPHOTO.
                openPhotoFilter(this, mAttachments, ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                break;
        }

        if (!Utils.isEmptyString(mDraft.getGroupID())) {
            findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(View.INVISIBLE);
        }

        // Runs last so the send button and media buttons reflect the fully loaded draft.
        setControlStatus();
    }

    /**
     * 初始化事件
     */
    public void initEvents() {
        llChooseCategory.setOnClickListener(this);
        lyLocationInfoLayout.setOnClickListener(this);
        lyLocationProgressLayout.setOnClickListener(this);
        ivLocationSeparator.setOnClickListener(this);
        ivLocationDelete.setOnClickListener(this);

        findViewById(R.id.ll_main_content).setOnClickListener(this);
        findViewById(R.id.status_new_operation_location).setOnClickListener(this);
        findViewById(R.id.status_new_operation_camera).setOnClickListener(this);
        findViewById(R.id.status_new_operation_video).setOnClickListener(this);
        findViewById(R.id.status_new_operation_mention).setOnClickListener(this);
        findViewById(R.id.status_new_operation_topic).setOnClickListener(this);
        findViewById(R.id.status_new_operation_smile).setOnClickListener(this);

        // Deleting an attachment: a video's file and thumbnail are removed from disk first, then
        // the list entry, and the change is copied into the draft by type.
        mAttachmentAdapter.setOnDeleteClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceTool.hideInputManager(StatusNewActivity.this);
                int position = (Integer) v.getTag();
                // Only a single video is held, so its files are taken from index 0 instead of the
                // tapped position.
                if (mAttachmentAdapter.getAttachmentType() == AttachmentType.VIDEO) {
                    //删除视频文件
                    File videoFile = new File(mAttachments.get(0).getMediaUrl());
                    //删除视频缩略图
                    File videoThumbnailFile = new File(mAttachments.get(0).getMediaThumbUrl());
                    if (videoFile != null && videoFile.exists()) {
                        videoFile.delete();
                    }
                    if (videoThumbnailFile != null && videoThumbnailFile.exists()) {
                        videoThumbnailFile.delete();
                    }
                }
                if (mAttachmentAdapter.getAttachmentType() == AttachmentType.IMAGE) {
                    mAttachments.remove(position);
                    updateDragImagePath();
                } else {
                    mAttachments.remove(position);
                    updateDragVideoPath();
                }
                mAttachmentAdapter.notifyDataSetChanged();
                setControlStatus();
            }
        });
        mAttachmentAdapter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceTool.hideInputManager(StatusNewActivity.this);
                // The adapter stores each item's position in the view tag.
                int position = (Integer) v.getTag();
                StatusAttachment attachment = (StatusAttachment) mAttachmentAdapter.getItem(position);
                // An item of UNKNOWN type opens the multi-image chooser; a video plays; an image
                // opens the filter at its index.
                if (attachment.getType() == AttachmentType.UNKNOWN) {
                    openMultiImageChoose(StatusNewActivity.this, ACTIVITY_REQUEST_CODE_MULTIIMGS, mAttachments, false);
                } else if (attachment.getType() == AttachmentType.VIDEO) {
                    openPlayVideo(StatusNewActivity.this, attachment.getMediaUrl());
                } else if (attachment.getType() == AttachmentType.IMAGE) {
                    openPhotoFilter(StatusNewActivity.this, mAttachments, ACTIVITY_REQUEST_CODE_FILTERPHOTO, position);
                }
            }
        });
        etWgContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means nothing was replaced, so only inserted text can open the
                // contact or topic picker; deleting back to an '@' does not.
                if (before == 0) {
                    adjustText(etWgContent.getEditableText());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes the counter, copies the text into mDraft, clears the private
                // flag when no '@' remains, and updates the send button.
                tvNum.setText(getNumLeftStr());
                updateDragContent();
                updatePrivateStatus();
                setControlStatus();
            }
        });
        mExpressionView.setDeleteOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel's delete key sends a real DEL key event so the editor removes a whole
                // span the same way as the keyboard would.
                DeviceTool.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {

            @Override
            public void onChange(boolean isShowingExpression) {
                // The button shows the keyboard icon while emoji are showing and the face icon
                // otherwise, including when the keyboard goes away.
                ibtExpressionButton.setImageResource(isShowingExpression ? R.drawable.selector_write_btn_keyboard
                        : R.drawable.selector_write_btn_face);
            }

            @Override
            public void onInputManagerChange(boolean isShowingInput) {
                if (!isShowingInput) {
                    ibtExpressionButton.setImageResource(R.drawable.selector_write_btn_face);
                }
            }
        });
    }

    /**
     * Repost hides both media buttons; images hide only video, so more images can be added; a
     * video hides both; with no attachments both are shown again.
     */
    private void updateOperationBarIcons() {
        if (mDraft.getMode() == STATUS_MODE_TRANSPOND) {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
        } else if (mAttachmentAdapter.getAttachmentType() == AttachmentType.IMAGE) {
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
        } else if (mAttachmentAdapter.getAttachmentType() == AttachmentType.VIDEO) {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
        } else {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a picker for the character just typed before the cursor: '@' opens the contact list;
     * '#' opens the topic list only when the text then holds an odd number of '#'. For "a #x# #"
     * the loop counts 3, so a topic is started; for "a #x#" it counts 2 and the '#' is taken as
     * closing.
     */
    private void adjustText(Editable editable) {
        if (editable != null) {
            String result = editable.toString();
            if (!VerifyTools.isEmpty(result)) {
                if ((etWgContent.getSelectionEnd() - 1) >= 0) {
                    if ('@' == result.charAt(etWgContent.getSelectionEnd() - 1)) {
                        atPersons();
                    }
                }
                if ((etWgContent.getSelectionEnd() - 1) >= 0) {
                    if ('#' == result.charAt(etWgContent.getSelectionEnd() - 1)) {
                        int times = 0;
                        int index = result.indexOf('#');
                        while (-1 < index) {
                            times++;
                            if (index < (result.length() - 1)) {
                                result = result.substring(index + 1);
                                index = result.indexOf('#');
                            } else {
                                index = -1;
                            }
                        }
                        if (1 == (times % 2)) {
                            addTopic();
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 = no location, shown as a prompt; 1 = fix in progress, with the progress row shown and
     * sending disabled; 2 = location set, with the name, separator and delete icon shown and
     * sending enabled again.
     */
    private void updateLocationView(int status) {
        // Runs before the switch so the explicit send-button state of cases 1 and 2 wins.
        setControlStatus();
        switch (status) {
            case 0:
                mHasLocal = false;
                rootLocationLayout.setVisibility(View.GONE);
                lyLocationInfoLayout.setVisibility(View.VISIBLE);
                ivLocationSeparator.setVisibility(View.GONE);
                ivLocationDelete.setVisibility(View.GONE);
                lyLocationProgressLayout.setVisibility(View.GONE);
                tvLocationAddress.setText("显示所在位置");
                tvLocationAddress.setTextColor(getResources().getColor(R.color.common_text_color_zs1_primary));
                tvNum.setText(getNumLeftStr());
                break;
            case 1:
                mHasLocal = true;
                rootLocationLayout.setVisibility(View.VISIBLE);
                lyLocationProgressLayout.setVisibility(View.VISIBLE);
                lyLocationInfoLayout.setVisibility(View.GONE);
                mTitleBar.setRightBtnEnable(false);
                break;
            case 2:
                mHasLocal = true;
                tvLocationAddress.setText(mDraft.getFeatureName());
                tvLocationAddress.setTextColor(getResources().getColor(R.color.common_text_color_zs6_highlight));
                rootLocationLayout.setVisibility(View.VISIBLE);
                ivLocationSeparator.setVisibility(View.VISIBLE);
                ivLocationDelete.setVisibility(View.VISIBLE);
                lyLocationProgressLayout.setVisibility(View.GONE);
                lyLocationInfoLayout.setVisibility(View.VISIBLE);
                tvNum.setText(getNumLeftStr());
                mTitleBar.setRightBtnEnable(true);
                break;
        }
    }

    /***
     * 根据微博内容获取微博长度
     *
     * @return
     */
    protected String getNumLeftStr() {
        // Returns the remaining-character count as text and, as a side effect, colours the counter
        // and enables the send button only when the count is zero or more. Blank text returns
        // "1000" without touching the button.
        String text = etWgContent.getText().toString().trim();
        String copy;
        if (StringUtils.isBlank(text)) {// 内容为空
            tvNum.setTextColor(getResources().getColor(R.color.common_text_color_zs2_secondary));
            copy = String.valueOf(STATUS_MAX_LENGTH);
        } else {
            int current = shortLink(text);
            int left = STATUS_MAX_LENGTH - current;
            boolean isOK = left > -1;
            mTitleBar.setRightBtnEnable(isOK ? true : false);
            if (isOK) {
                tvNum.setTextColor(getResources().getColor(R.color.common_text_color_zs2_secondary));
            } else {
                tvNum.setTextColor(getResources().getColor(R.color.common_text_color_zs4_alarm));
            }
            copy = String.valueOf(left);
        }

        return copy;
    }

    /**
     * 计算缩短链接后输入框字符数
     */
    private int shortLink(String text) {
        // Each match removes the link text and adds 10; the matcher keeps running on the original
        // string, so a link that occurs twice is removed in full on the first match yet still adds
        // 10 for each occurrence.
        int linkNum = 0;
        // Group 1 is the scheme and the run of URL characters that follows; trailing whitespace is
        // matched but not removed.
        Pattern pattern = Pattern.compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String link = matcher.group(1);
            text = text.replace(link, "");
            linkNum++;
        }
        return (getCount(text) + 10 * linkNum);
    }

    /**
     * 汉字1个，英文1个字符，只算1个，半角空格算一个
     */
    private int getCount(String text) {
        // Counts characters that take two bytes in GBK (such as Chinese) and the rest as one each:
        // for "ab中" GBK gives 4 bytes against length 3, so charCount is 1, charNumCount 2, and the
        // result 3.
        int charCount = 0;
        int charNumCount = 0;
        try {
            charCount = String.valueOf(text).getBytes("GBK").length - text.length();
            charNumCount = text.length() - charCount;
            if (charNumCount <= 0) {
                charNumCount = 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return charCount + charNumCount;
    }

    /**
     * The send button is enabled when the draft has text, photos or video, is a repost, or is over
     * length; in the last case sendStatusMessage shows the over-length hint instead of sending.
     */
    private void setControlStatus() {
        updateOperationBarIcons();
        if (!VerifyTools.isEmpty(mDraft.getContent())
                || (Integer.parseInt(getNumLeftStr().toString()) < 0)
                || ((mDraft.getPhotoAttachments() != null) && (mDraft.getPhotoAttachments().size() > 0))
                || ((mDraft.getVideoAttachments() != null) && (mDraft.getVideoAttachments().size() > 0))
                || mDraft.getMode() == STATUS_MODE_TRANSPOND) {
            mTitleBar.setRightBtnEnable(true);
        } else {
            mTitleBar.setRightBtnEnable(false);
        }
    }

    /**
     * 播放视频
     *
     * @param activity
     * @param uri
     */
    public static void openPlayVideo(Activity activity, String uri) {
        // The path is passed under "source"; PlayVideoActivity is started without expecting a
        // result.
        Intent intent = new Intent(activity, PlayVideoActivity.class);
        intent.putExtra("source", uri);
        activity.startActivity(intent);
    }

    /**
     * 打开滤镜活动
     *
     * @param activity
     * @param sl
     * @param requestCode
     * @param position
     */
    public static void openPhotoFilter(Activity activity, ArrayList<StatusAttachment> sl, int requestCode, int position) {
        // The whole list goes under "sl" with the starting index under "ipl"; onActivityResult
        // reads the edited list back from "sl" and the modified index from "mdp".
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("ipl", position);
        intent.putExtra("sl", sl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the camera only when an SD card is present; otherwise a toast is shown.
     */
    public static void openCameraCapture(Activity activity, int requestCode, File objectName) {
        if (Utils.chekSDCardExist()) {

            Intent intent = Utils.getPicFromCapture(activity, objectName);
            activity.startActivityForResult(intent, requestCode);
        } else {
            ToastUtils.showMessage("没有SD卡", Toast.LENGTH_LONG);
        }
    }

    public static void openSystemPhotoChoose(Activity activity, int requestCode) {
        // Starts the picker only when Utils can build an intent for it.
        Intent intent = Utils.getPicFromSDCard(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The current list is passed so the chooser starts from the existing selection; the result
     * comes back under "intent_result_img_key".
     */
    public static void openMultiImageChoose(Activity activity, int requestCode, ArrayList<StatusAttachment> sl,
                                            boolean isFromOperation) {
        if (Utils.chekSDCardExist()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_is_from_operation", isFromOperation);
            bundle.putSerializable("intent_source_img_key", sl);
            ActivityIntentTools.gotoActivityForResultWithBundle(activity, MultiImageChooseActivity.class,
                    bundle, requestCode);
        } else {
            ToastUtils.showMessage("没有SD卡", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_content:
                // Tapping anywhere in the content area brings up the keyboard for the editor.
                DeviceTool.showInputManager(this, etWgContent);
                break;
            case R.id.status_new_act_sharetarget_layout://圈子选择
                Bundle bundle = new Bundle();
                // The current group is passed so the chooser can mark it; the result is handled
                // under SHARETARGET.
                bundle.putString("intent_choosed_group_id", mDraft.getGroupID());
                bundle.putString("intent_choosed_group_name", mDraft.getGroupName());
                ActivityIntentTools.gotoActivityForResultWithBundle(this, ShareTargetFragmentActivity.class, bundle,
                        ACTIVITY_REQUEST_CODE_SHARETARGET);
                break;
            case R.id.status_new_act_locationInfo_layout:
                onLocationClick(v);
                break;
            // Clearing the location resets the draft to the -1 marker and hides the location row.
            case R.id.iv_location_delete://删除定位信息
                mDraft.setFeatureName("");
                mDraft.setLat(-1);
                mDraft.setLon(-1);
                updateLocationView(0);
                break;
            case R.id.status_new_act_locationProgress_layout:
                // Tapping the progress row cancels a running fix and returns to the no-location
                // state.
                if (mBaidu.isStarted()) {
                    mBaidu.stopLocation();
                    updateLocationView(0);
                }
                break;
            case R.id.status_new_operation_location:
                onLocationClick(v);
                break;
            case R.id.status_new_operation_camera://选择图片
                // The slide-in animation applies to the chooser just started.
                openMultiImageChoose(this, ACTIVITY_REQUEST_CODE_MULTIIMGS, mAttachments, isFromHomeOperation);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                break;
            case R.id.status_new_operation_video:
                MakeVideoActivity.startMakeVideoActivity(this, false, false,
                        isFromHomeOperation, ACTIVITY_REQUEST_CODE_MAKEVIDEO);
                break;
            case R.id.status_new_operation_mention:
                atPersons();
                break;
            case R.id.status_new_operation_topic:
                addTopic();
                break;
            case R.id.status_new_operation_smile:
                // The smile button switches between the emoji panel and the soft keyboard, so the
                // two are never shown together.
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                    DeviceTool.showInputManager(getApplication(), etWgContent);
                } else {
                    DeviceTool.hideInputManager(this);
                    mExpressionView.show();
                }
                break;
        }
    }

    /***
     * 开启LocationActivity
     */
    private void onLocationClick(View v) {
        // With a location, the editor is opened on the current coordinates, guarded by
        // isShouldClick for the view; without one, a Baidu fix is started and the progress row is
        // shown only if it actually started.
        if (mHasLocal) {//已定位
            if (ActivityUtils.isShouldClick(v.getId())) {
                Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                intent.putExtra("mLat", mDraft.getLat());
                intent.putExtra("mLon", mDraft.getLon());
                intent.putExtra("feature_name", mDraft.getFeatureName());
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOCATION);
            }
        } else {
            // When this network check fails, any fix is stopped and a no-connection toast is shown
            // instead.
            if (NetworkUtils.isNetConnectCMWAP(getApplicationContext())) {
                if (mBaidu.startLocation()) {
                    updateLocationView(1);
                }
            } else {
                mBaidu.stopLocation();
                ToastUtils.showMessage(getString(R.string.no_connection), Toast.LENGTH_SHORT);
            }
        }
    }

    private void atPersons() {// 多人
        // Company posts and the "PRIVATE" group pick from the full contact list; any other group
        // picks from that group's members. Both return under ATPERSONS.
        if (VerifyTools.isEmpty(mDraft.getGroupID())
                || (!VerifyTools.isEmpty(mDraft.getGroupID()) && "PRIVATE".equalsIgnoreCase(mDraft.getGroupID()))) {
            Intent intent = new Intent(this, GetContactListActivity.class);
            intent.putExtra("intent_is_from_operation", isFromHomeOperation);
            intent.putExtra("type", "mention");
            if (mDraft.getMode() == STATUS_MODE_TRANSPOND) {
                intent.putExtra("transpond", true);
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ATPERSONS);
        } else {
            Intent intent = new Intent(this, GetGroupContactListActivity.class);
            intent.putExtra("intent_is_from_operation", isFromHomeOperation);
            intent.putExtra("groupId", mDraft.getGroupID());
            if (mDraft.getMode() == STATUS_MODE_TRANSPOND) {
                intent.putExtra("transpond", true);
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ATPERSONS);
        }
    }

    private void addTopic() {
        Intent intent = new Intent(getApplicationContext(), GetTopicsTimelineActivity.class);
        String groupid = mDraft.getGroupID();
        // Topics are scoped to the draft's group; the pick returns under TOPIC.
        intent.putExtra("groupid", groupid);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TOPIC);
    }

    /**
     * 发送文本微博
     */
    private void sendTextStatus() {
        // Sends a post, reply or repost with no attachments; the packet carries mDraft as mTag so
        // the static result handlers can update the local rows created by draft2Status.
        switch (mDraft.getMode()) {
            case STATUS_MODE_OUTSHARE:
            case STATUS_MODE_WRITE:
                HttpClientStatusesUpdatePacket updatePacket = null;
                if (Utils.isEmptyString(mParamDomainName)) {
                    // Without a domain extra the packet is built with false; with one it is built
                    // for that domain.
                    updatePacket = new HttpClientStatusesUpdatePacket(false);
                } else {
                    updatePacket = new HttpClientStatusesUpdatePacket(mParamDomainName);
                }
                updatePacket.mTag = mDraft;
                updatePacket.mAddress = mDraft.getFeatureName();
                updatePacket.mLat = mDraft.getLat();
                updatePacket.mLong = mDraft.getLon();
                // A post with no text but a place name is sent with a location sentence built from
                // the name.
                if (VerifyTools.isEmpty(mDraft.getContent()) && (!VerifyTools.isEmpty(mDraft.getFeatureName()))) {
                    updatePacket.mText = getResources().getString(R.string.status_write_hint_location_text, mDraft.getFeatureName());
                } else {
                    updatePacket.mText = mDraft.getContent();
                }
                updatePacket.mGroupID = mDraft.getGroupID();

                // Private is sent only when the box is checked and the text still contains '@';
                // the draft records it too.
                if (cbPrivate.isChecked() && isContentHasAt()) {
                    updatePacket.mPrivate = true;
                    mDraft.setPrivate(true);
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket, getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        // A reply without a parsed status in the response triggers neither
                        // handler.
                        if (packet.mStatus != null) {
                            doWithSendSuccess((Draft) packet.mTag, packet.mStatus, false, false);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket commentPacket = new HttpClientUpdateCommentPacket();
                commentPacket.mTag = mDraft;
                commentPacket.mText = mDraft.getContent();
                // The forward flag is the "also forward" checkbox; comment and status ids are set
                // only when present in the draft.
                commentPacket.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId())) {
                    commentPacket.mCommentID = mDraft.getCommentId();
                }
                if (!Utils.isEmptyString(mDraft.getStatusId())) {
                    commentPacket.mStatusID = mDraft.getStatusId();
                }
                mGjHttpEngineManager.putHttpEngine(commentPacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            doWithSendSuccess((Draft) packet.mTag, packet.mComment, packet.mFoward, true);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_TRANSPOND:
                HttpClientRepostPacket repostPacket = new HttpClientRepostPacket();
                repostPacket.mTag = mDraft;
                // An empty repost is sent with a fixed default text.
                repostPacket.mText = Utils.isEmptyString(mDraft.getContent()) ? "转发微博" : mDraft.getContent();
                repostPacket.mStatusID = mDraft.getStatusId();
                // The checkbox here means "also reply", mapped to the packet's BOTH or NONE
                // comment flag.
                repostPacket.mIsComment = cbCheckBox.isChecked() ? HttpClientRepostPacket.ISCOMMENT_KEY_BOTH : HttpClientRepostPacket.ISCOMMENT_KEY_NONE;
                mGjHttpEngineManager.putHttpEngine(repostPacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientRepostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientRepostPacket packet) {
                        if (packet.mStatus != null) {
                            doWithSendSuccess((Draft) packet.mTag, packet.mStatus, true, packet.mIsComment == HttpClientRepostPacket.ISCOMMENT_KEY_BOTH);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientRepostPacket packet, AbsException exception) {
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
        }
    }

    /***
     * 发送视频类微博
     */
    private void sendVideoStatus() {
        // Builds an upload chain for the video: for each attachment, thumbnail then video, each
        // skipped when its ID or service ID already exists from an earlier attempt, in which case
        // that ID goes into hadUploadAttachments. The final packet is linked after the last video
        // upload and the head of the chain is submitted.
        HttpClientMultipartUploadPacket lastPacket = null;
        HttpClientMultipartUploadPacket thumbPacket = null;
        HttpClientMultipartUploadPacket videoPacket = null;
        if (Utils.isEmptyString(mDraft.getContent())) {
            mDraft.setContent(STATUS_SHARE_VIDEO_DEFAULT_TEXT);
        }
        ArrayList<String> hadUploadAttachments = new ArrayList<String>();
        for (int i = 0; i < mAttachments.size(); i++) {
            StatusAttachment attachment = mAttachments.get(i);
            if (Utils.isEmptyString(attachment.getID())) {
                HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
                fileParameter.fileType = "image/jpeg";
                fileParameter.path = attachment.getMediaThumbUrl();
                thumbPacket = new HttpClientMultipartUploadPacket(fileParameter, mParamDomainName);
            } else {
                hadUploadAttachments.add(attachment.getID());
            }

            if (Utils.isEmptyString(attachment.getServiceID())) {
                HttpParameters.FileParameter videoFileParameter = new HttpParameters.FileParameter();
                videoFileParameter.fileType = "video/mp4";
                videoFileParameter.path = attachment.getMediaUrl();
                videoPacket = new HttpClientMultipartUploadPacket(videoFileParameter, mParamDomainName);
            } else {
                hadUploadAttachments.add(attachment.getServiceID());
            }
            // When the thumbnail needs no upload, the video packet stands in the thumbnail slot,
            // so linking to the previous attachment still works.
            if (thumbPacket == null) {
                thumbPacket = videoPacket;
            } else {
                thumbPacket.next(videoPacket);
            }
            if (lastPacket != null) {
                lastPacket.next(thumbPacket);
            }
            lastPacket = videoPacket;
        }


        switch (mDraft.getMode()) {
            case STATUS_MODE_OUTSHARE:
            case STATUS_MODE_WRITE:
                HttpClientStatusesUpdatePacket updatePacket = new HttpClientStatusesUpdatePacket();
                updatePacket.mTag = mDraft;
                updatePacket.mAttachments = mAttachments;
                updatePacket.mAddress = mDraft.getFeatureName();
                updatePacket.mLat = mDraft.getLat();
                updatePacket.mLong = mDraft.getLon();
                updatePacket.mText = mDraft.getContent();
                updatePacket.mUploadIDs = hadUploadAttachments;
                updatePacket.mGroupID = mDraft.getGroupID();

                if (cbPrivate.isChecked() && isContentHasAt()) {
                    updatePacket.mPrivate = true;
                    mDraft.setPrivate(true);
                }
                //如果存在上传包，就要执行链式调用关系
                if (lastPacket != null) {
                    lastPacket.next(updatePacket);
                } else {
                    updatePacket.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(updatePacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        if (packet.mStatus != null) {
                            //如果发送成功，那么需要修改本地文件名
                            saveDraftVideoIfFail(packet, packet.mAttachments);
                            for (int i = 0; i < packet.mAttachments.size(); i++) {
                                StatusAttachment attachment = packet.mAttachments.get(i);
                                // The local file is renamed to the server ID: "/v/abc.mp4" with
                                // service ID "s1" becomes "/v/s1.mp4", and the attachment is
                                // pointed at the new path.
                                String orgPath = attachment.getMediaUrl();
                                CharSequence orgName = orgPath.subSequence(orgPath.lastIndexOf("/") + 1,
                                        orgPath.lastIndexOf("."));
                                String newPath = orgPath.replace(orgName,
                                        attachment.getServiceID());
                                File orgFile = new File(orgPath);
                                orgFile.renameTo(new File(newPath));
                                attachment.setMediaUrl(newPath);
                            }
                            doWithSendSuccess((Draft) packet.mTag, packet.mStatus, false, false);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        // On failure the IDs of uploads that did finish are kept on the
                        // attachments, so a resend from the draft box skips them.
                        saveDraftVideoIfFail(packet, packet.mAttachments);
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket commentPacket = new HttpClientUpdateCommentPacket();
                commentPacket.mTag = mDraft;
                commentPacket.mAttachments = mAttachments;
                commentPacket.mText = mDraft.getContent();
                commentPacket.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId())) {
                    commentPacket.mCommentID = mDraft.getCommentId();
                }
                if (!Utils.isEmptyString(mDraft.getStatusId())) {
                    commentPacket.mStatusID = mDraft.getStatusId();
                }
                commentPacket.mUploadIDs = hadUploadAttachments;
                if (lastPacket != null) {
                    lastPacket.next(commentPacket);
                } else {
                    commentPacket.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(commentPacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            doWithSendSuccess((Draft) packet.mTag, packet.mComment, packet.mFoward, true);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveDraftVideoIfFail(packet, packet.mAttachments);
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_TRANSPOND:
                // No request is made for a repost here; initLayout hides the camera and video
                // buttons in that mode.
                break;
        }
    }

    /**
     * 发送图片/语音/文件
     *
     * @param fileType
     */
    private void sendFileStatus(final String fileType) {
        // Uploads each image (or other file) without a service ID as one chained multipart packet,
        // reading the thumbnail path, and collects already uploaded service IDs for the final
        // packet.
        HttpClientMultipartUploadPacket lastPacket = null;
        if (Utils.isEmptyString(mDraft.getContent())) {
            if (fileType.equals("image/jpeg")) {
                mDraft.setContent(STATUS_SHARE_PHOTO_DEFAULT_TEXT);
            } else {
                mDraft.setContent(STATUS_SHARE_VOICE_DEFAULT_TEXT);
            }
        }
        ArrayList<String> hadUploadAttachments = new ArrayList<String>();
        for (int i = 0; i < mAttachments.size(); i++) {
            StatusAttachment attachment = mAttachments.get(i);
            if (Utils.isEmptyString(attachment.getServiceID())) {
                HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
                fileParameter.fileType = fileType;
                // The thumbnail path is what gets uploaded; for a shared image it is the copy made
                // in initDatas.
                fileParameter.path = mAttachments.get(i).getMediaThumbUrl();
                HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(fileParameter, mParamDomainName);
                if (lastPacket != null) {
                    lastPacket.next(uploadPacket);
                }
                lastPacket = uploadPacket;
            } else {
                hadUploadAttachments.add(attachment.getServiceID());
            }
        }
        switch (mDraft.getMode()) {
            case STATUS_MODE_OUTSHARE:
            case STATUS_MODE_WRITE:
                HttpClientStatusesUpdatePacket updatePacket = new HttpClientStatusesUpdatePacket();
                updatePacket.mTag = mDraft;
                updatePacket.mAttachments = mAttachments;
                updatePacket.mAddress = mDraft.getFeatureName();
                updatePacket.mLat = mDraft.getLat();
                updatePacket.mLong = mDraft.getLon();
                updatePacket.mText = mDraft.getContent();
                updatePacket.mUploadIDs = hadUploadAttachments;
                updatePacket.mGroupID = mDraft.getGroupID();

                if (cbPrivate.isChecked() && isContentHasAt()) {
                    updatePacket.mPrivate = true;
                    mDraft.setPrivate(true);
                }

                if (lastPacket != null) {
                    lastPacket.next(updatePacket);
                } else {
                    updatePacket.createFileIds();
                }

                mGjHttpEngineManager.putHttpEngine(updatePacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientStatusesUpdatePacket packet) {
                        if (packet.mStatus != null) {
                            // Sent images are cached against the returned URLs, pairing the i-th
                            // local attachment with the i-th picture of the response.
                            if (fileType.equals("image/jpeg")) {//缓存已发送的图片
                                for (int i = 0; i < mAttachments.size(); i++) {
                                    Picture picture = packet.mStatus.pictures.get(i);
                                    ImageUtils.saveCacheFile(mAttachments.get(i).getMediaThumbUrl(),
                                            picture.original_pic, picture.bmiddle_pic, picture.thumbnail_pic);
                                }
                            }
                            doWithSendSuccess((Draft) packet.mTag, packet.mStatus, false, false);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientStatusesUpdatePacket packet, AbsException exception) {
                        // Records the service IDs of uploads that completed, so a resend can skip
                        // them.
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_REPLY:
                HttpClientUpdateCommentPacket commentPacket = new HttpClientUpdateCommentPacket();
                commentPacket.mTag = mDraft;
                commentPacket.mText = mDraft.getContent();
                commentPacket.mFoward = cbCheckBox.isChecked();
                if (!Utils.isEmptyString(mDraft.getCommentId())) {
                    commentPacket.mCommentID = mDraft.getCommentId();
                }
                if (!Utils.isEmptyString(mDraft.getStatusId())) {
                    commentPacket.mStatusID = mDraft.getStatusId();
                }
                commentPacket.mUploadIDs = hadUploadAttachments;
                if (lastPacket != null) {
                    lastPacket.next(commentPacket);
                } else {
                    commentPacket.createFileIds();
                }
                mGjHttpEngineManager.putHttpEngine(commentPacket.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
                        if (packet.mComment != null) {
                            if (fileType.equals("image/jpeg")) {
                                for (int i = 0; i < mAttachments.size(); i++) {
                                    Picture picture = packet.mComment.pictures.get(i);
                                    ImageUtils.saveCacheFile(mAttachments.get(i).getMediaThumbUrl(),
                                            picture.original_pic, picture.bmiddle_pic, picture.thumbnail_pic);
                                }
                            }
                            doWithSendSuccess((Draft) packet.mTag, packet.mComment, packet.mFoward, true);

                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException exception) {
                        saveDraftFileIfFail(packet, packet.mAttachments);
                        StatusNewActivity.saveWhensendFail((Draft) packet.mTag, exception);
                    }
                });
                break;
            case STATUS_MODE_TRANSPOND:
                break;
        }
    }

    /**
     * 手动发送草稿视频文件的修正
     *
     * @param packet
     */
    public static void saveDraftVideoIfFail(HttpClientPacket packet, ArrayList<StatusAttachment> attachments) {
        // Walks the chain from its head up to the final packet and copies each uploaded ID onto
        // the matching attachment. A JPEG packet is a thumbnail, matched by thumbnail path; its ID
        // goes into ID and the following packet's ID, the video, into service ID. Other packets
        // are matched by media URL. The walk stops at the first packet without an ID or without a
        // matching attachment.
        GJHttpBasePacket basePacket = packet.getHeadPacket();
        while (basePacket != packet) {
            HttpClientMultipartUploadPacket upatePacket = (HttpClientMultipartUploadPacket) basePacket;
            // Packets run in order, so once one has no ID none after it has one either.
            if (Utils.isEmptyString(upatePacket.mID)) {
                //一旦中断，则后面的ID为空，故没有必要继续执行
                break;
            }
            if (upatePacket.mFileParameter.fileType.equals("image/jpeg")) {
                StatusAttachment attachment = null;
                for (StatusAttachment at : attachments) {
                    if (at.getMediaThumbUrl().equals(upatePacket.mFileParameter.path)) {
                        attachment = at;
                        break;
                    }
                }

                if (attachment != null) {
                    attachment.setID(upatePacket.mID);
                    // The thumbnail and its video are handled as a pair, so the walk advances one
                    // extra packet here.
                    basePacket = basePacket.getNextBasePacket();
                    upatePacket = (HttpClientMultipartUploadPacket) basePacket;
                    if (!Utils.isEmptyString(upatePacket.mID)) {
                        //上传服务器视频文件
                        attachment.setServiceID(upatePacket.mID);
                    } else {
                        //视频文件没有上传
                        break;
                    }
                } else {
                    break;
                }
            } else {
                StatusAttachment attachment = null;
                for (StatusAttachment at : attachments) {
                    if (at.getMediaUrl().equals(upatePacket.mFileParameter.path)) {
                        attachment = at;
                        break;
                    }
                }
                if (attachment == null) {
                    break;
                }
                attachment.setServiceID(upatePacket.mID);
            }
            basePacket = basePacket.getNextBasePacket();
        }
    }

    /**
     * 手动发送草稿文件文件的修正
     *
     * @param packet
     */
    public static void saveDraftFileIfFail(HttpClientPacket packet, ArrayList<StatusAttachment> attachments) {
        // Same walk for a chain of single-file uploads: each packet's ID becomes the service ID of
        // the attachment whose media URL equals the uploaded path. With several equal paths the
        // last one in the list wins, since the search does not break.
        GJHttpBasePacket basePacket = packet.getHeadPacket();
        while (basePacket != packet) {
            HttpClientMultipartUploadPacket upatePacket = (HttpClientMultipartUploadPacket) basePacket;
            if (Utils.isEmptyString(upatePacket.mID)) {
                //一旦中断，则后面的ID为空，故没有必要继续执行
                break;
            }
            StatusAttachment attachment = null;
            if (attachments != null) {
                for (StatusAttachment at : attachments) {
                    if (at.getMediaUrl().equals(upatePacket.mFileParameter.path)) {
                        attachment = at;
                    }
                }
            }
            if (attachment == null) {
                break;
            }
            attachment.setServiceID(upatePacket.mID);
            basePacket = basePacket.getNextBasePacket();
        }
    }

    /**
     * The message depends on the mode, and modes not listed keep the post wording; the
     * notification carries an empty Intent.
     */
    public static void showSendingStatusNotification(Context context, int mode) {
        String msg = "微博发送中...";
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = "微博发送中...";
                break;
            case STATUS_MODE_REPLY:
                msg = "回复发送中...";
                break;
            case STATUS_MODE_TRANSPOND:
                msg = "微博发送中...";
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, new Intent(), R.drawable.notif_push_icon,
                msg, false);
    }

    /**
     * Same mode-to-message mapping as the sending notification, shown with true instead of false.
     */
    public static void showStatusSuccessNotification(Context context, int mode) {
        String msg = "微博发送成功";
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = "微博发送成功";
                break;
            case STATUS_MODE_REPLY:
                msg = "回复发送成功";
                break;
            case STATUS_MODE_TRANSPOND:
                msg = "微博发送成功";
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, new Intent(),
                R.drawable.notif_push_icon,
                msg, true);
    }

    /**
     * The failure notification opens the draft box through its Intent.
     */
    public static void showStatusFailNotification(Context context, int mode) {
        String msg = "微博发送失败，已存入草稿箱";
        switch (mode) {
            case STATUS_MODE_WRITE:
                msg = "微博发送失败，已存入草稿箱";
                break;
            case STATUS_MODE_REPLY:
                msg = "回复发送失败，已存入草稿箱";
                break;
            case STATUS_MODE_TRANSPOND:
                msg = "微博发送失败，已存入草稿箱";
                break;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtils.showNotification(nm, context, new Intent(MelvenixApplication.getContext(),
                StatusDraftActivity.class), R.drawable.notif_push_icon, msg, false);
    }


    /**
     * 对于发送的消息进行保存
     *
     * @param draft
     */
    public static void doWithSendSuccess(Draft draft, Object o, boolean hasForward, boolean hasComment) {
        // A draft from the draft box (id > 0) is removed from it once sent, and the next queued
        // draft may be resent.
        if (draft.getId() > 0) {
            StatusDraftHelper helper = new StatusDraftHelper();
            helper.delete(draft);
            StatusUtil.canNextDraftResend = true;
        }
        // For a post or repost, the provisional row made by draft2Status is replaced by the server
        // status, marked as sent, in the group or company table and then in the public timeline,
        // using the row IDs stored on the draft.
        if (o instanceof Status) {
            Status status = (Status) o;
            status.sendStatus = Status.SEND_STATUS_SENT_OK;
            if (!VerifyTools.isEmpty(draft.getGroupID())) {//更新圈子表
                GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                        MelvenixApplication.getContext(), draft.getGroupID());
                groupDataHelper.updateStatusById(draft.currentGroupStatusId, status);
            } else {//更新工作圈表
                StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, draft.getNetwork());
                companyStatusDataHelper.updateStatusById(draft.currentCompanyStatusId, status);
            }
            StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, draft.getNetwork());
            statusDataHelper.updateStatusById(draft.currentStatusId, status);
        }
        showStatusSuccessNotification(MelvenixApplication.getContext(), draft.getMode());
        // A reply notifies listeners with the comment turned into a Status, keyed by the status id
        // when sent from the timeline footer and by the comment id otherwise, and tagged as
        // comment or comment-and-forward.
        if (draft.getMode() == StatusNewActivity.STATUS_MODE_REPLY && o instanceof Comment) {
            String transStatusId;
            if (draft.isFromTimelineFooter()) {
                transStatusId = draft.getStatusId();
            } else {
                transStatusId = draft.getCommentId();
            }
            Status status = Comment.comment2Status((Comment) o);
            EventBusHelper.post(new SendCommentStatusEvent(status, transStatusId, hasForward ? SendCommentStatusEvent.SEND_TYPE_COMMENT_RELAY : SendCommentStatusEvent.SEND_TYPE_COMMENT));
        } else if (draft.getMode() == StatusNewActivity.STATUS_MODE_TRANSPOND) {
            int type = SendCommentStatusEvent.SEND_TYPE_RELAY;//转发
            if (hasComment) {
                type = SendCommentStatusEvent.SEND_TYPE_RELAY_COMMENT;//转发和评论
            }
            EventBusHelper.post(new SendCommentStatusEvent((Status) o, draft.getStatusId(), type));
        }
        // Success events and the broadcast go out for every mode, after the storage updates above.
        EventBusHelper.post(new StatusSendSuccessEvent());
        Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
        intent.putExtra(STATUS_DRAG_KEY, draft);
        intent.putExtra(STATUS_SENDRESULT_KEY, true);
        MelvenixApplication.getContext().sendBroadcast(intent);
        EventBusHelper.post(new Draft.DraftCountChangeEvent(draft));
    }

    /**
     * 发送失败存入草稿箱
     *
     * @param draft
     */
    public static void saveWhensendFail(final Draft draft, AbsException exception) {
        // Two specific server error codes drop the post: its provisional rows are deleted on a
        // background task and a toast shows the code's message, and no draft is kept. Any other
        // failure marks the rows as failed and saves the draft.
        final int code = ExceptionUtil.getWeiboExceptionCode(exception);
        if (code == ExceptionCodeMessage.CODE_400_01 || code == ExceptionCodeMessage.CODE_400_02) {
            //对这两类错误，发送失败后删除这条微博的本地缓存数据
            KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                @Override
                public void success(Object data) {
                    NotificationUtils.cancelStatusNotification();
                    //提示错误信息
                    ToastUtils.showMessage(MelvenixApplication.getContext(), ExceptionCodeMessage.getCodeMsg(code));
                }

                @Override
                public void run(Object data) throws AbsException {
                    //删除本地微博缓存数据
                    if (draft.getMode() != StatusNewActivity.STATUS_MODE_REPLY) {
                        if (!VerifyTools.isEmpty(draft.getGroupID())) {//更新圈子表
                            GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                                    MelvenixApplication.getContext(), draft.getGroupID());
                            groupDataHelper.deleteById(draft.currentGroupStatusId);
                        } else {//更新工作圈表
                            StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, draft.getNetwork());
                            companyStatusDataHelper.deleteById(draft.currentCompanyStatusId);
                        }
                        StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, draft.getNetwork());
                        statusDataHelper.deleteById(draft.currentStatusId);
                        Status.removeFromCache(draft.currentStatusId);
                    }
                }

                @Override
                public void fail(Object data, AbsException e) {

                }
            });
        } else {
            // The location is cleared before the draft is stored, as saveLocalDB also does.
            draft.setLat(-1);
            draft.setLon(-1);
            draft.setFeatureName("");
            if (!VerifyTools.isEmpty(draft.getGroupID())) {//更新圈子表
                GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                        MelvenixApplication.getContext(), draft.getGroupID());
                groupDataHelper.updateSendStatusById(draft.currentGroupStatusId, Status.SEND_STATUS_SENT_FAILED);
            } else {//更新工作圈表
                StatusDataHelper companyDataHelper = new StatusDataHelper(MelvenixApplication.getContext(),
                        StatusCategory.companyTimeline, draft.getNetwork());
                companyDataHelper.updateSendStatusById(draft.currentCompanyStatusId, Status.SEND_STATUS_SENT_FAILED);
            }
            StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, draft.getNetwork());
            statusDataHelper.updateSendStatusById(draft.currentStatusId, Status.SEND_STATUS_SENT_FAILED);

            // A draft-box draft is inserted again only if it is no longer there, and the next
            // queued draft may be resent; a new draft is always inserted.
            if (draft.getId() > 0) {
                StatusDraftHelper helper = new StatusDraftHelper();
                if (!helper.isExist(String.valueOf(draft.getId()))) {//草稿箱未存在该草稿
                    helper.bulkInsert(draft);
                }
                StatusUtil.canNextDraftResend = true;// 设置下一条可重发
            } else {
                StatusDraftHelper helper = new StatusDraftHelper();
                helper.bulkInsert(draft);
            }
            EventBusHelper.post(new Draft.DraftCountChangeEvent(null));
            EventBusHelper.post(new StatusSendFailedEvent(1));
            Intent intent = new Intent(STATUS_SEND_RESULT_ACTION);
            intent.putExtra(STATUS_DRAG_KEY, draft);
            intent.putExtra(STATUS_SENDRESULT_KEY, false);
            MelvenixApplication.getContext().sendBroadcast(intent);
            showStatusFailNotification(MelvenixApplication.getContext(), draft.getMode());
        }
    }

    private void sendStatusMessage() {
        // Over-length text only shows a hint; the count is recomputed here instead of trusting the
        // button state.
        String numLeft = getNumLeftStr();
        if (Integer.parseInt(numLeft) < 0) {
            // 微博字数过长提示框
            ToastUtils.showMessage(this, getString(R.string.status_fulltext_hint));
        } else {
            // Non-private items are shown in the timeline right away; this must come before
            // sending, because it stores on mDraft the row IDs that the result handlers update or
            // delete.
            if (!cbPrivate.isChecked()) {
                draft2Status(); //非私信内容立刻展示至首页
            }
            showSendingStatusNotification(getApplicationContext(), mDraft.getMode());
            // The attachment type picks the path: images as JPEG, video through the
            // thumbnail-and-video chain, anything else as a generic binary upload, and no
            // attachments as text.
            if (mAttachments.size() > 0) {
                AttachmentType type = mAttachmentAdapter.getAttachmentType();
                if (type == AttachmentType.IMAGE) {
                    sendFileStatus("image/jpeg");
                } else if (type == AttachmentType.VIDEO) {
                    sendVideoStatus();
                } else {
                    sendFileStatus("application/octet-stream");
                }
            } else {
                sendTextStatus();
            }
            // The screen returns the draft with result 2 and closes without waiting; the outcome
            // arrives later through notifications, events and broadcasts.
            Intent intent = new Intent();
            intent.putExtra(STATUS_DRAG_KEY, mDraft);
            intent.putExtra(STATUS_SENDRESULT_KEY, 2);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 草稿转消息，插到数据表，且添加到列表头部
     */
    private void draft2Status() {
        // Builds a provisional Status marked as sending from the draft and inserts it into the
        // group or company table and the public timeline, storing the new row IDs on mDraft.
        // Replies return here without a row.
        if (mDraft.getMode() == STATUS_MODE_REPLY) {
            return;
        }
        Status currentStatus = new Status();
        currentStatus.source = "Android";
        currentStatus.sendStatus = Status.SEND_STATUS_SENGING;

        currentStatus.groupId = mDraft.getGroupID();
        currentStatus.groupName = mDraft.getGroupName();

        currentStatus.createdAt = new Date(mDraft.getCreateAt());
        currentStatus.updateAt = currentStatus.createdAt;

        currentStatus.user = UserPrefs.getUser();
        currentStatus.text = mDraft.getContent();

        currentStatus.featureName = mDraft.getFeatureName();
        currentStatus.latitude = mDraft.getLat();
        currentStatus.longitude = mDraft.getLon();
        currentStatus.id = mDraft.currentStatusId;
        currentStatus.groupStatusId = mDraft.currentGroupStatusId;

        // 图片地址
        List<StatusAttachment> photoList = mDraft.getPhotoAttachments();
        if (photoList != null && photoList.size() > 0) {
            for (StatusAttachment image : photoList) {
                Picture item = new Picture();
                item.thumbnail_pic = "file://" + image.getMediaThumbUrl();
                item.original_pic = image.getMediaUrl();
                item.contentType = "image/*";
                item.picDegree = image.getRotateDegree();
                currentStatus.pictures.add(item);
            }
        }

        // 视频地址
        List<StatusAttachment> videoList = mDraft.getVideoAttachments();
        if (videoList != null && videoList.size() > 0) {
            // A video adds both an attachment entry and a picture for its thumbnail, and counts as
            // one attachment.
            for (StatusAttachment statusAttachment : videoList) {
                Attachment attach = new Attachment();
                attach.setFileName(statusAttachment.getMediaUrl());
                attach.setThumbUrl("file://" + statusAttachment.getMediaThumbUrl());
                attach.setFileSize(statusAttachment.getSize());
                currentStatus.attachment.add(attach);
                Picture pic = new Picture();
                pic.thumbnail_pic = "file://" + statusAttachment.getMediaThumbUrl();
                pic.original_pic = statusAttachment.getMediaUrl();
                pic.contentType = "image/*";
                currentStatus.pictures.add(pic);
                currentStatus.thumbnail_pic = "file://" + statusAttachment.getMediaThumbUrl();
                currentStatus.attachmentCount = 1;
            }
        }
        switch (mDraft.getMode()) {
            case STATUS_MODE_TRANSPOND:
                if (mDraft.status != null) {
                    // The original's own nested repost is cleared, so the provisional repost nests
                    // one level only.
                    mDraft.status.retweeted_status = null;
                    currentStatus.retweeted_status = mDraft.status;

                }
                break;
        }
        // An attachment post without text gets the same default text the send methods would use.
        if (mAttachments.size() > 0 && Utils.isEmptyString(currentStatus.text)) {
            AttachmentType type = mAttachmentAdapter.getAttachmentType();
            if (type == AttachmentType.IMAGE) {
                currentStatus.text = STATUS_SHARE_PHOTO_DEFAULT_TEXT;
            } else if (type == AttachmentType.VIDEO) {
                currentStatus.text = STATUS_SHARE_VIDEO_DEFAULT_TEXT;
            }
        }
        if (!VerifyTools.isEmpty(mDraft.getGroupID())) {//插入到圈子数据表
            GroupStatusDataHelper groupDataHelper = new GroupStatusDataHelper(
                    MelvenixApplication.getContext(), mDraft.getGroupID());
            currentStatus.groupStatusId = groupDataHelper.insertStatusToGetId(currentStatus);
            mDraft.currentGroupStatusId = currentStatus.groupStatusId;
        } else {//插入到工作圈数据表
            StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, mDraft.getNetwork());
            currentStatus.companyStatusId = companyStatusDataHelper.insertStatusToGetId(currentStatus);
            mDraft.currentCompanyStatusId = currentStatus.companyStatusId;
        }

        StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, mDraft.getNetwork());
        currentStatus.id = statusDataHelper.insertStatusToGetId(currentStatus);
        mDraft.currentStatusId = currentStatus.id;
        Status.addToCache(currentStatus);
    }

    /**
     * 草稿内容是否有变化
     *
     * @return
     */
    private boolean dragHasChange() {
        // 草稿箱中的草稿未变动时退出不提示
        if ((mComeFromDraftList || !checkEmpty())
                && !mDraft.toJson().equals(mOrgDraftJsonString)) {
            // Reached when the draft came from the draft box or holds something, and its JSON
            // differs from the onCreate snapshot; an unchanged draft-box draft closes without a
            // prompt.
            return true;
        }
        return false;
    }

    /**
     * 检测输入赚内容，图片或者视频是否为空
     *
     * @return
     */
    private boolean checkEmpty() {
        // Empty means no text, no location (both coordinates negative, as the -1 marker is) and no
        // photo or video list entries.
        if (Utils.isEmptyString(mDraft.getContent())
                && (mDraft.getLat() < 0 && mDraft.getLon() < 0)
                && (mDraft.getPhotoAttachments() == null || mDraft.getPhotoAttachments().size() == 0)
                && (mDraft.getVideoAttachments() == null || mDraft.getVideoAttachments().size() == 0)) {
            return true;
        }
        return false;
    }

    /***
     * 更新视频草稿内容
     */
    private void updateDragVideoPath() {
        // The draft gets its own copy, so later changes to mAttachments do not reach it until this
        // runs again.
        ArrayList<StatusAttachment> newlist = new ArrayList<StatusAttachment>();
        newlist.addAll(mAttachments);
        mDraft.setVideoAttachments(newlist);
    }

    private void updateDragContent() {
        mDraft.setContent(etWgContent.getText().toString());
    }

    private void updatePrivateStatus() {
        // Private only makes sense with an addressee, so removing the last '@' unticks the box
        // through a simulated tap.
        if (!isContentHasAt() && cbPrivate.isChecked()) {
            cbPrivate.performClick();
        }
    }

    private boolean isContentHasAt() {
        // Any '@' anywhere in the text counts as an addressee.
        return -1 != etWgContent.getText().toString().indexOf('@');
    }

    /***
     * 更新图片草稿内容
     */
    private void updateDragImagePath() {
        // Same copy as updateDragVideoPath but stored as the draft's photo list.
        ArrayList<StatusAttachment> newlist = new ArrayList<StatusAttachment>();
        for (StatusAttachment attachment : mAttachments) {
            newlist.add(attachment);
        }
        mDraft.setPhotoAttachments(newlist);
    }

    /**
     * 如果是普通拍摄，处理拍摄后的照片
     *
     * @param picPath
     */
    private void onActivityPhotoTakenResult(final String picPath) {
        // An empty path shows a failure toast; otherwise the photo is added on a background task
        // that reads its rotation, and the grid and send button are refreshed in onSuccess.
        if (VerifyTools.isEmpty(picPath)) {
            ToastUtils.showMessage(R.string.image_processing_failed, Toast.LENGTH_LONG);
        } else {
            KdTaskManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(new GJBaseTaskPacket<Object>(null) {
                        @Override
                        public void onSuccess(int Id, Object data) {
                            mAttachmentAdapter.notifyDataSetChanged();
                            setControlStatus();
                        }

                        @Override
                        public void onFail(int Id, Object data, AbsException exception) {
                            ToastUtils.showMessage(R.string.image_processing_failed, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void doTask(Object data, Context context) throws AbsException {
                            // The rotation is kept on the attachment and passed to the timeline
                            // entry as picDegree by draft2Status.
                            int angle = ImageUtils.readPictureDegree(picPath);
                            StatusAttachment iurl = new StatusAttachment(picPath);
                            iurl.setRotateDegree(angle);
                            mAttachments.add(iurl);
                            updateDragImagePath();
                        }
                    }, getApplicationContext());
        }
    }

    /**
     * 处理录制后的视频
     *
     * @param videoPath
     */
    private void onActivityVideoResult(String videoPath, final String videoSize, final String videoTime) {
        // Builds the video attachment on a background task; both onSuccess and onFail copy
        // mAttachments into the draft and refresh the controls.
        KdTaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(new GJBaseTaskPacket<String>(videoPath) {

                    @Override
                    public void onSuccess(int Id, String videoPath) {
                        mAttachmentAdapter.notifyDataSetChanged();
                        updateDragVideoPath();
                        setControlStatus();
                    }

                    @Override
                    public void onFail(int Id, String videoPath, AbsException exception) {
                        ToastUtils.showMessage(R.string.video_processing_failed, Toast.LENGTH_LONG);
                        updateDragVideoPath();
                        setControlStatus();
                    }

                    @Override
                    public void doTask(String videoPath, Context context) throws AbsException {
                        StatusAttachment attachment = new StatusAttachment();
                        attachment.setType(AttachmentType.VIDEO);
                        attachment.setMediaUrl(videoPath);
                        attachment.setSize(new File(videoPath).length());
                        attachment.setMediaSize(videoSize);
                        attachment.setMediaTime(videoTime);
                        Bitmap thumb = ImageUtils.createVideoThumbnail(attachment.getMediaUrl(), MediaStore.Images.Thumbnails.MINI_KIND);
                        // The thumbnail is saved next to the video with the extension swapped:
                        // "/v/clip.mp4" gets "/v/clip.jpg".
                        String videoAttachedPatch = videoPath.replace(".mp4", ".jpg");
                        attachment.setMediaThumbUrl(videoAttachedPatch);
                        boolean status = ImageUtils.saveImageBitmap(
                                NetworkUtils.isWifiNetConnect(getApplicationContext()), thumb, 0, videoAttachedPatch);
                        // If the thumbnail cannot be saved, both files are deleted and the
                        // exception sends control to onFail, so no attachment is added.
                        if (!status) {//缩略图保存失败
                            new File(videoPath).delete();
                            new File(videoAttachedPatch).delete();
                            thumb.recycle();
                            throw new AbsException("save photo fail!");
                        }
                        mAttachments.add(attachment);
                        thumb.recycle();
                    }
                }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on per request code; the home menu's back-cancel code closes the
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_FILTERPHOTO:
                    Serializable serializable = data.getSerializableExtra("sl");
                    if (serializable != null) {
                        ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) serializable;
                        int modp = data.getIntExtra("mdp", -1);
                        // The list is replaced only when the filter reports a modified index (mdp
                        // >= 0) or the count changed, for example after a removal in the filter
                        // screen.
                        if (modp >= 0 || mAttachments.size() != modfyArrayList.size()) {
                            mAttachments.clear();
                            mAttachments.addAll(modfyArrayList);
                            mAttachmentAdapter.notifyDataSetChanged();
                            updateDragImagePath();
                            setControlStatus();
                        }
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_MULTIIMGS: {
                    // An image list replaces the attachments; without one the chooser returned a
                    // video instead, so the images are cleared and the video is processed.
                    Serializable chooseObject = data.getSerializableExtra("intent_result_img_key");
                    if (chooseObject != null) {
                        ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) chooseObject;
                        mAttachments.clear();
                        mAttachments.addAll(modfyArrayList);
                        mAttachmentAdapter.notifyDataSetChanged();
                        updateDragImagePath();
                        setControlStatus();
                    } else {
                        //清空之前的附件
                        mAttachments.clear();
                        String orgUrl = data.getStringExtra("intent_the_path_of_video");
                        String videoSize = data.getStringExtra("intent_the_size_of_video");
                        String videoTime = data.getStringExtra("intent_the_time_of_video");
                        onActivityVideoResult(orgUrl, videoSize, videoTime);
                    }
                }
                break;
                case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
                    // The video screen can return a still photo, which replaces the attachments,
                    // or a recording, which goes through onActivityVideoResult.
                    String picturePathFromVideo = data.getStringExtra("intent_the_path_of_photo");
                    if (!VerifyTools.isEmpty(picturePathFromVideo)) {
                        //清空之前的附件
                        mAttachments.clear();
                        onActivityPhotoTakenResult(picturePathFromVideo);
                    } else {
                        String videoPath = data.getStringExtra("intent_the_path_of_video");
                        String videoSize = data.getStringExtra("intent_the_size_of_video");
                        String videoTime = data.getStringExtra("intent_the_time_of_video");
                        onActivityVideoResult(videoPath, videoSize, videoTime);
                    }
                    break;
                //添加联系人回调信息
                case ACTIVITY_REQUEST_CODE_ATPERSONS: {
                    List<User> ps = (List<User>) data.getSerializableExtra("result");
                    if (ps != null && ps.size() > 0) {
                        // Each chosen user becomes "@name ", so two users a and b give "@a @b ".
                        StringBuffer atString = new StringBuffer();
                        for (User u : ps) {
                            atString.append("@").append(u.screenName).append(" ");
                        }
                        String result = atString.toString();
                        String input = etWgContent.getText().toString();
                        if (!Utils.isEmptyString(input)) {
                            if (etWgContent.getSelectionEnd() > 0) {
                                // If '@' was just typed, the leading '@' of the result is dropped:
                                // "hi @" with the cursor at 4 becomes "hi @a @b " instead of "hi
                                // @@a @b ".
                                if ('@' == input.charAt(etWgContent.getSelectionEnd() - 1)) {
                                    result = atString.substring(1, atString.length());
                                }
                            }
                            // The names are inserted at the cursor, and the cursor is placed right
                            // after them.
                            String posAt = input.substring(0, etWgContent.getSelectionEnd());
                            String afterAt = input.substring(etWgContent.getSelectionEnd(), input.length());
                            setStatusContent(posAt + result + afterAt, (posAt + result).length());
                        } else {
                            // Into an empty editor the result is written with one more trailing
                            // space.
                            result = atString.append(" ").toString();
                            setStatusContent(result, result.length());
                        }
                        tvNum.setText(getNumLeftStr());
                    }
                }
                break;
                case ACTIVITY_REQUEST_CODE_TOPIC: {
                    String input = etWgContent.getText().toString();
                    // A trailing space separates the topic from what follows.
                    String topic = data.getStringExtra("topic") + " ";
                    if (!Utils.isEmptyString(input)) {
                        if (etWgContent.getSelectionEnd() > 0) {
                            // When '#' was just typed before the cursor, the topic's first
                            // character is dropped before insertion at the cursor.
                            if ('#' == input.charAt(etWgContent.getSelectionEnd() - 1)) {
                                topic = topic.substring(1, topic.length());
                            }
                        }
                        String posAt = input.substring(0, etWgContent.getSelectionEnd());
                        String afterAt = input.substring(etWgContent.getSelectionEnd(), input.length());
                        setStatusContent(posAt + topic + afterAt, (posAt + topic).length());
                    } else {
                        setStatusContent(topic, topic.length());
                    }
                    tvNum.setText(getNumLeftStr());
                }
                break;
                case ACTIVITY_REQUEST_CODE_LOCATION: {
                    // The location editor either clears the location or returns a new address with
                    // coordinates; a result with neither leaves the draft unchanged.
                    boolean isDelLocation = data.getBooleanExtra("delete", false);
                    if (isDelLocation) {
                        mDraft.setFeatureName("");
                        mDraft.setLat(-1);
                        mDraft.setLon(-1);
                        updateLocationView(0);
                    } else {
                        String newAddress = data.getStringExtra("address");
                        if (!Utils.isEmptyString(newAddress)) {
                            mDraft.setLat(data.getDoubleExtra("mLat", -1));
                            mDraft.setLon(data.getDoubleExtra("mLon", -1));
                            mDraft.setFeatureName(newAddress);
                            updateLocationView(2);
                        }
                    }
                }
                break;
                case ACTIVITY_REQUEST_CODE_SHARETARGET: {
                    // An empty group id means the company circle was chosen; the draft's group id
                    // and name are set either way.
                    String groupId = data.getStringExtra("groupid");
                    String groupName = data.getStringExtra("groupname");
                    String groupIconUrl = data.getStringExtra("groupIcon");
                    mDraft.setGroupID(groupId);
                    mDraft.setGroupName(groupName);

                    if (!VerifyTools.isEmpty(groupId)) {//选择的是圈子
                        tvShareTarget.setText(mDraft.getGroupName());
                        ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(groupIconUrl), ivGroupIcon,
                                R.drawable.default_company, true, 12);
                    } else {//选择的是工作圈
                        tvShareTarget.setText(getResources().getString(R.string.share_target_company));
                        ivGroupIcon.setImageResource(R.drawable.app_btn_company_hall_normal);
                    }
                }
                break;
                default:
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {//用户取消或者错误发生,暂不做处理
            switch (requestCode) {
                default:
                    break;
            }
        } else if (resultCode == HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL) {//直接结束
            // The home menu's back-cancel result closes this screen too.
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the cancel button.
        closingOperate();
    }

    /**
     * <p>
     * Title: closingOperate
     * <p>
     * <p/>
     * <p>
     * Description:输入框退出前的操作
     * </p>
     **/
    private void closingOperate() {
        // Back or cancel first hides the emoji panel; only a second press goes on to close.
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            DeviceTool.hideInputManager(StatusNewActivity.this);
            // The save prompt appears only without a domain extra and when dragHasChange reports
            // an edit; otherwise the screen closes at once.
            if (mParamDomainName == null && dragHasChange()) {
                List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
                // 底部标题
                footers.add(new DialogBottomItem(R.string.btn_cancel));
                // 弹出对话框
                if (mDialogBottom == null) {
                    mDialogBottom = new DialogBottom(this, footers);
                }
                List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
                items.add(new DialogBottomItem(R.string.status_new_save_draft));
                items.add(new DialogBottomItem(R.string.status_new_donot_save));
                // Items and listener are set on every prompt, so the reused dialog always acts on
                // the current state.
                mDialogBottom.setDialogItemsAndListener(items, new DialogBottom.DialogBottomItemListener() {

                    @Override
                    public void onItemClick(DialogBottomItem item) {
                        switch (item.stringId) {
                            // 取消对话框
                            case R.string.btn_cancel:
                                mDialogBottom.dismiss();
                                break;
                            case R.string.status_new_donot_save:
                                finish();
                                break;
                            case R.string.status_new_save_draft:
                                // 保存到草稿箱
                                saveLocalDB();
                                EventBusHelper.postOnlyTo(new Draft.DraftCountChangeEvent(null));
                                // 提示已保存至草稿箱
                                ToastUtils.showMessage(getString(R.string.status_new_save), Toast.LENGTH_LONG);
                                Intent intent = new Intent();// 通知主界面不装载草稿
                                intent.putExtra(STATUS_DRAG_KEY, mDraft);
                                intent.putExtra(STATUS_SENDRESULT_KEY, 1);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                        }
                    }
                });
            } else {
                finish();
            }
        }
    }

    /**
     * 保存至本地草稿箱
     */
    private void saveLocalDB() {
        // 草稿箱 定位信息和时间记录重置
        mDraft.setLat(-1.0d);
        mDraft.setLon(-1.0d);
        mDraft.setFeatureName("");
        mDraft.setCreateAt(System.currentTimeMillis());
        if (cbPrivate.isChecked()) {
            mDraft.setPrivate(true);
        }
        StatusDraftHelper draftHelper = new StatusDraftHelper();
        // A draft with an id is updated in place; a new one (id -1) is marked STATUS_DRAFT_UPDATE
        // and inserted.
        if (mDraft.getId() != -1) {
            draftHelper.update(mDraft);
        } else {
            mDraft.setType(STATUS_DRAFT_UPDATE);
            List<Draft> list = new ArrayList<Draft>(1);
            list.add(mDraft);
            draftHelper.bulkInsert(list);
        }
    }


    /**
     * Receives Baidu fixes: success stores the coordinates and asks getAddress for a name; failure
     * returns to the no-location state with a toast.
     */
    BaiduLocation.Callback cb = new BaiduLocation.Callback() {

        @Override
        public void locationSuccess(BDLocation location) {
            mDraft.setLat(location.getLatitude());
            mDraft.setLon(location.getLongitude());
            // The progress row stays up until getAddress calls updateLocationView with 0 or 2.
            getAddress(location.getLatitude(),location.getLongitude());
        }

        /**
         * 定位失败信息
         */
        @Override
        public void locationFail(int errCode, String message) {
            updateLocationView(0);
            ToastUtils.showMessage(getString(R.string.location_fail), Toast.LENGTH_SHORT);
        }
    };

    /**
     * 地理逆编码
     * @param mlat
     * @param mLon
     */

    public  void getAddress(double mlat ,double mLon){
        LatLonPoint lonPoint = new LatLonPoint(mlat, mLon);
        // Looks up within a 10 radius of the point, with the coordinates given as the AMap
        // coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(lonPoint, 10, GeocodeSearch.AMAP);
        geoSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == 0 && result!=null&&result.getRegeocodeAddress()!=null
                        &&result.getRegeocodeAddress().getFormatAddress()!=null) {
                    String format = result.getRegeocodeAddress().getFormatAddress();
                    String towerShip = result.getRegeocodeAddress().getTownship();
                    String location = "";
                    // The place name is the part of the formatted address after the township:
                    // "CityTownRoad 5" with township "Town" gives "Road 5". If either value is
                    // empty the whole formatted address is used; if the township is not found, the
                    // name stays "".
                    if (!TextUtils.isEmpty(format)&&!TextUtils.isEmpty(towerShip)) {
                        int start=format.indexOf(towerShip);
                        if (-1!=start) {
                            location=format.substring(start+towerShip.length());
                        }
                    }else{
                        location=format;
                    }
                    mDraft.setFeatureName(location);
                    updateLocationView(2);
                }else{
                    // Any failed lookup drops the fix completely, including the coordinates from
                    // the Baidu callback, and asks the user to check the network.
                    mDraft.setFeatureName("");
                    mDraft.setLat(-1);
                    mDraft.setLon(-1);
                    updateLocationView(0);
                    ToastUtils.showMessage("请检查网络连接是否正确?", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // The listener is set again on every call, so only the latest lookup's handler is in place
        // when results arrive.
        geoSearch.getFromLocationAsyn(query);
    }


}
