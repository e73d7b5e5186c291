/*
 * Presenter for the new-status compose screen: it holds the view and a model, loads a draft, lays
 * the screen out from it, and turns user actions and returned Intent results into draft changes
 * and view calls. init must run first, because every later method reads the draft and attachment
 * list that the model fills. The model's attachment list is the shared working state: picker,
 * camera and filter results replace or extend it, then copy it into the draft's photo or video
 * list, and the send button state is recomputed from the draft. Photo and video processing is
 * queued on the task manager, and the callbacks refresh the adapter. Text length is weighted, with
 * each link counting as 10.
 */
package com.norlavex.client.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.location.BaiduLocation;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.ui.adapter.AttachmentAdapter;
import com.norlavex.client.ui.iview.IStatusNewView;
import com.norlavex.client.ui.model.StatusNewModel;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusNewPresenterImpl implements IStatusNewPresenter {
    private IStatusNewView iStatusNewView;
    /**
     * Built with this presenter as its IStatusNewPresenter; it owns the draft, the attachment list
     * and the location client used below.
     */
    private StatusNewModel statusNewModel;

    public StatusNewPresenterImpl(IStatusNewView view) {
        this.iStatusNewView = view;
        statusNewModel = new StatusNewModel(this);
    }

    /**
     * checkLogin only asks the view to show an error and does not stop the rest; initDatas must
     * precede callLayout, which reads the draft it fills.
     */
    public void init(Intent intent) {
        //登录 状态检查
        checkLogin();
        //初始数据
        initDatas(intent);

        //设置界面
        callLayout();
        writeStyleRooter();
    }

    private void initDatas(Intent intent) {
        statusNewModel.initDatas(intent);
    }

    /**
     * Picks the share target and the starting text, copies the draft's saved attachments into the
     * model list, and sends everything to the view. saveOriginalDraft runs last, after the
     * attachments have been merged in.
     */
    private void callLayout() {
        boolean isCompany = false;
        String shareTarget = "";
        String shareTargetLogo = "";
        String content = "";
        Draft draft = statusNewModel.getDraft();
        // A company-wide post is one with no group ID whose network equals the current runtime
        // network; anything else shows the draft's own target name and logo.
        if (VerifyTools.isEmpty(draft.getGroupID()) && draft.getNetwork().equals(RuntimeConfig.getNetwork())) {
            isCompany = true;
            shareTarget = MelvenixApplication.getContext().getString(
                    R.string.share_target_company);
        } else {
            shareTarget = draft.getShareTarget();
            shareTargetLogo = draft.getShareTargetLogo();
        }
        if (!Utils.isEmptyString(draft.getContent())) {
            content = draft.getContent();
        }
        // In focus-topic mode the placeholder string replaces any draft text.
        if (statusNewModel.isFocusTopic()) {
            content = MelvenixApplication.getContext().getString(R.string.status_new_input_topic);
        }
        ArrayList<StatusAttachment> photosAttachments = draft.getPhotoAttachments();
        ArrayList<StatusAttachment> videoAttachments = draft.getVideoAttachments();
        // Photos take precedence: videos are copied only when the draft has no photos, so the list
        // holds one kind. Items are appended to whatever the model list already contains.
        if (photosAttachments != null && photosAttachments.size() > 0) {
            ArrayList<StatusAttachment> attachments = statusNewModel.getAttachments();
            for (int i = 0; i < photosAttachments.size(); i++) {
                attachments.add(photosAttachments.get(i));
            }
        } else if (videoAttachments != null && videoAttachments.size() > 0) {
            ArrayList<StatusAttachment> attachments = statusNewModel.getAttachments();
            for (int i = 0; i < videoAttachments.size(); i++) {
                attachments.add(videoAttachments.get(i));
            }
        }

        // The remaining count is computed from the text actually shown, so in focus-topic mode it
        // reflects the placeholder.
        int leftCount = contentLeftLength(content);
        iStatusNewView.layoutCompleted(isCompany, statusNewModel.isFocusTopic(), statusNewModel.getAttachments(),
                draft.getMode(), draft.getGroupID(), shareTarget, shareTargetLogo, content,
                draft.getUpdateCommentPersonName(), draft.getFeatureName(), leftCount, draft.getReplyLogo(), draft.getReplyName(), draft.getReplyContent());
        statusNewModel.saveOriginalDraft();
    }


    private void writeStyleRooter() {
        iStatusNewView.writeStyleResponse(statusNewModel.isFromHome(), statusNewModel.getType(), statusNewModel.getDraft().getGroupID());
    }

    /**
     * Both the token and its secret must contain text; if either is missing, the view gets a token
     * error carrying the model's domain name parameter.
     */
    private void checkLogin() {
        final String token = UserPrefs.getToken();
        final String tokenSecret = UserPrefs.getTokenSecret();
        if (!StringUtils.hasText(token) || !StringUtils.hasText(tokenSecret)) {
            iStatusNewView.showTokenError(true, statusNewModel.getParamDomainName());
        }
    }

    /**
     * A negative result means the text is over STATUS_MAX_LENGTH; sendStatus refuses to send in
     * that case. Blank or null text returns the full limit without counting.
     */
    public int contentLeftLength(@Nullable String content) {
        int i;
        if (StringUtils.isBlank(content)) {
            i = StatusNewModel.STATUS_MAX_LENGTH;
        } else {
            i = StatusNewModel.STATUS_MAX_LENGTH - shortLink(content);
        }
        return i;
    }

    /**
     * Reacts only to the character just before the cursor: '@' opens the person picker, and '#'
     * may open the topic picker.
     */
    public void adjustText(String result, int selectionEnd) {
        if (!VerifyTools.isEmpty(result)) {
            if (selectionEnd - 1 >= 0 && '@' == result.charAt(selectionEnd - 1)) {
                startAtPerson();
            }
            if (selectionEnd - 1 >= 0 && '#' == result.charAt(selectionEnd - 1)) {

                // An odd number of '#' means a topic is being opened
                int times = 0;
                // Counts every '#' in the whole text, not just up to the cursor. For "a #b# #"
                // with the cursor at the end there are three, so the count is odd and the topic
                // picker opens; for "#b#" it is two and nothing happens.
                int index = result.indexOf('#');
                while (-1 < index) {
                    times++;
                    // Each pass cuts the text after the '#' just found; when that '#' is the final
                    // character there is nothing left to search, so the loop ends.
                    if (index < result.length() - 1) {
                        result = result.substring(index + 1);
                        index = result.indexOf('#');
                    } else {
                        index = -1;
                    }
                }
                if (1 == times % 2) {
                    startAddTopic();
                }
            }
        }
    }

    public void setFromHome(boolean fromHome) {
        statusNewModel.setFromHome(fromHome);
    }

    public void setHasLocal(boolean hasLocal) {
        statusNewModel.setHasLocal(hasLocal);
    }

    /**
     * With a stored location, the draft's coordinates and place name are shown. Otherwise locating
     * starts only if NetworkUtils.isNetConnectCMWAP returns true, and status 1 is sent only when
     * startLocation reports success; in any other case locating is stopped and the view gets no
     * location with zero coordinates.
     */
    public void checkLocation() {
        if (statusNewModel.hasLocal()) {
            Draft draft = statusNewModel.getDraft();
            iStatusNewView.locationStatus(true, true, draft.getLat(), draft.getLon(), draft.getFeatureName());
        } else {
            if (NetworkUtils.isNetConnectCMWAP(MelvenixApplication.getContext())) {
                if (statusNewModel.getBaiduLocation().startLocation()) {
                    iStatusNewView.updateLocation(1, statusNewModel.getDraft().getFeatureName());
                }
            } else {
                statusNewModel.getBaiduLocation().stopLocation();
                iStatusNewView.locationStatus(false, true, 0d, 0d, null);
            }
        }
    }

    /**
     * Stops an active location request and reports status 0; if none is running, nothing happens.
     */
    public void isLocating() {
        BaiduLocation baiduLocation = statusNewModel.getBaiduLocation();
        if (baiduLocation.isStarted()) {
            baiduLocation.stopLocation();
            iStatusNewView.updateLocation(0, statusNewModel.getDraft().getFeatureName());
        }
    }

    public void startAtPerson() {
        iStatusNewView.atPerson(statusNewModel.isTranspond(), statusNewModel.isFromHome(), statusNewModel.getDraft().getGroupID());
    }

    public void startAddTopic() {
        iStatusNewView.addTopic(statusNewModel.getDraft().getGroupID());
    }

    public void selectShareTarget() {
        Draft draft = statusNewModel.getDraft();
        iStatusNewView.shareTarget(draft.getGroupID(), draft.getGroupName());
    }

    /**
     * Without an SD card the view gets a null list and both flags false; otherwise it gets the
     * current attachments so the picker can start from them.
     */
    public void startPickMultiImage() {

        if (!Utils.chekSDCardExist()) {
            iStatusNewView.pickMultiImage(null, false, false);
        } else {
            iStatusNewView.pickMultiImage(statusNewModel.getAttachments(), statusNewModel.isFromHome(), true);
        }
    }

    /**
     * Below API level 10 (GINGERBREAD_MR1) the last flag is false unless only a picture is wanted;
     * a picture-only request always passes true.
     */
    public void startMakeVideo(boolean pictureOnly, boolean videoOnly) {
        if (!pictureOnly && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            iStatusNewView.recordVideo(pictureOnly, videoOnly, statusNewModel.isFromHome(), false);
        } else {
            iStatusNewView.recordVideo(pictureOnly, videoOnly, statusNewModel.isFromHome(), true);
        }
    }


    /**
     * An UNKNOWN-type item reopens the multi-image picker, a video plays its media URL, and an
     * image opens the filter screen at that position; any other type is ignored.
     */
    public void clickAttachment(AttachmentAdapter adapter,int position) {
        StatusAttachment attachment = (StatusAttachment) adapter.getItem(position);
        if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
            iStatusNewView.pickMultiImage(statusNewModel.getAttachments(), statusNewModel.isFromHome(), true);
        } else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
            iStatusNewView.playVideo(attachment.getMediaUrl());
        } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
            iStatusNewView.openImageFilter(statusNewModel.getAttachments(), position);
        }
    }

    /**
     * For a video list, the files of the first attachment (the video and its thumbnail) are
     * deleted from disk before the entry at position is removed. Removing from an image list
     * refreshes the draft's photo list; any other type refreshes the video list. The adapter and
     * the send state are updated afterwards.
     */
    public void deleteAttachment(AttachmentAdapter adapter, int position) {
        ArrayList<StatusAttachment> attachments = statusNewModel.getAttachments();

        if (adapter.getAttachmentType() == StatusAttachment.AttachmentType.VIDEO) {
            File videoFile = new File(attachments.get(0).getMediaUrl());
            File videoThumbnailFile = new File(
                    attachments.get(0).getMediaThumbUrl());
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
            if (videoThumbnailFile != null && videoThumbnailFile.exists()) {
                videoThumbnailFile.delete();
            }
        }

        if (adapter.getAttachmentType() == StatusAttachment.AttachmentType.IMAGE) {
            attachments.remove(position);
            updateDraftImagePath();
        } else {
            attachments.remove(position);
            updateDraftVideoPath();
        }
        adapter.notifyDataSetChanged();
        updateSendStatus(adapter);
    }


    /**
     * Tells the operation bar whether the draft is in repost mode and whether the adapter holds
     * video or images, then enables sending according to canSend.
     */
    public void updateSendStatus(AttachmentAdapter adapter) {
        iStatusNewView.updateOperationBarStatus(StatusNewModel.STATUS_MODE_TRANSPOND == statusNewModel.getDraft().getMode(), adapter.getAttachmentType() == StatusAttachment.AttachmentType.VIDEO, adapter.getAttachmentType() == StatusAttachment.AttachmentType.IMAGE);
        if (canSend()) {
            iStatusNewView.updateSendStatus(true);
        } else {
            iStatusNewView.updateSendStatus(false);
        }
    }

    public void updateDraftContent(String content) {
        statusNewModel.getDraft().setContent(content);
    }

    /**
     * Returns the Intent that the model builds for saving the draft.
     */
    public Intent saveDraft() {
        return statusNewModel.saveDraft();
    }

    /**
     * When the weighted length is over the limit, the view is told the send failed and gets a null
     * Intent. Otherwise the model moves the draft into a status using the adapter, and the send
     * path depends on the attachments: images go as image/jpeg, videos through sendVideoStatus as
     * video/mp4, any other type as application/octet-stream, and no attachments sends plain text.
     */
    public void sendStatus(AttachmentAdapter adapter) {
        Draft draft = statusNewModel.getDraft();
        int numLeft = contentLeftLength(draft.getContent());
        if (numLeft < 0) {
            iStatusNewView.sent(false, draft.getMode(), null);
        } else {
            statusNewModel.draft2Status(adapter);
            if (statusNewModel.getAttachments().size() > 0) {
                StatusAttachment.AttachmentType type = adapter.getAttachmentType();
                if (type == StatusAttachment.AttachmentType.IMAGE) {
                    StatusUtil.sendFileStatus(MelvenixApplication.getContext(), draft, "image/jpeg");
                } else if (type == StatusAttachment.AttachmentType.VIDEO) {
                    StatusUtil.sendVideoStatus(MelvenixApplication.getContext(), draft, "video/mp4");
                } else {
                    StatusUtil.sendFileStatus(MelvenixApplication.getContext(), draft, "application/octet-stream");
                }
            } else {
                StatusUtil.sendTextStatus(MelvenixApplication.getContext(), draft);
            }

            Intent intent = new Intent();
            // The sent draft travels back to the caller under the "drag" key.
            intent.putExtra("drag", draft);
            intent.putExtra("result", 2); // 回调结果是发表微博
            iStatusNewView.sent(true, draft.getMode(), intent);
        }
    }

    /**
     * The list under "sl" replaces the attachments only when an "mdp" index of 0 or more is
     * present or the list size changed. For example, with 3 attachments, 3 returned and no "mdp"
     * extra (so -1), nothing changes.
     */
    public void imageFilterResult(AttachmentAdapter adapter, Intent data) {
        Serializable filterObject = data.getSerializableExtra("sl");
        if (filterObject != null) {
            ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) filterObject;
            final int modp = data.getIntExtra("mdp", -1);
            if (modp >= 0
                    || statusNewModel.getAttachments().size() != modfyArrayList
                    .size()) {
                statusNewModel.getAttachments().clear();
                statusNewModel.getAttachments().addAll(modfyArrayList);
                adapter.notifyDataSetChanged();
                updateDraftImagePath();
                updateSendStatus(adapter);
            }
        }
    }

    /**
     * A returned image list under "intent_result_img_key" replaces the attachments. With no list,
     * the result is handled as a video: the attachments are cleared and rebuilt from the path,
     * size and time extras.
     */
    public void pickMultiImageResult(AttachmentAdapter adapter, Intent data) {
        Serializable chooseObject = data
                .getSerializableExtra("intent_result_img_key");
        if (chooseObject != null) {
            ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) chooseObject;
            statusNewModel.getAttachments().clear();
            statusNewModel.getAttachments().addAll(modfyArrayList);
            adapter.notifyDataSetChanged();
            updateDraftImagePath();
            updateSendStatus(adapter);
        } else {
            statusNewModel.getAttachments().clear();
            String orgUrl = data.getStringExtra("intent_the_path_of_video");
            String videoSize = data.getStringExtra("intent_the_size_of_video");
            String videoTime = data.getStringExtra("intent_the_time_of_video");
            onActivityVideoResult(adapter, orgUrl, videoSize, videoTime);
        }
    }

    /**
     * A non-empty photo path clears the attachments and adds that photo in the background;
     * otherwise the video extras are processed as in pickMultiImageResult.
     */
    public void recordVideoResult(AttachmentAdapter adapter, Intent data) {
        String picturePath = data.getStringExtra("intent_the_path_of_photo");
        if (!VerifyTools.isEmpty(picturePath)) {
            statusNewModel.getAttachments().clear();
            onActivityPhotoTakenResult(adapter, picturePath);
        } else {
            String orgUrl = data
                    .getStringExtra("intent_the_path_of_video");
            String videoSize = data
                    .getStringExtra("intent_the_size_of_video");
            String videoTime = data
                    .getStringExtra("intent_the_time_of_video");
            onActivityVideoResult(adapter, orgUrl, videoSize, videoTime);
        }
    }

    public void atPersonResult(String input, int end, Intent data) {
        List<User> users = (List<User>) data.getSerializableExtra("result");
        if (users != null && users.size() > 0) {
            StringBuffer atString = new StringBuffer();
            for (User u : users) {
                atString.append("@").append(u.screenName).append(" ");
            }

            String result = atString.toString();
            if (!Utils.isEmptyString(input)) {
                if (end > 0 && '@' == input.charAt(end - 1)) {
                    result = atString.substring(1, atString.length());
                }
                // end must lie between 0 and input.length(), or substring throws.
                String posAt = input.substring(0, end);
                String afterAt = input.substring(end, input.length());
                iStatusNewView.setStatusContent(posAt + result + afterAt, (posAt + result).length(), statusNewModel.getDraft().getGroupID());
            } else {
                String result1 = atString.append(" ").toString();
                iStatusNewView.setStatusContent(result1, result1.length(), statusNewModel.getDraft().getGroupID());
            }
        }
    }

    /**
     * Inserts the returned topic plus a space at the cursor. When '#' already precedes the cursor,
     * the topic's first character is dropped; for input "#", end 1 and a topic "#x#", the text
     * becomes "#x# " with the cursor at 4.
     */
    public void addTopicResult(String input, int end, Intent data) {
        String topic = data.getStringExtra("topic") + " ";
        if (!Utils.isEmptyString(input)) {
            if (end > 0 && '#' == input.charAt(end - 1)) {
                topic = topic.substring(1, topic.length());
            }
            String posAt = input.substring(0, end);
            String afterAt = input.substring(end, input.length());
            iStatusNewView.setStatusContent(posAt + topic + afterAt, (posAt + topic).length(), statusNewModel.getDraft().getGroupID());
        } else {
            iStatusNewView.setStatusContent(topic, topic.length(), statusNewModel.getDraft().getGroupID());
        }
    }

    /**
     * Deleting clears the place name, sets both coordinates to -1.0 and reports status 0. A
     * non-empty address stores the returned coordinates (-1.0 if they are missing) and reports
     * status 2. An empty address leaves the draft unchanged.
     */
    public void locationResult(Intent data) {
        Draft draft = statusNewModel.getDraft();
        boolean isDelLocation = data.getBooleanExtra("delete", false);
        if (isDelLocation) {
            draft.setFeatureName("");
            draft.setLat(-1.0);
            draft.setLon(-1.0);
            iStatusNewView.updateLocation(0, draft.getFeatureName());
        } else {
            String newAddress = data.getStringExtra("address");
            if (!Utils.isEmptyString(newAddress)) {
                draft.setLat(data.getDoubleExtra("mLat", -1.0));
                draft.setLon(data.getDoubleExtra("mLon", -1.0));
                draft.setFeatureName(newAddress);
                iStatusNewView.updateLocation(2, draft.getFeatureName());
            }
        }
    }

    /**
     * The group ID and name are written into the draft; the icon URL only goes to the view.
     */
    public void shareTargetResult(Intent data) {
        Draft draft = statusNewModel.getDraft();
        String groupId = data.getStringExtra("groupid");
        String groupName = data.getStringExtra("groupname");
        String groupIconUrl = data.getStringExtra("groupIcon");
        draft.setGroupID(groupId);
        draft.setGroupName(groupName);
        iStatusNewView.shareTargetRuturn(groupId, groupName, groupIconUrl);
    }

    /**
     * The view decides what to do on closing from whether the draft differs from its saved state.
     */
    public void close() {
        iStatusNewView.closed(statusNewModel.isDraftChanged(), statusNewModel.getParamDomainName());
    }

    /**
     * Copies into a new list so the draft does not share the model's list; later changes to the
     * attachments reach the draft only when this or updateDraftVideoPath runs again.
     */
    private void updateDraftImagePath() {
        ArrayList<StatusAttachment> newlist = new ArrayList<>();
        for (StatusAttachment attachment : statusNewModel.getAttachments()) {
            newlist.add(attachment);
        }
        statusNewModel.getDraft().setPhotoAttachments(newlist);
    }

    private void updateDraftVideoPath() {
        ArrayList<StatusAttachment> newlist = new ArrayList<>();
        newlist.addAll(statusNewModel.getAttachments());
        statusNewModel.getDraft().setVideoAttachments(newlist);
    }

    //发送状态
    private boolean canSend() {
        // Any one of these enables sending: non-empty text, text over the limit (sendStatus then
        // reports the failure), a non-empty photo or video list in the draft, or repost mode. The
        // attachment lists are read from the draft, so the updateDraft*Path copies must run before
        // this.
        return (!VerifyTools.isEmpty(statusNewModel.getDraft().getContent()) ||
                contentLeftLength(statusNewModel.getDraft().getContent()) < 0 ||
                (statusNewModel.getDraft().getPhotoAttachments() != null && statusNewModel.getDraft().getPhotoAttachments().size() > 0) ||
                (statusNewModel.getDraft().getVideoAttachments() != null && statusNewModel.getDraft().getVideoAttachments().size() > 0) ||
                (statusNewModel.getDraft().getMode() == StatusNewModel.STATUS_MODE_TRANSPOND));
    }

    // Each link counts as 10 characters
    private int shortLink(String text) {
        int i = 0;
        Pattern pattern = Pattern
                .compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            text = text.replace(matcher.group(1), "");
            i++;
        }
        return getCount(text) + i * 10;
    }

    private int getCount(String text) {
        int chNum = 0, charNumCount = 0;
        try {
            // chNum is the number of extra GBK bytes beyond one per character. For "a中", GBK gives
            // 3 bytes, so chNum is 1, charNum is 1 and the count is 2. If GBK is unsupported, both
            // stay 0 and the count is 0.
            chNum = String.valueOf(text).getBytes("GBK").length - text.length();
            int charNum = text.length() - chNum;
            charNumCount = (charNum > 0) ? charNum : charNumCount;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return chNum + charNumCount;
    }

    /**
     * An empty path only shows a failure toast. Otherwise a queued task reads the image's rotation
     * with readPictureDegree, stores it on a new attachment, adds that attachment to the model
     * list and copies the list into the draft; on success the adapter and the send state are
     * refreshed.
     */
    private void onActivityPhotoTakenResult(final AttachmentAdapter adapter, final String picPath) {
        if (VerifyTools.isEmpty(picPath)) {
            ToastUtils.showMessage(R.string.image_processing_failed, Toast.LENGTH_LONG);
        } else {
            KdTaskManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(new GJBaseTaskPacket<Object>(null) {

                        @Override
                        public void onSuccess(int Id, Object data) {
                            adapter.notifyDataSetChanged();
                            updateSendStatus(adapter);
                        }

                        @Override
                        public void onFail(int Id, Object data, AbsException exception) {
                            ToastUtils.showMessage(R.string.image_processing_failed, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void doTask(Object data, Context context)
                                throws AbsException {
                            int angle = ImageUtils.readPictureDegree(picPath);
                            StatusAttachment photoAttachment = new StatusAttachment(picPath);
                            photoAttachment.setRotateDegree(angle);
                            statusNewModel.getAttachments().add(photoAttachment);
                            updateDraftImagePath();
                        }
                    }, MelvenixApplication.getContext());
        }
    }

    /**
     * The packet is built with videoPath, and doTask makes a VIDEO attachment from the url it
     * receives, with file size, the given size and time strings, and a saved thumbnail. The
     * attachment is added only after the thumbnail is saved. Both callbacks copy the list into the
     * draft's video list and recompute the send state; onFail also shows a toast.
     */
    private void onActivityVideoResult(final AttachmentAdapter adapter, final String videoPath,
                                       final String videoSize, final String videoTime) {
        KdTaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(new GJBaseTaskPacket<String>(videoPath) {

                    @Override
                    public void onSuccess(int Id, String url) {
                        adapter.notifyDataSetChanged();
                        updateDraftVideoPath();
                        updateSendStatus(adapter);

                    }

                    @Override
                    public void onFail(int Id, String url, AbsException exception) {
                        ToastUtils.showMessage(R.string.video_processing_failed, Toast.LENGTH_LONG);
                        updateDraftVideoPath();
                        updateSendStatus(adapter);
                    }

                    @Override
                    public void doTask(String url, Context context)
                            throws AbsException {
                        final StatusAttachment attachment = new StatusAttachment();
                        attachment.setType(StatusAttachment.AttachmentType.VIDEO);
                        attachment.setMediaUrl(url);
                        attachment.setSize(new File(url).length());
                        attachment.setMediaSize(videoSize);
                        attachment.setMediaTime(videoTime);

                        Bitmap thumb = ImageUtils.createVideoThumbnail(
                                attachment.getMediaUrl(), MediaStore.Video.Thumbnails.MINI_KIND); // 生成视频缩略图

                        // The thumbnail path swaps ".mp4" for ".jpg" where it appears, otherwise
                        // appends ".jpg": "/v/a.mp4" gives "/v/a.jpg" and "/v/a.3gp" gives
                        // "/v/a.3gp.jpg".
                        final String videoAttachedPatch = url.contains(".mp4") ? url
                                .replace(".mp4", ".jpg") : url + ".jpg"; // 视频缩略图
                        attachment.setMediaThumbUrl(videoAttachedPatch);

                        if (!ImageUtils.saveImageBitmap(
                                NetworkUtils.isWifiNetConnect(MelvenixApplication.getContext()),
                                thumb, 0, videoAttachedPatch)) {
                            // If the thumbnail cannot be saved, the video and thumbnail files are
                            // deleted and the bitmap freed before the exception is thrown, so no
                            // attachment is added.
                            new File(url).delete(); // 删除原视频
                            new File(videoAttachedPatch).delete(); // 删除缩略图
                            thumb.recycle();
                            throw new AbsException("save photo fail!");
                        }

                        statusNewModel.getAttachments().add(attachment);
                        thumb.recycle();
                    }
                }, MelvenixApplication.getContext());
    }

    /**
     * The group ID goes to the view first, then the content is set with the cursor at its end;
     * content must not be null.
     */
    @Override
    public void initDatasCompleted(String content, String groupId) {
        iStatusNewView.initDatasCompleted(groupId);
        iStatusNewView.setStatusContent(content, content.length(), groupId);
    }

    /**
     * Forwards the model's location status unchanged to the view.
     */
    @Override
    public void updateLocation(int status, String featureName) {
        iStatusNewView.updateLocation(status, featureName);
    }
}
