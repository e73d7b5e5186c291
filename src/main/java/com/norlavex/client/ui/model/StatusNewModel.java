/*
 * Holds the state behind the status compose screen, all built around one Draft. initDatas must run
 * first: it builds the Draft from the Intent, creates the location and geocoding clients, and
 * reports the starting text to the presenter. A location fix and getAddress then fill in
 * coordinates and a place name asynchronously, and report back through updateLocation.
 * draft2Status turns the draft into a Status stored in local timeline tables and the cache.
 * saveOriginalDraft records a JSON snapshot that isDraftChanged compares against, and saveDraft
 * writes the draft to the draft store.
 */
package com.norlavex.client.ui.model;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.location.BaiduLocation;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.ui.adapter.AttachmentAdapter;
import com.norlavex.client.ui.presenter.IStatusNewPresenter;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatusNewModel {


    /**
     * 状态写入类型，表示直接写入 值为0
     */
    public static final int STATUS_MODE_WRITE = 0;

    /**
     * 状态写入类型，表示回复了消息 值为1
     */
    public static final int STATUS_MODE_REPLY = 1;

    /**
     * 状态写入类型，表示转发了消息 值为2
     */
    public static final int STATUS_MODE_TRANSPOND = 2;

    /**
     * 状态写入类型，表示是分享进来的消息 值为3
     */
    public static final int STATUS_MODE_OUTSHARE = 3;

    /**
     * 分享默认内容，表示分享的是图片
     */
    public static final String STATUS_SHARE_PHOTO_DEFAULT_TEXT = "分享图片";

    /**
     * 分享默认内容，表示分享的是视频
     */
    public static final String STATUS_SHARE_VIDEO_DEFAULT_TEXT = "分享视频";

    /**
     * 分享默认内容，表示分享的是语音
     */
    public static final String STATUS_SHARE_VOICE_DEFAULT_TEXT = "分享语音";

    /**
     * 分享默认内容，表示分享的是文件
     */
    public static final String STATUS_SHARE_FILE_DEFAULT_TEXT = "分享文件";

    /**
     * 分享默认内容，表示分享的是位置
     */
    public static final String STATUS_SHARE_LOCATION_DEFAULT_TEXT = "分享位置";

    /**
     * 草稿类型：正常
     */
    public static final int STATUS_DRAFT_NORMAL = 0;

    /**
     * 草稿类型：更新
     */
    public static final int STATUS_DRAFT_UPDATE = 1;

    /**
     * 草稿类型：已发送
     */
    public static final int STATUS_DRAFT_SENDED = 2;

    /**
     * 状态发送成功的系统消息 动作名
     */
    public static final String STATUS_SEND_RESULT_ACTION = "com.melvenix.status.sendresult";

    /**
     * domain
     */
    public static final String STATUS_DOMAIN_KEY = "domain";

    /**
     * status mode, one of STATUS_MODE_WRITE, STATUS_MODE_REPLY, STATUS_MODE_TRANSPOND, STATUS_MODE_OUTSHARE
     */
    public static final String STATUS_MODE_KEY = "mode";

    /**
     * content, may be null
     */
    public static final String STATUS_CONTENT_KEY = "content";

    /**
     * 编辑输入草稿Bundle类型
     */
    public static final String STATUS_DRAG_KEY = "drag";

    /**
     * 回复信息id
     */
    public static final String STATUS_STATUSID_KEY = "statusid";

    /**
     * 回复信息作者昵称
     */
    public static final String STATUS_PERSONNAME_KEY = "name";

    /**
     * 回复评论id
     */
    public static final String STATUS_COMMENTID_KEY = "commentid";

    /**
     * 地理位置纬度
     */
    public static final String STATUS_LAT_KEY = "lat";

    /**
     * 地理位置经度
     */
    public static final String STATUS_LON_KEY = "lon";

    /**
     * 地理位置名称
     */
    public static final String STATUS_FEATURENAME_KEY = "feature";

    /**
     * 来自个人信息"@"按钮
     */
    public static final String STATUS_PERSON_INFO_AT = "status_person_info_at";

    public static final String STATUS_USER_NAME = "username";

    /**
     * 发送结果
     */
    public static final String STATUS_SENDRESULT_KEY = "result";

    /**
     * 来自群微博分享时所属的群ID
     */
    public static final String STATUS_SHARE_TARGET_KEY = "shareTarget";

    /**
     * 来自群微博分享时所属的群logo
     */
    public static final String STATUS_SHARE_TARGET_LOGO_KEY = "groupIcon";

    /**
     * 原消息的字符串
     */
    public static final String STATUS_ORIGINCONTENT_KEY = "originContent";

    /**
     * 回复群或公共微博时，指定该评论是否私信
     */
    public static final String STATUS_PRIVATE = "private";

    /**
     * 微博正文最大长度
     */
    public static final int STATUS_MAX_LENGTH = 1000;

    /**
     * 群ID
     */
    public static final String STATUS_GROUPID_KEY = "groupid";

    /**
     * 关注的话题内容
     */
    public static final String STATUS_FOCUS_TOPIC = "topic";

    /**
     * 群名
     */
    public static final String STATUS_GROUPNAME_KEY = "groupname";

    public static final String STATUS_COMEFROMSIGN_KEY = "cfs";

    /**
     * 是否来自首页底部
     */
    public static final String STATUS_IS_FROM_FOOTER_KEY = "is_from_timeline_footer";

    /**
     * Stays null until saveOriginalDraft runs, and equals(null) is false, so before that any
     * non-empty draft counts as changed.
     */
    private String mOrgDraftJsonString; // 用来比较是否更改

    private boolean mHasLocal = false;

    /**
     * True when the Intent carried a Draft; isDraftChanged then skips its emptiness shortcut.
     */
    private boolean mComeFromdraftList = false;

    private boolean focusTopic = false;

    private boolean isFromHomeOperation = false;

    private String paramDomainName;

    private String screenName;

    private boolean isFromPersonInfoAt;

    /**
     * Read from the "intent_write_style" extra; it is null when that extra is absent.
     */
    private StatusWriteType type = null;

    private IStatusNewPresenter iStatusNewPresenter;

    /**
     * Callers fill this list through getAttachments. Here only its size is checked, to decide
     * whether draft2Status adds default text.
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();

    private Draft draft;

    private BaiduLocation baiduLocation;

    private BaiduLocation.Callback bdluCallback;

    private GeocodeSearch geoSearch;

    /**
     * The location and geocoding clients are created later, in initDatas.
     */
    public StatusNewModel(IStatusNewPresenter iStatusNewPresenter) {
        this.iStatusNewPresenter = iStatusNewPresenter;
    }

    public void initDatas(Intent intent) {
        // The callback stores the fix on the draft before reverse geocoding; a failed address
        // lookup clears it again. It reads draft when it fires, and draft is only assigned further
        // down in this method.
        bdluCallback = new BaiduLocation.Callback() {
            @Override
            public void locationSuccess(BDLocation bdLocation) {
                draft.setLat(bdLocation.getLatitude());
                draft.setLon(bdLocation.getLongitude());
                getAddress(bdLocation.getLatitude(), bdLocation.getLongitude());
            }

            @Override
            public void locationFail(int code, String errorMessage) {
                // Reports status 0 with the draft's current feature name, which is null for a
                // fresh draft with no feature extra.
                iStatusNewPresenter.updateLocation(0, draft.getFeatureName());
                ToastUtils.showMessage(MelvenixApplication.getContext().getString(R.string.location_fail), Toast.LENGTH_SHORT);
            }
        };
        // One geocoder is kept for the model; getAddress sets a new listener on it for each
        // lookup.
        baiduLocation = new BaiduLocation(MelvenixApplication.getContext(), bdluCallback);
        geoSearch = new GeocodeSearch(MelvenixApplication.getContext());
        paramDomainName = intent.getStringExtra(STATUS_DOMAIN_KEY);
        draft = (Draft) intent.getSerializableExtra(STATUS_DRAG_KEY);
        focusTopic = intent.getBooleanExtra(STATUS_FOCUS_TOPIC, false);
        screenName = intent.getStringExtra(STATUS_USER_NAME);
        isFromPersonInfoAt = intent.getBooleanExtra(STATUS_PERSON_INFO_AT, false);
        isFromHomeOperation = intent.getBooleanExtra("intent_is_from_operation", false);
        type = (StatusWriteType) intent.getSerializableExtra("intent_write_style");
        // A new draft gets id -1, meaning not yet stored. saveDraft relies on this to choose
        // insert over update.
        if (draft == null) {
            draft = new Draft();
            draft.setId(-1);
            draft.setCreateAt(System.currentTimeMillis());
            // MIME types are matched by prefix, so "text/plain" matches "text". Image shares
            // become one photo attachment. Other types leave the draft without content.
            if (intent.getAction() != null && Intent.ACTION_SEND.equals(intent.getAction())) {
                // Check if it's text to be shared
                if (intent.getType() != null &&
                        (intent.getType().startsWith("text") || intent.getType().startsWith("plain") ||
                                intent.getType().startsWith("message"))) {
                    draft.setContent(getTextExtra(intent));
                } else if (intent.getType() != null && intent.getType().startsWith("image")) {
                    Uri uri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        String local_img_path = ImageUtils.getPath(MelvenixApplication.getContext(), uri.toString());
                        // Stores a copy of the image, passing whether Wi-Fi is connected. A null
                        // path means nothing is attached and the mode is left unchanged.
                        String path = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(MelvenixApplication.getContext()),
                                local_img_path);
                        if (path != null) {
                            ArrayList<StatusAttachment> photoList = new ArrayList<StatusAttachment>(1);
                            StatusAttachment photo = new StatusAttachment(local_img_path);
                            photo.setMediaThumbUrl(path);
                            photoList.add(photo);
                            draft.setPhotoAttachments(photoList);
                            draft.setMode(STATUS_MODE_OUTSHARE);
                        }
                    }
                }
            } else if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
                // 短信联系人
                draft.setContent(getTextExtra(intent));
            } else {
                // A coordinate of -1 means no location. checkEmpty treats any negative value as
                // absent.
                draft.setMode(intent.getIntExtra(STATUS_MODE_KEY, STATUS_MODE_WRITE));
                draft.setLat(intent.getDoubleExtra(STATUS_LAT_KEY, -1));
                draft.setLon(intent.getDoubleExtra(STATUS_LON_KEY, -1));
                draft.setFeatureName(intent.getStringExtra(STATUS_FEATURENAME_KEY));
                draft.setNetwork(HttpManager.getInstance().getNetwork());
                draft.setGroupID(intent.getStringExtra(STATUS_GROUPID_KEY));
                draft.setGroupName(intent.getStringExtra(STATUS_GROUPNAME_KEY));
                draft.setShareTarget(intent.getStringExtra(STATUS_SHARE_TARGET_KEY));
                draft.setShareTargetLogo(intent.getStringExtra(STATUS_SHARE_TARGET_LOGO_KEY));
                draft.setContent(intent.getStringExtra(STATUS_CONTENT_KEY));
                draft.setCommentId(intent.getStringExtra(STATUS_COMMENTID_KEY));
                draft.setStatusId(intent.getStringExtra(STATUS_STATUSID_KEY));
                draft.setIsFromTimelineFooter((intent.getBooleanExtra(STATUS_IS_FROM_FOOTER_KEY, false)));
                draft.setUpdateCommentPersonName(intent.getStringExtra(STATUS_PERSONNAME_KEY));

                draft.setReplyLogo(intent.getStringExtra(STATUS_REPLY_LOGO));
                draft.setReplyName(intent.getStringExtra(STATUS_REPLY_NAME));
                draft.setReplyContent(intent.getStringExtra(STATUS_REPLY_CONTENT));
            }
        } else {
            mComeFromdraftList = true;
            // Points the shared HttpManager at the network the draft was written under, so later
            // requests go to that network.
            HttpManager.getInstance().setNetWork(draft.getNetwork());

        }
        String orgContent = "";
        if (isFromPersonInfoAt) {
            // For example, screenName "li" gives "@li ". This replaces the draft content as the
            // starting text.
            orgContent = "@" + screenName + " ";
        }
        iStatusNewPresenter.initDatasCompleted(VerifyTools.isEmpty(orgContent) ? draft.getContent() : orgContent, draft.getGroupID());
    }

    /**
     * Replies return at once and store nothing. Every other mode builds a Status marked as
     * sending, inserts it locally and caches it, and keeps the returned row ids on the draft.
     */
    public void draft2Status(AttachmentAdapter adapter) {
        if (draft.getMode() == STATUS_MODE_REPLY) {
            return;
        }

        Status status = new Status();
        status.source = "Android";
        status.sendStatus = Status.SEND_STATUS_SENGING;
        status.groupId = draft.getGroupID();
        status.groupName = draft.getGroupName();

        status.createdAt = new Date(draft.getCreateAt());
        status.updateAt = status.createdAt;
        status.user = UserPrefs.getUser();
        status.text = draft.getContent();
        status.featureName = draft.getFeatureName();
        status.latitude = draft.getLat();
        status.longitude = draft.getLon();
        // Ids kept on the draft by an earlier call are copied onto this Status before the inserts
        // below.
        status.id = draft.currentStatusId;
        status.groupStatusId = draft.currentGroupStatusId;

        List<StatusAttachment> images = draft.getPhotoAttachments();
        if (images != null && images.size() > 0) {
            for (StatusAttachment image : images) {
                Picture pItem = new Picture();
                pItem.thumbnail_pic = "file://" + image.getMediaThumbUrl();
                pItem.original_pic = image.getMediaUrl();
                pItem.contentType = "image/*";
                pItem.picDegree = image.getRotateDegree();
                status.pictures.add(pItem);
            }

        }
        List<StatusAttachment> videos = draft.getVideoAttachments();
        if (videos != null && videos.size() > 0) {
            // Each video adds an attachment and a preview picture. thumbnail_pic is overwritten on
            // each pass, so with several videos the last one wins and attachmentCount stays 1.
            for (StatusAttachment video : videos) {
                Attachment attach = new Attachment();
                attach.setFileName(video.getMediaUrl());
                attach.setThumbUrl("file://" + video.getMediaThumbUrl());
                attach.setFileSize(video.getSize());
                status.attachment.add(attach);

                Picture pItem = new Picture();
                pItem.thumbnail_pic = "file://" + video.getMediaThumbUrl();
                pItem.original_pic = video.getMediaUrl();
                pItem.contentType = "image/*";
                status.pictures.add(pItem);

                status.thumbnail_pic = "file://" + video.getMediaThumbUrl();
                status.attachmentCount = 1;
            }
        }

        // 转发状态的status内容已经获取到，可以直接入库
        switch (draft.getMode()) {
            case STATUS_MODE_TRANSPOND:
                if (draft.status != null) {
                    // Clearing the forwarded status's own retweet keeps nesting to one level.
                    draft.status.retweeted_status = null;
                    status.retweeted_status = draft.status;
                }
                break;
        }
        // The default text depends on the adapter's attachment type. Types other than image and
        // video leave the text empty.
        if (mAttachments.size() > 0 && Utils.isEmptyString(status.text)) {
            StatusAttachment.AttachmentType type = adapter.getAttachmentType();
            if (type == StatusAttachment.AttachmentType.IMAGE) {
                status.text = STATUS_SHARE_PHOTO_DEFAULT_TEXT;
            } else if (type == StatusAttachment.AttachmentType.VIDEO) {
                status.text = STATUS_SHARE_VIDEO_DEFAULT_TEXT;
            }
        }
        // A group id decides whether the first insert goes to that group's table or to the company
        // timeline. The public timeline insert below always runs as well.
        if (!VerifyTools.isEmpty(draft.getGroupID())) {
            GroupStatusDataHelper groupStatusDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), draft.getGroupID());
            status.groupStatusId = groupStatusDataHelper.insertStatusToGetId(status);
            draft.currentGroupStatusId = status.groupStatusId;
        } else {
            StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(),
                    StatusCategory.companyTimeline, draft.getNetwork());
            status.companyStatusId = companyStatusDataHelper.insertStatusToGetId(status);
            draft.currentCompanyStatusId = status.companyStatusId;
        }

        StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, draft.getNetwork());
        status.id = statusDataHelper.insertStatusToGetId(status);
        draft.currentStatusId = status.id;
        // Added to the in-memory cache after the last id is assigned, so the cached copy carries
        // the public timeline id.
        Status.addToCache(status);

    }

    /**
     * Asks for a reverse geocode of the point with radius 10 in the AMAP coordinate system. The
     * answer arrives later through the listener set here.
     */
    private void getAddress(double mlat, double mLon) {
        LatLonPoint latLonPoint = new LatLonPoint(mlat, mLon);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
        geoSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only rCode 0 with a formatted address counts as success. Anything else clears the
                // location from the draft and reports status 0.
                if (rCode == 0 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    String full = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    String town = regeocodeResult.getRegeocodeAddress().getTownship();
                    String address = "";
                    // Keeps only the part of the address after the township. For full "Prov City
                    // TownX Road 1" and town "TownX", the result is " Road 1". If the town is not
                    // found inside the full address, the result stays "". If either string is
                    // empty, the full address is used.
                    if (!TextUtils.isEmpty(full) && !TextUtils.isEmpty(town)) {
                        int postion = full.indexOf(town);
                        if (-1 != postion) {
                            address = full.substring(postion + town.length());
                        }
                    } else {
                        address = full;
                    }
                    draft.setFeatureName(address);
                    // Status 2 signals a resolved place name to the presenter.
                    iStatusNewPresenter.updateLocation(2, draft.getFeatureName());

                } else {
                    draft.setFeatureName("");
                    draft.setLat(-1);
                    draft.setLon(-1);
                    iStatusNewPresenter.updateLocation(0, draft.getFeatureName());
                    ToastUtils.showMessage("请检查网络连接是否正确?", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        geoSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * Call this once the screen is filled in, so that later edits show up in isDraftChanged.
     */
    public void saveOriginalDraft() {
        mOrgDraftJsonString = draft.toJson();
    }

    /**
     * Strips any location and stamps the current time before storing, so a saved draft never keeps
     * coordinates. Id -1 means a first save: the draft is marked STATUS_DRAFT_UPDATE and inserted.
     * Any other id updates the stored row. The returned Intent carries the draft and result 1.
     */
    public Intent saveDraft() {
        draft.setLat(-1);
        draft.setLon(-1);
        draft.setFeatureName("");
        draft.setCreateAt(System.currentTimeMillis());

        StatusDraftHelper dataHelper = new StatusDraftHelper();

        if (draft.getId() != -1) {
            dataHelper.update(draft);
        } else {
            draft.setType(STATUS_DRAFT_UPDATE);
            List<Draft> drafts = new ArrayList<>(1);
            drafts.add(draft);
            dataHelper.bulkInsert(drafts);
        }
        Intent intent = new Intent();
        intent.putExtra(STATUS_DRAG_KEY, draft);
        intent.putExtra(STATUS_SENDRESULT_KEY, 1);
        return intent;
    }

    /**
     * A new draft that is still empty counts as unchanged even if its JSON differs from the
     * snapshot. Drafts from the draft list are always compared by JSON.
     */
    public boolean isDraftChanged() {
        if (!mComeFromdraftList) {
            if (checkEmpty())
                return false;
        }
        return !draft.toJson().equals(mOrgDraftJsonString);
    }

    private boolean checkEmpty() {
        // Empty means no text, negative latitude and longitude, and no photo or video attachments.
        // A null list counts the same as an empty one.
        return Utils.isEmptyString(draft.getContent()) && draft.getLat() < 0
                && draft.getLon() < 0 && (draft.getPhotoAttachments() == null || draft.getPhotoAttachments().size() == 0)
                && (draft.getVideoAttachments() == null || draft.getVideoAttachments().size() == 0);
    }

    private static String getTextExtra(Intent intent) {
        // toString turns any CharSequence into a plain String. The result is null when there are
        // no extras or no text.
        Object text = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_TEXT) : null;
        return text != null ? text.toString() : null;
    }

    public boolean isTranspond() {
        return draft.getMode() == STATUS_MODE_TRANSPOND;
    }

    public boolean isFromHome() {
        return isFromHomeOperation;
    }

    public boolean isFocusTopic() {
        return focusTopic;
    }

    public Draft getDraft() {
        return draft;
    }

    public StatusWriteType getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect draft2Status.
     */
    public ArrayList<StatusAttachment> getAttachments() {
        return mAttachments;
    }


    public BaiduLocation getBaiduLocation() {
        return baiduLocation;
    }

    public String getParamDomainName() {
        return paramDomainName;
    }

    public boolean hasLocal() {
        return mHasLocal;
    }

    public void setFromHome(boolean isFromHomeOperation) {
        this.isFromHomeOperation = isFromHomeOperation;
    }

    public void setHasLocal(boolean hasLocal) {
        mHasLocal = hasLocal;
    }


    /**
     * Reply extras that initDatas reads only when building a new draft from individual extras.
     */
    public static final String STATUS_REPLY_LOGO = "replyLogo";
    public static final String STATUS_REPLY_NAME = "replyName";
    public static final String STATUS_REPLY_CONTENT = "replyContent";

}
