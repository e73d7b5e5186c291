/*
 * Static helpers that send, resend, favourite and delete posts and comments, and that start image
 * pickers and WeChat sharing. Each send path builds a linked chain: one multipart upload packet
 * for every attachment that has no server id yet, then a final post, comment or repost packet. The
 * head of that chain goes to the concurrent HTTP engine. Results from draft-based sends go to
 * doWithSendSuccess, which deletes the draft, rewrites the local timeline rows and posts events
 * and a broadcast. Failures go to saveWhensendFail, which either deletes the local rows or marks
 * them failed and stores the draft, after saveDraftFileIfFail or saveDraftVideoIfFail has copied
 * any returned upload ids back onto the attachments.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Comment;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.ShareContentEntity;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.event.SendCommentStatusEvent;
import com.norlavex.client.event.StatusCountEvent;
import com.norlavex.client.event.StatusSendFailedEvent;
import com.norlavex.client.event.StatusSendSuccessEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.exception.ExceptionCodeMessage;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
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
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.thirdlogin.ShareMessage;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.MultiImageChooseActivity;
import com.norlavex.client.ui.activity.PhotoFilterActivity;
import com.norlavex.client.ui.activity.StatusDraftActivity;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;

import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

public class StatusUtil{

	/**
	 * Compares the extension case-insensitively, so "PDF" and "pdf" both give the pdf icon. A null
	 * or unrecognised extension, such as "png", gives the blank icon. The result is always a
	 * drawable id and never zero.
	 */
	public static int getFileIcon(String mEXT){

		int rtn_id;
		if(mEXT != null){

			if(mEXT.equalsIgnoreCase("docx")||mEXT.equalsIgnoreCase("doc")){
				rtn_id = R.drawable.file_img_doc_normal;
			}else if(mEXT.equalsIgnoreCase("ppt")||mEXT.equalsIgnoreCase("pptx")){
				rtn_id = R.drawable.file_img_ppt_normal;
			}else if(mEXT.equalsIgnoreCase("xls")||mEXT.equalsIgnoreCase("xlsx")){
				rtn_id = R.drawable.file_img_xls_normal;
			}else if(mEXT.equalsIgnoreCase("zip")||mEXT.equalsIgnoreCase("rar")||mEXT.equalsIgnoreCase("7z")){
				rtn_id = R.drawable.file_img_zip_normal;
			}else if(mEXT.equalsIgnoreCase("pdf")){
				rtn_id = R.drawable.file_img_pdf_normal;
			}else if(mEXT.equalsIgnoreCase("txt")){
				rtn_id = R.drawable.file_img_txt_normal;
			}else{
				rtn_id = R.drawable.file_img_blank_normal;
			}

		}else{
			rtn_id = R.drawable.file_img_blank_normal;
		}

		return rtn_id;
	}

	/**
	 * The receiving activity must read the list under "sl" and the start index under "ipl". The
	 * result arrives in mActivity's onActivityResult with requestCode.
	 */
	public static void openPhotoFilter(Activity mActivity, ArrayList<StatusAttachment> mImageStatusList, int requestCode, int picIndex){
		Intent i = new Intent(mActivity, PhotoFilterActivity.class);
		i.putExtra("ipl", picIndex);
		i.putExtra("sl", mImageStatusList);
		mActivity.startActivityForResult(i,requestCode);
	}
	
	public static void openMultiImageChoose(Activity context, int reqCode, ArrayList<StatusAttachment> mImageStatusList, boolean isFromOperation){
		// With no storage card present, only a long toast is shown and nothing is started, so the
		// caller receives no activity result for reqCode.
		if(!Utils.chekSDCardExist()){
			ToastUtils.showMessage("没有SD卡",Toast.LENGTH_LONG);
			return;
		}else{

			// The picker reads the flag under "intent_is_from_operation" and the current selection
			// under "intent_source_img_key". Renaming either key here breaks that handover.
			Bundle b = new Bundle();
			b.putBoolean("intent_is_from_operation", isFromOperation);
			b.putSerializable("intent_source_img_key", mImageStatusList);
			ActivityIntentTools.gotoActivityForResultWithBundle(context, MultiImageChooseActivity.class, b, reqCode);
		}
	}
	
	/**
	 * 打开系统图库
	 */
	public static void openSystemPhotoChoose(Activity mActivity,int reqCode){
		Intent intent = Utils.getPicFromSDCard(mActivity);
		// When Utils.getPicFromSDCard returns null, no activity is started and no result ever
		// comes back for reqCode.
		if(intent != null){
			mActivity.startActivityForResult(intent, reqCode);
		}
	}
	/**
	 * 用相机拍照
	 */
	public static void openCameraCapture(Activity mActivity,int reqCode, File fl){

		// Storage is checked first because the capture intent is built around fl. The caller must
		// keep fl so it can read the photo when the result for reqCode arrives.
		if(!Utils.chekSDCardExist()){
			ToastUtils.showMessage("没有SD卡",Toast.LENGTH_LONG);
			return;
		}else{
			Intent intent = Utils.getPicFromCapture(mActivity, fl);
			mActivity.startActivityForResult(intent,reqCode);
		}
	}
	
	
	
	/**
	 * 打开系统图库
	 */
	public static void openSystemPhotoChoose(Fragment mFragment,int reqCode){
		Intent intent = Utils.getPicFromSDCard(mFragment.getActivity());
		// Starting from the fragment sends the result to the fragment's own onActivityResult. The
		// intent is still built from getActivity(), so the fragment must be attached to an
		// activity.
		if(intent != null){
			mFragment.startActivityForResult(intent, reqCode);
		}
	}
	/**
	 * 用相机拍照
	 */
	public static void openCameraCapture(Fragment mFragment,int reqCode, File fl){

		if(!Utils.chekSDCardExist()){
			ToastUtils.showMessage("没有SD卡",Toast.LENGTH_LONG);
			return;
		}else{
			// Same storage check as the Activity overload. The photo goes to fl, and the result
			// goes to the fragment rather than to its host activity.
			Intent intent = Utils.getPicFromCapture(mFragment.getActivity(), fl);
			mFragment.startActivityForResult(intent,reqCode);
		}
	}
	
	/**
	 * 分享到微信
	 * @param weChatNetworkId 分享链接中使用的网络id
	 * @param status  微博
	 * @param scope 分享给微信朋友还是朋友圈
	 */
	public static void shareStatus2Wechat(String weChatNetworkId, Status status, int scope){
		// Builds a media share whose body is the post text and whose link points at the post's
		// detail page on the given network. The WeChat client is taken from ThirdPartManager slot
		// 0 and cast to WeChatAPI.
		ShareMessage message = new ShareMessage();
		message.shareType = ShareMessage.SHARE_TYPE_MEDIA;
		message.shareScope = scope;
		message.shareIconUrl = "http://share-icon.example/microblog/filesvr/55c427aa24acf1233cfe6eba";
		message.shareContent = status.text;
		
		// Example: with weChatNetworkId "n1" and status id "s9", the link is the configured prefix
		// followed by "n1/detail/s9".
		message.shareUrl = MelvenixConfiguration.SHARE_TO_WECHAT_PREFIX_URL + weChatNetworkId + "/detail/" + status.id;
		// A chat share gets a title naming the author, and a timeline share reuses the post text
		// as its title. Any other scope leaves shareTitle unset.
		if(scope == ShareMessage.SHARE_SCOPE_WECHAT_SESSION){
			message.shareTitle = "分享 " + status.getUser().getName() + " 的帖子";
		}else if(scope == ShareMessage.SHARE_SCOPE_WECHAT_TIMELINE){
			message.shareTitle = status.text;
		}
		
		
		WeChatAPI weChatApi = (WeChatAPI) ThirdPartManager.getInstance(0);
		weChatApi.shareMessageToWeChat(message);
		
	}
	
	/**
	 * Starts true. sendStatusFromDraft sets it to false when a draft resend begins, and nothing in
	 * this class sets it back to true.
	 */
	public static boolean canNextDraftResend = true;
	
	/**
	 * Sends externally shared content as a new post. A blocking progress dialog stays up until
	 * either HTTP callback fires, or until the empty-content check returns early. mListener may be
	 * null, and it is told the outcome only after the dialog is gone.
	 */
	public static void sendShareContentStatus(final Context ctx , ShareContentEntity mShareContent,
			String mGroupID , final ShareStateListener mListener ){
		final ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage(ctx.getResources().getString(R.string.common_is_doing_request));
		pd.show();
		
		// Only the exact forms "@all" and "@ALL" are removed, so "hi @all" becomes "hi " while
		// "@All" is left in place. replaceAll treats its argument as a regex, but neither pattern
		// contains special characters.
		String tempShareText = mShareContent.getContent();
		if (tempShareText != null
				&& (tempShareText.contains("@all") || tempShareText.contains("@ALL"))) {
			tempShareText = tempShareText.replaceAll("@all", "");
			tempShareText = tempShareText.replaceAll("@ALL", "");
		}
		String shareImage = mShareContent.getImageData();
		final String shareUrl = mShareContent.getWebPageUrl();
		final String tempShareLocationText = mShareContent.getLocation();
		
		final String shareImageList = mShareContent.getPictures();
		final String shareAttachmentList = mShareContent.getAttachments();
		HttpClientMultipartUploadPacket prePacket = null;
		final ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
		
		// Inline image data is decoded, written to a timestamp-named file under
		// FileUtils.IMAGE_PATH and wrapped as an IMAGE attachment whose thumb URL is that local
		// path. If decoding gives no bitmap, no attachment and no upload are created.
		if(!TextUtils.isEmpty(shareImage)){
			Bitmap bitmap = ImageUtils.string2Bitmap(shareImage);
			if(bitmap != null){
				// The file name is derived from the current millisecond time, so two shares in the
				// same millisecond would produce the same path.
				final String outerFileName = ImageUtils.getFileNameFromUrl(String.valueOf(System.currentTimeMillis()));
				final String outerImagePath = FileUtils.IMAGE_PATH+outerFileName;
				ImageUtils.saveImageBitmap(true, bitmap, 0, outerImagePath);
				StatusAttachment mAttachment = new StatusAttachment();
				mAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
				mAttachment.setMediaThumbUrl(outerImagePath);
				mAttachments.add(mAttachment);
				
				// At this point mAttachments holds only the image just saved, so exactly one
				// upload packet is created and assigned to prePacket.
				for (int i = 0; i < mAttachments.size(); i++) {
					final StatusAttachment attach = mAttachments.get(i);
					
					HttpParameters.FileParameter fp = new HttpParameters.FileParameter();
					fp.fileType = "image/jpeg";
					fp.path = attach.getMediaThumbUrl();

					prePacket = new HttpClientMultipartUploadPacket(fp);
				}
			}
		}
		
		final HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
		// The location must be "longitude,latitude,address" with exactly three parts. For example
		// "120.1,30.2,Home" gives mLong 120.1, mLat 30.2 and mAddress "Home". An address
		// containing a comma makes more parts and is ignored. Non-numeric coordinates are left
		// out and only the address is sent.
		if(!TextUtils.isEmpty(tempShareLocationText)){
			String[] myAddress = tempShareLocationText.split(",");
			if(myAddress.length == 3){
				try{
					packet.mLong = Double.valueOf(myAddress[0]);
					packet.mLat = Double.valueOf(myAddress[1]);
				}catch(NumberFormatException e){
					// mLat or mLong left at 0 keeps both out of the request.
				}
				// The address is kept even when the coordinates failed to parse, so an
				// address-only location still goes out.
				packet.mAddress = myAddress[2];
			}
		}
		
		if(!TextUtils.isEmpty(shareUrl)){
			
		}
		// Collects server ids of files that were uploaded earlier. They are sent as mUploadIDs so
		// the server attaches them without a new upload.
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		
		// A missing app name only records an SSO tracking event. The post is still sent with an
		// empty source.
		packet.mbSource = mShareContent.getAppName();
		if(VerifyTools.isEmpty(mShareContent.getAppName())){
			TrackUtil.traceEvent(ctx, TrackUtil.SSO_ERROR, TrackUtil.KD_EVENT_SSO_ERROR_LABEL_APP_NAME_EMPTY);
		}
		packet.mAttachments = mAttachments;
		packet.mText = tempShareText;
		packet.mGroupID = mGroupID;
		// Supplies default text when the share has none. Example: with pictures "a,b", no
		// attachments and no location, the ids become [a,b] and the text is "分享图片". If a location
		// is also present, the else branch below overwrites the text with "分享地理位置". With nothing
		// at all (no pictures, no decoded image and no location), a toast is shown, the dialog is
		// closed and nothing is sent.
		if(TextUtils.isEmpty(packet.mText)){
			if(!TextUtils.isEmpty(shareImageList)){
				packet.mText = "分享图片";
				String[] tempIds = shareImageList.split(",");
				for(int i = 0;i<tempIds.length;i++){
					hadUploadAttachments.add(tempIds[i]);
				}
			}
			
			if(!TextUtils.isEmpty(shareAttachmentList)){
				packet.mText = "分享文件";
				String[] tempIds = shareAttachmentList.split(",");
				for(int i = 0;i<tempIds.length;i++){
					hadUploadAttachments.add(tempIds[i]);
				}
			}else{
				if(TextUtils.isEmpty(tempShareLocationText)){
					if(TextUtils.isEmpty(shareImageList) && mAttachments.isEmpty()){
						ToastUtils.showMessage(ctx, R.string.timeline_share_content_empty_tips);
						pd.dismiss();
						return;
					}
					packet.mText = "分享图片";
				}else{
					packet.mText = "分享地理位置";
				}
				
			}
		}
		// Set after the fallback block, so ids parsed from both the picture list and the
		// attachment list are included.
		packet.mUploadIDs = hadUploadAttachments;
		
		// With an upload ahead, the update packet is linked as the upload's next step so it runs
		// after the file is sent. With no upload, createFileIds is called here instead.
		if (prePacket != null) {
			prePacket.next(packet);
		} else {
			packet.createFileIds();
		}
		// getHeadPacket returns the first packet in the chain, so the engine runs the upload first
		// and the status update last. Both callbacks are typed on the final update packet.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet.getHeadPacket(),ctx,
				new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
					
					@Override
					public void onSuccess(int state, HttpClientStatusesUpdatePacket packet) {
						pd.dismiss();
						if(mListener!=null){
							mListener.onSuccess();
						}
					}

					@Override
					public void onFail(int errorType, HttpClientStatusesUpdatePacket packet,
							AbsException exception) {
						pd.dismiss();
						if(mListener!=null){
							mListener.onFailed();
						}
					}
				});
	}
	
	/**
	 * Sends attachments as a new post without using a draft. Attachments with no service id are
	 * uploaded in list order, and the rest reuse their ids. Example: for three attachments where
	 * only the second has id "x", the chain is upload1 → upload3 → update and mUploadIDs is [x].
	 * The outcome is only toasted, and nothing is saved when the send fails.
	 */
	public static void sendFileStatusOrigin(final Context ctx,String mime_type,final ArrayList<StatusAttachment> mAttachments,String shareFileContent){
		HttpClientMultipartUploadPacket prePacket = null;
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		
		// Each file is uploaded with the single mime_type passed in, whatever its real content is.
		for (int i = 0; i < mAttachments.size(); i++) {
			final StatusAttachment attach = mAttachments.get(i);
			if(Utils.isEmptyString(attach.getServiceID())){
				HttpParameters.FileParameter fp = new HttpParameters.FileParameter();
				fp.fileType = mime_type;
				fp.path = mAttachments.get(i).getMediaThumbUrl();

				HttpClientMultipartUploadPacket prePacket2 = new HttpClientMultipartUploadPacket(fp);
				// prePacket always points at the tail of the chain. Each new upload is appended
				// after it, and the update packet is linked after the last upload.
				if (prePacket != null) {
					prePacket.next(prePacket2);
				}
				prePacket = prePacket2;
			}else{
				hadUploadAttachments.add(attach.getServiceID());
			}
		}
		
		HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
		packet.mAttachments = mAttachments;
		packet.mText = shareFileContent;
		
		// Empty text falls back to "分享图片" for "image/jpeg" and to "分享文件" for any other mime type.
		if(TextUtils.isEmpty(packet.mText)){
			if("image/jpeg".equals(mime_type)){
				packet.mText = "分享图片";
			}else{
				packet.mText = "分享文件";
			}
		}
		packet.mUploadIDs = hadUploadAttachments;
		// The same chaining rule as above: link after the last upload, or call createFileIds when
		// nothing needs uploading.
		if (prePacket != null) {
			prePacket.next(packet);
		} else {
			packet.createFileIds();
		}
		// The callbacks only show a toast, so an empty mAttachments list still sends a text post
		// with the default text.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet.getHeadPacket(),ctx,
				new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
					@Override
					public void onSuccess(int state, HttpClientStatusesUpdatePacket packet) {
						ToastUtils.showMessage(ctx, "发送成功");
					}

					@Override
					public void onFail(int errorType, HttpClientStatusesUpdatePacket packet,
							AbsException exception) {
						ToastUtils.showMessage(ctx, "发送失败");
					}
				});
	
	}
	
	/**
	 * When one of these listeners is supplied to a delete call, deleteStatusOK and
	 * deleteStatusFailed call it instead of removing the item from the data helper.
	 */
	public interface StatusItemDeleteListener{
		public void onDialogDeleteOK(Status status);
		public void onDialogDeleteFailed(Status status);
	}
	/**
	 * The flag passed is the favourite state from before the toggle, because commitFavoriteOrNot
	 * flips status.isFavorited only after calling this.
	 */
	public interface StatusItemFavoriteOrNotListener{
		public void onDialogFavoriteOrNotOK(boolean isFavited);
		
	}
	/**
	 * Used only by deleteComment, which calls these after dismissing the loading dialog.
	 */
	public interface DeleteCommentListener{
		public void onDeleteOK(Status comment);
		public void onDeleteFailed(Status comment);
	}
	/**
	 * Used by sendShareContentStatus. It is not called when the share is rejected as empty before
	 * any request is made.
	 */
	public interface ShareStateListener{
		public void onSuccess();
		public void onFailed();
	}
	/**
	 * Toggles the favourite state of a post. The current isFavorited value decides whether to
	 * create or destroy the favourite, and also which pair of success and failure toasts is used.
	 */
	public static void commitFavoriteOrNot(final Context ctx,final Status status,	
			final StatusItemFavoriteOrNotListener mFavoriteOrNotListener,final AbstractDataHelper<Status> mDataHelper){

		HttpClientKDJsonPostPacket p = null;
		final int sussfulTipsId;
		final int failedTipsId;
		if(!status.isFavorited){
			p = StatusBusinessPacket.createFavorite(status.id);
			sussfulTipsId = R.string.toast_timeline_favortited;
			failedTipsId = R.string.toast_timeline_favortited_failed;
		}else{
			p = StatusBusinessPacket.destroyFavorite(status.id);
			sussfulTipsId = R.string.toast_timeline_unfavortited;
			failedTipsId  = R.string.toast_timeline_unfavortited_failed;
		}
		HttpManager.getInstance()
		.getConcurrentEngineManager()
		.putHttpEngine(
				p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(
							int state,
							HttpClientKDJsonPostPacket packet) {
						// Even when the HTTP call succeeds, a body containing the text
						// "\"result\":false" is treated as a failure. The body is turned into a
						// string first, using the instrumented toString when it is a JSONObject.
						Object ret = packet.mJsonObject;
						String str = null;
						if (!(ret instanceof JSONObject)) {
							str = ret.toString();
						} else {
							str = NBSJSONObjectInstrumentation.toString((JSONObject) ret);
						}
						DebugTool.info("Favor", 
								"commitFavoriteOrNot onSuccess == " + str);
						if(str!=null&&str.contains("\"result\":false")){
							ToastUtils.showMessage(ctx, failedTipsId);
						}else{
							// The local work runs on an AsyncTask. The success toast is shown in
							// onPostExecute on the main thread, only after the work has finished.
							AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>(){
								@Override
								protected Void doInBackground(Void... voids) {
									// This runs in doInBackground, so a listener is called off the
									// main thread and must not touch views directly. Without a
									// listener, the post is removed from mDataHelper when one is
									// given.
									if(mFavoriteOrNotListener==null){
										if(mDataHelper!=null){
											mDataHelper.deleteItem(status);
										}
									}else{
										mFavoriteOrNotListener.onDialogFavoriteOrNotOK(status.isFavorited);
									}
									EventBusHelper.post(new StatusCountEvent(status.id, StatusCountEvent.TYPE_FAVORITE, StatusCountEvent.SOURCE_FROM_CUSTOM_FAVOR));
									// The flip happens last, so the listener and the count event
									// both see the old value. Calling the method again toggles the
									// state back.
									status.isFavorited = !status.isFavorited;
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									ToastUtils.showMessage(ctx, sussfulTipsId);
								}
							});
						}
					}

					@Override
					public void onFail(
							int errorType,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						DebugTool.info("Favor", 
								"commitFavoriteOrNot onFail == " + exception.msg);
						ToastUtils.showMessage(ctx, failedTipsId);
					}
				});
	}

	/**
	 * When a listener is given, it takes over and the data helper is left alone. A null listener
	 * with a null helper changes nothing locally, and the "deleted" toast is still shown.
	 */
	private static void deleteStatusOK(Context ctx,Status status,final StatusItemDeleteListener mDeleteListener,final AbstractDataHelper<Status> mDataHelper ) {
		if(mDeleteListener == null){
			if(mDataHelper!= null){
				mDataHelper.deleteItem(status);
			}
		}else{
			mDeleteListener.onDialogDeleteOK(status);
		}
		
		ToastUtils.showMessage(ctx, R.string.toast_timeline_deleted);
	}
	/**
	 * Without a listener, the item is still removed from mDataHelper, exactly as on success. Only
	 * the listener callback and the toast differ.
	 */
	private static void deleteStatusFailed(Context ctx,Status status,final StatusItemDeleteListener mDeleteListener,final AbstractDataHelper<Status> mDataHelper ) {
		if(mDeleteListener == null){
			if(mDataHelper!= null){
				mDataHelper.deleteItem(status);
			}
		}else{
			mDeleteListener.onDialogDeleteFailed(status);
		}
		// The failure toast is skipped for a post whose sendStatus is SEND_STATUS_SENT_FAILED.
		if(status.sendStatus != Status.SEND_STATUS_SENT_FAILED)
			ToastUtils.showMessage(ctx, R.string.toast_timeline_deleted_failed);
	}
	/**
	 * Uses the application context because no screen is involved. Photos take priority over video,
	 * and video over text, so a draft holding both photos and video goes only through
	 * sendFileStatus.
	 */
	public static void sendStatusFromDraft(Draft drag){
		canNextDraftResend = false;
		showSendingStatusNotification(MelvenixApplication.getContext(), drag.getMode());
		// The same photo, then video, then text order is used by sendStatus. The two must stay in
		// step so a resend takes the path the first send took.
		if(drag.getPhotoAttachments() != null && drag.getPhotoAttachments().size()>0){
			sendFileStatus(MelvenixApplication.getContext(), drag, "image/jpeg");
		}else if(drag.getVideoAttachments() != null && drag.getVideoAttachments().size() >0){
			sendVideoStatus(MelvenixApplication.getContext(), drag, "video/mp4");
		}
		else{
			sendTextStatus(MelvenixApplication.getContext(), drag);
		}
	}
	/**
	 * Mode 1 selects the reply wording. Mode 2 and every other mode use the post wording. The
	 * notification carries an empty intent.
	 */
	public static void showSendingStatusNotification(Context ctx,int mode){
		
		String tip = "";
		switch(mode){
			
			case 1:
				tip = "回复发送中...";
				break;
			case 2:
				tip = "微博发送中...";
				break;
			default:
				tip = "微博发送中...";
				break;
		
		}
		// All three notification methods use the same icon and pass through NotificationUtils.
		// Only the sending and failure notifications pass false as the last argument, and the
		// success notification passes true.
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.notif_push_icon;
		
		NotificationUtils.showNotification(notificationManager, ctx, new Intent(), icon,tip, false);
		
	}
	public static void showStatusSuccessNotification(Context ctx,int mode){
		
		String tip = "";
		switch(mode){
			case 1:
				tip = "回复发送成功";
				break;
			case 2:
				tip = "微博发送成功";
				break;
			default:
				tip = "微博发送成功";
				break;
		
		}
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.notif_push_icon;
		
		NotificationUtils.showNotification(notificationManager, ctx, new Intent(), icon,tip,true);
	}
	/**
	 * The failure text says the content was stored in the draft box. saveWhensendFail calls this
	 * only after it has inserted the draft.
	 */
	public static void showStatusFailNotification(Context ctx,int mode){
		
		String tip = "";
		switch(mode){
			case 1:
				tip = "回复发送失败，已存入草稿箱";
				break;
			case 2:
				tip = "微博发送失败，已存入草稿箱";
				break;
			default:
				tip = "微博发送失败，已存入草稿箱";
				break;
		
		}
		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.notif_push_icon;
		
		// Unlike the other two notifications, this one carries an intent that opens
		// StatusDraftActivity.
		NotificationUtils.showNotification(notificationManager,ctx, new Intent(MelvenixApplication.getContext(), StatusDraftActivity.class), icon,tip,false);
	}
	
	/**
	 * Resends a post that is still local. The draft is found by the timeline it belongs to: group,
	 * company (when ctx is a CompanyHomeActivity) or public. If no draft exists, the local row is
	 * deleted and a "draft deleted" toast is shown.
	 */
	public static void sendStatus(Context ctx,Status status,boolean isGroupTimeline,AbstractDataHelper dataHelper){
		//先取出本地草稿
		StatusDraftHelper helper = new StatusDraftHelper();
		Draft drag = null;
		// The draft helper indexes drafts by separate group, company and public status ids, so the
		// lookup must match the table that status.id came from.
		if(isGroupTimeline){
			drag = helper.queryByGroupStatusId(status.id);
		}else{
			if(ctx instanceof CompanyHomeActivity){
				drag = helper.queryByCompanyStatusId(status.id);
			}else{
				drag = helper.queryByStatusId(status.id);
			}

		}
		if(drag != null){
			showSendingStatusNotification(ctx,drag.getMode());
			// The row is marked as sending on a background task that is not awaited, so the
			// network send below starts in parallel. The empty success and fail callbacks mean a
			// failed update is ignored.
			KdTaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<Object>(){

				@Override
				public void run(Object key) throws AbsException {
					// Only GroupStatusDataHelper and StatusDataHelper are handled. Any other
					// helper leaves the row's send state unchanged.
					if(dataHelper instanceof GroupStatusDataHelper){
						((GroupStatusDataHelper)dataHelper).updateSendStatusById(status.id, Status.SEND_STATUS_SENGING);
					}else if(dataHelper instanceof StatusDataHelper){
						((StatusDataHelper)dataHelper).updateSendStatusById(status.id, Status.SEND_STATUS_SENGING);
						
					}
				}

				@Override
				public void success(Object key) {
					
				}

				@Override
				public void fail(Object key, AbsException exception) {
					
				}});
			
			
			if(drag.getPhotoAttachments() != null && drag.getPhotoAttachments().size()>0){
				sendFileStatus(ctx, drag, "image/jpeg");
			}else if(drag.getVideoAttachments() != null && drag.getVideoAttachments().size() >0){
				sendVideoStatus(ctx, drag, "video/mp4");
			}
			else{
				sendTextStatus(ctx, drag);
			}
		}else{
			// The same helper type checks apply. With any other helper type, only the toast
			// remains.
			if(dataHelper instanceof GroupStatusDataHelper){
				((GroupStatusDataHelper)dataHelper).deleteById(status.id);
			}else if(dataHelper instanceof StatusDataHelper){
				((StatusDataHelper)dataHelper).deleteById(status.id);
				
			}
			ToastUtils.showMessage(ctx, "草稿已被删除");
		}
		
	}
	/**
	 * The draft mode selects the request: 0 and 3 create a post, 1 a comment and 2 a repost. Any
	 * other mode sends nothing and never reports. The draft travels in mTag so each callback can
	 * recover it. A success response without a returned object is ignored: the draft is neither
	 * deleted nor saved as failed.
	 */
	public static void sendTextStatus(final Context ctx,Draft drag){
		switch(drag.getMode()){
			case 3:
			case 0:
				// This path has no uploads, so the packet itself is queued rather than a chain
				// head. It is scoped to the current network path.
				HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket("/"+HttpManager.getInstance().getNetwork());
				packet.mTag = drag;
				packet.mAddress = drag.getFeatureName();
				packet.mLat = drag.getLat();
				packet.mLong = drag.getLon();
				packet.mText = drag.getContent();
				packet.mGroupID = drag.getGroupID();
				
				HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, ctx, new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

							@Override
							public void onSuccess(int state,
									HttpClientStatusesUpdatePacket p) {
								// Only a parsed post counts as success. The draft and the location
								// fields are read back from mTag and not from the outer variable.
								if(p.mStatus!=null){
									doWithSendSuccess((Draft)p.mTag, p.mStatus,false,false);
								}
							}

							@Override
							public void onFail(int type,HttpClientStatusesUpdatePacket p, AbsException exception) {
								saveWhensendFail((Draft)p.mTag,exception);
							}
						});
				
				break;
			// Comment and status ids are only copied when they are non-empty, so the packet keeps
			// its own defaults otherwise.
			case 1:
				HttpClientUpdateCommentPacket headPacket = new HttpClientUpdateCommentPacket();
				headPacket.mTag = drag;
				headPacket.mText = drag.getContent();
				if(!Utils.isEmptyString(drag.getCommentId())){
					headPacket.mCommentID = drag.getCommentId();
				}
				if(!Utils.isEmptyString(drag.getStatusId())){
					headPacket.mStatusID = drag.getStatusId();
				}
				
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(headPacket.getHeadPacket(),ctx,
						new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
							
							@Override
							public void onSuccess(int state, HttpClientUpdateCommentPacket packet) {
								if(packet.mComment != null){
									doWithSendSuccess((Draft)packet.mTag, packet.mComment,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientUpdateCommentPacket packet,
									AbsException exception) {
								saveWhensendFail((Draft)packet.mTag,exception);
							}
						});
				
				break;
			case 2:
				HttpClientRepostPacket headPacket_Repost = new HttpClientRepostPacket();
				headPacket_Repost.mTag = drag;
				// A repost with empty text is sent as "转发微博" rather than with an empty body.
				headPacket_Repost.mText = Utils.isEmptyString(drag.getContent())?"转发微博":drag.getContent();
				headPacket_Repost.mStatusID = drag.getStatusId();
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(headPacket_Repost.getHeadPacket(),ctx,
						new GJHttpCallBack<HttpClientRepostPacket>() {
							
							@Override
							public void onSuccess(int state, HttpClientRepostPacket packet) {
								if(packet.mStatus != null){
									doWithSendSuccess((Draft)packet.mTag, packet.mStatus,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientRepostPacket packet,
									AbsException exception) {
								saveWhensendFail((Draft)packet.mTag,exception);
							}
						});
				
				
				break;
		}
	}
	/**
	 * Sends a draft with photo attachments. The default text is written into the draft itself, so
	 * it is also stored if the send fails. Uploads are chained for photos that have no service id.
	 * Only modes 0, 3 and 1 are handled, so a mode 2 draft uploads and sends nothing.
	 */
	public static void sendFileStatus(final Context ctx,final Draft drag,final String mime_type){

		
		HttpClientMultipartUploadPacket prePacket = null;
		// Empty content becomes "分享图片" for JPEG and "分享语音" for any other mime type.
		if(Utils.isEmptyString(drag.getContent())){
			if(mime_type.equals("image/jpeg")){
				drag.setContent("分享图片");
			}else{
				drag.setContent("分享语音");
			}
		}
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		// The loop assumes getPhotoAttachments() is non-null. Both callers only reach here after
		// checking that the list is non-empty.
		for (int i = 0; i < drag.getPhotoAttachments().size(); i++) {
			final StatusAttachment attach = drag.getPhotoAttachments().get(i);
			
			// The local thumb URL is the file uploaded. Attachments that already have a service id
			// are passed to the server by id and are not uploaded again.
			if(Utils.isEmptyString(attach.getServiceID())){
				HttpParameters.FileParameter fp = new HttpParameters.FileParameter();
				fp.fileType = mime_type;
				fp.path = drag.getPhotoAttachments().get(i).getMediaThumbUrl();

				HttpClientMultipartUploadPacket prePacket2 = new HttpClientMultipartUploadPacket(fp,"/"+HttpManager.getInstance().getNetwork());
				if (prePacket != null) {
					prePacket.next(prePacket2);
				}
				prePacket = prePacket2;
			}else{
				hadUploadAttachments.add(attach.getServiceID());
			}
		}
		
		
		switch(drag.getMode()){
			case 3:
			case 0:
				
				// Copies the list but not the attachments in it. The packet and the draft
				// therefore share the same StatusAttachment objects, and ids written by
				// saveDraftFileIfFail also show up on the draft that is stored.
				ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
				if(drag.getPhotoAttachments()!= null && drag.getPhotoAttachments().size()>0){
					int size = drag.getPhotoAttachments().size();
					for(int i= 0;i<size;i++){
						mAttachments.add(drag.getPhotoAttachments().get(i));
					}
				}
				HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
				packet.mTag = drag;
				packet.mAttachments = mAttachments;
				packet.mAddress = drag.getFeatureName();
				packet.mLat = drag.getLat();
				packet.mLong = drag.getLon();
				packet.mText = drag.getContent();
				packet.mUploadIDs = hadUploadAttachments;
				packet.mGroupID = drag.getGroupID();
				// Linking after the last upload makes the post request run only once every pending
				// upload has finished.
				if (prePacket != null) {
					prePacket.next(packet);
				} else {
					packet.createFileIds();
				}
				HttpManager.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet.getHeadPacket(), ctx,
						new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

							@Override
							public void onSuccess(int state, HttpClientStatusesUpdatePacket packet) {
								if(packet.mStatus != null){
									// Cached files are paired by position. Returned picture i is
									// matched with the draft's photo i, so a server order
									// different from the upload order would pair the wrong files.
									// This is only done for JPEG sends.
									if(mime_type.equals("image/jpeg")){
										int picCount = 0;
										if (packet.mStatus != null
												&& packet.mStatus.pictures != null) {
											picCount = packet.mStatus.pictures.size();
										}
										// The loop bound is the returned picture count, and the
										// draft's list is indexed up to the same count.
										for (int i = 0; i < picCount; i++) {
											Picture pic = packet.mStatus.pictures
													.get(i);
											String fileName = drag.getPhotoAttachments().get(
													i).getMediaThumbUrl();
											ImageUtils.saveCacheFile(fileName,
													pic.original_pic, pic.bmiddle_pic,
													pic.thumbnail_pic);
										}
									}
									doWithSendSuccess((Draft)packet.mTag, packet.mStatus,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientStatusesUpdatePacket packet,
									AbsException exception) {
								// Upload ids are written back before saveWhensendFail stores the
								// draft. A later resend then skips files that were already
								// uploaded, because only attachments without a service id are
								// uploaded again.
								saveDraftFileIfFail(packet, packet.mAttachments);
								saveWhensendFail((Draft)packet.mTag, exception);
							}
						});
				
				break;
			// The comment path reuses the same upload chain and existing ids. Its packet's
			// mAttachments is never set here, so the failure handler receives whatever the packet
			// holds by default.
			case 1:
				HttpClientUpdateCommentPacket headPacket = new HttpClientUpdateCommentPacket();
				headPacket.mTag = drag;
				headPacket.mText = drag.getContent();
				if(!Utils.isEmptyString(drag.getCommentId())){
					headPacket.mCommentID = drag.getCommentId();
				}
				if(!Utils.isEmptyString(drag.getStatusId())){
					headPacket.mStatusID = drag.getStatusId();
				}
				// The ids of files that were already uploaded are attached to the comment in the
				// same way as for a post.
				headPacket.mUploadIDs = hadUploadAttachments;
				if (prePacket != null) {
					prePacket.next(headPacket);
				} else {
					headPacket.createFileIds();
				}
				
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(headPacket.getHeadPacket(),ctx,
						new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
							
							@Override
							public void onSuccess(int state, HttpClientUpdateCommentPacket packet) {
								if(packet.mComment != null){
									if(mime_type.equals("image/jpeg")){
										int picCount = 0;
										if (packet.mComment != null
												&& packet.mComment.pictures != null) {
											picCount = packet.mComment.pictures.size();
										}
										for (int i = 0; i < picCount; i++) {
											Picture pic = packet.mComment.pictures
													.get(i);
											String fileName = drag.getPhotoAttachments().get(
													i).getMediaThumbUrl();
											ImageUtils.saveCacheFile(fileName,
													pic.original_pic, pic.bmiddle_pic,
													pic.thumbnail_pic);
										}
									}
									doWithSendSuccess((Draft)packet.mTag, packet.mComment,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientUpdateCommentPacket packet,
									AbsException exception) {
								saveDraftFileIfFail(packet, packet.mAttachments);
								saveWhensendFail((Draft)packet.mTag, exception);
							}
						});
				
				
				break;
		}

		
	}
	
	
	/**
	 * Sends a draft with video attachments. Each attachment can need two uploads: a JPEG thumbnail
	 * when getID() is empty, and an MP4 video when getServiceID() is empty. Ids that already exist
	 * are reused. Only modes 0, 3 and 1 send anything.
	 */
	public static void sendVideoStatus(final Context ctx,final Draft drag,final String mime_type){

		
		HttpClientMultipartUploadPacket prePacket = null;
		HttpClientMultipartUploadPacket thumbUploadPacket = null;
		HttpClientMultipartUploadPacket videoUploadPacket = null;
		// Empty content becomes "分享视频" and is stored on the draft.
		if(Utils.isEmptyString(drag.getContent())){
			drag.setContent("分享视频");
		}
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		// The thumbnail id is kept in the attachment's ID and the video id in its ServiceID.
		// saveDraftVideoIfFail depends on the same split.
		for (int i = 0; i < drag.getVideoAttachments().size(); i++) {
			final StatusAttachment attach = drag.getVideoAttachments().get(i);
			if(Utils.isEmptyString(attach.getID())){
				HttpParameters.FileParameter fp = new HttpParameters.FileParameter();
				fp.fileType = "image/jpeg";
				fp.path = attach.getMediaThumbUrl();
				thumbUploadPacket = new HttpClientMultipartUploadPacket(fp,"/"+HttpManager.getInstance().getNetwork());
			}else{
				hadUploadAttachments.add(attach.getID());
			}
			if(Utils.isEmptyString(attach.getServiceID())){
				HttpParameters.FileParameter fp = new HttpParameters.FileParameter();
				fp.fileType = "video/mp4";
				fp.path = attach.getMediaUrl();
				videoUploadPacket = new HttpClientMultipartUploadPacket(fp,"/"+HttpManager.getInstance().getNetwork());
			}else{
				hadUploadAttachments.add(attach.getServiceID());
			}
			
			// Orders each attachment's uploads as thumb → video. When there is no thumb, the video
			// stands alone. Example: the first attachment has neither id and the second has only a
			// thumb id. The chain becomes thumb1 → video1 → video2, and mUploadIDs holds the
			// second thumb id.
			if(thumbUploadPacket == null){
				thumbUploadPacket = videoUploadPacket;
			}else if(videoUploadPacket != null){
				thumbUploadPacket.next(videoUploadPacket);
			}
			// The new pair is appended after the previous attachment's last upload, so all
			// attachments form one chain.
			if (prePacket != null && thumbUploadPacket != null) {
				prePacket.next(thumbUploadPacket);
			} 
			// The tail becomes the video packet when there is one, and otherwise the thumb. An
			// attachment with both ids adds nothing and leaves the tail unchanged.
			if (thumbUploadPacket != null) {
				prePacket = videoUploadPacket != null ? videoUploadPacket : thumbUploadPacket;
			}
			// Reset so the next attachment cannot relink packets from this one.
			thumbUploadPacket = null;
			videoUploadPacket = null;
		}
		
		switch(drag.getMode()){
			case 3:
			case 0:
				HttpClientStatusesUpdatePacket packet = new HttpClientStatusesUpdatePacket();
				packet.mTag = drag;
				// Unlike the photo path, this is the draft's own list. Ids written by
				// saveDraftVideoIfFail land directly on the draft.
				packet.mAttachments = drag.getVideoAttachments();
				packet.mAddress = drag.getFeatureName();
				packet.mLat = drag.getLat();
				packet.mLong = drag.getLon();
				packet.mText = drag.getContent();
				packet.mUploadIDs = hadUploadAttachments;
				packet.mGroupID = drag.getGroupID();
				if (prePacket != null) {
					prePacket.next(packet);
				} else {
					packet.createFileIds();
				}
				HttpManager.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet.getHeadPacket(), ctx,
						new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {

							@Override
							public void onSuccess(int state, HttpClientStatusesUpdatePacket packet) {
								if(packet.mStatus != null){
									// Also called on success. It copies the returned ids onto the
									// attachments, and the rename below needs getServiceID() to be
									// set.
									saveDraftVideoIfFail(packet, packet.mAttachments);
									// Each local video is renamed after its server id. Example:
									// "/v/abc.mp4" with id "S1" becomes "/v/S1.mp4", and the
									// attachment's media URL is updated to match. The return value
									// of renameTo is not checked.
									for(int i = 0 ; i < packet.mAttachments.size() ; i++){
										StatusAttachment attach = packet.mAttachments.get(i);
										String path = attach.getMediaUrl();
										
										// Takes the text between the last "/" and the last "." as
										// the file name.
										String fileName = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
										String newPath = path.replace(fileName, attach.getServiceID());
										File oldFile = new File(path);
										File newFile = new File(newPath);
										oldFile.renameTo(newFile);
										
										attach.setMediaUrl(newPath);
									}
									doWithSendSuccess((Draft)packet.mTag, packet.mStatus,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientStatusesUpdatePacket packet,
									AbsException exception) {
								saveDraftVideoIfFail(packet, packet.mAttachments);
								saveWhensendFail((Draft)packet.mTag, exception);
							}
						});
				
				break;
			// For comment mode, the attachments are set so the failure path can record upload ids.
			// On success the video files are not renamed.
			case 1:
				HttpClientUpdateCommentPacket headPacket = new HttpClientUpdateCommentPacket();
				headPacket.mTag = drag;
				// The draft's own list is used here as well, so recorded ids persist with the
				// draft when it is stored.
				headPacket.mAttachments = drag.getVideoAttachments();
				headPacket.mText = drag.getContent();
				if(!Utils.isEmptyString(drag.getCommentId())){
					headPacket.mCommentID = drag.getCommentId();
				}
				if(!Utils.isEmptyString(drag.getStatusId())){
					headPacket.mStatusID = drag.getStatusId();
				}
				headPacket.mUploadIDs = hadUploadAttachments;
				if (prePacket != null) {
					prePacket.next(headPacket);
				} else {
					headPacket.createFileIds();
				}
				
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(headPacket.getHeadPacket(),ctx,
						new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
							
							@Override
							public void onSuccess(int state, HttpClientUpdateCommentPacket packet) {
								if(packet.mComment != null){
									doWithSendSuccess((Draft)packet.mTag, packet.mComment,false,false);
								}
							}

							@Override
							public void onFail(int errorType, HttpClientUpdateCommentPacket packet,
									AbsException exception) {
								saveDraftVideoIfFail(packet, packet.mAttachments);
								saveWhensendFail((Draft)packet.mTag, exception);
							}
						});
				
				
				break;
		}

		
	}
	
	
	/**
	 * 发送成功后的一些操作,如删除本地草稿，更新表中数据
	 */
	public static void doWithSendSuccess(Draft drag,Object businessObject,boolean isForward,boolean isForwardComment){
		//先删除草稿
		if(drag.getId()>0){
			// The draft is deleted only when its id is positive. A draft that was never stored has
			// nothing to delete.
			StatusDraftHelper helper = new StatusDraftHelper();
			helper.delete(drag);
		}
		
		//更新status数据 
		if(businessObject instanceof Status){//发微博或转发微博
			// A post replaces the local placeholder rows that are keyed by the draft's current
			// ids. The group table is used when the draft has a group id, and the company table
			// otherwise. The public table is always updated. Comments skip every table update.
			Status status = (Status)businessObject;
			status.sendStatus = Status.SEND_STATUS_SENT_OK;
			// The group helper is scoped to the draft's group id. The company and public helpers
			// are scoped to the draft's network.
			if(!VerifyTools.isEmpty(drag.getGroupID())){
				GroupStatusDataHelper groupStatusDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(),drag.getGroupID());
				groupStatusDataHelper.updateStatusById(drag.currentGroupStatusId,status);
			}else{
				StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, drag.getNetwork());
				companyStatusDataHelper.updateStatusById(drag.currentCompanyStatusId,status);
			}
			StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, drag.getNetwork());
			statusDataHelper.updateStatusById(drag.currentStatusId, status);
		}
		
		//显示发送成功通知
		showStatusSuccessNotification(MelvenixApplication.getContext(),drag.getMode());
		//发送消息给各界面更新
		if(drag.getMode()==1&&businessObject instanceof Comment){//是回复微博
			

			// A reply sent from a timeline footer targets the status id. Any other reply targets
			// the comment id being answered.
			String transStatusId = "";
			if(drag.isFromTimelineFooter()){
				transStatusId = drag.getStatusId();
			}else{
				transStatusId =	drag.getCommentId();
			}
			
	
			// The comment is converted to a Status so that listeners can treat replies like posts.
			Status status = Comment.comment2Status((Comment)businessObject);

			// isForward selects the comment-and-relay type. Every call in this class passes false,
			// so only SEND_TYPE_COMMENT is posted from here.
			int requestType = SendCommentStatusEvent.SEND_TYPE_COMMENT;
			if (isForward) {// 判断此评论是纯评论还是转发并且评论
				requestType = SendCommentStatusEvent.SEND_TYPE_COMMENT_RELAY;
			}
			EventBusHelper.post(new SendCommentStatusEvent(status, transStatusId,requestType));
		}else if(drag.getMode()==2){//转发
			// A repost is announced with the repost-comment type only when isForwardComment is
			// true. Every call in this class passes false, so SEND_TYPE_RELAY is used.
			int requestType = 0;
			if (isForwardComment) {
				requestType = SendCommentStatusEvent.SEND_TYPE_RELAY_COMMENT;
			} else {
				requestType = SendCommentStatusEvent.SEND_TYPE_RELAY;
			}
			EventBusHelper.post(new SendCommentStatusEvent((Status)businessObject, drag.getStatusId(), requestType));
		}
		// Posted for every successful send, whether it was a post, comment or repost.
		EventBusHelper.post(new StatusSendSuccessEvent());
		
		// The failure path sends the same broadcast action with "result" false. Receivers tell the
		// two apart by that extra and get the draft under "drag".
		Intent i = new Intent("com.melvenix.status.sendresult");
		i.putExtra("drag", drag);
		i.putExtra("result", true);
		// setPackage limits delivery to receivers inside this application.
		i.setPackage(MelvenixApplication.getContext().getPackageName());
		MelvenixApplication.getContext().sendBroadcast(i);
		
		// Here the event carries the sent draft. The failure path posts the event with null.
		EventBusHelper.post(new Draft.DraftCountChangeEvent(drag));

	}
	/**
	 * 发送失败后的一些操作：错误码为CODE_400_01或CODE_400_02时删除本地微博并提示，
	 * 否则将状态修改为发送失败并存入草稿箱
	 */
	public static void saveWhensendFail(Draft drag,AbsException exception){
		// The two listed codes take the delete branch. Every other error, including a code that
		// cannot be read, marks the rows as failed and stores the draft.
		int errorCode = ExceptionUtil.getWeiboExceptionCode(exception);
		if( errorCode == ExceptionCodeMessage.CODE_400_01||errorCode ==ExceptionCodeMessage.CODE_400_02){
			// Copied into a final local so the anonymous task can read it after this method has
			// returned.
			final int code = errorCode;
			KdTaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<Object>(){

				@Override
				public void run(Object key) throws AbsException {
					// Reply drafts (mode 1) have no rows deleted, and the draft is not stored in
					// this branch. The user only sees the cancelled notification and the code's
					// message.
					if(drag.getMode() != 1){
						if(!VerifyTools.isEmpty(drag.getGroupID())){
							GroupStatusDataHelper groupStatusDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), drag.getGroupID());
							groupStatusDataHelper.deleteById(drag.currentGroupStatusId);
						}else{
							StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, drag.getNetwork());
							companyStatusDataHelper.deleteById(drag.currentCompanyStatusId);
						}
						StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, drag.getNetwork());
						statusDataHelper.deleteById(drag.currentStatusId);
						// Also removes the post from the in-memory Status cache, so screens do not
						// keep showing the deleted row.
						Status.removeFromCache(drag.currentStatusId);
					}
				}

				@Override
				public void success(Object key) {
					// Runs only after the row deletions succeed. When run throws, fail is called
					// instead, which does nothing, so no toast appears.
					NotificationUtils.cancelStatusNotification();
					ToastUtils.showMessage(MelvenixApplication.getContext(), ExceptionCodeMessage.getCodeMsg(code));
				}

				@Override
				public void fail(Object key, AbsException exception) {
					
				}});
			
		
		}else{
			
			// The location is cleared before the draft is stored. A resend copies these values
			// into the packet: latitude and longitude -1 and an empty feature name.
			drag.setLat(-1);
			drag.setLon(-1);
			drag.setFeatureName("");
			
			// The same table choice as in doWithSendSuccess: group when a group id is set,
			// otherwise company, plus the public table in every case.
			if(!VerifyTools.isEmpty(drag.getGroupID())){
				GroupStatusDataHelper groupStatusDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), drag.getGroupID());
				groupStatusDataHelper.updateSendStatusById(drag.currentGroupStatusId, Status.SEND_STATUS_SENT_FAILED);
			}else{
				StatusDataHelper companyStatusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.companyTimeline, drag.getNetwork());
				companyStatusDataHelper.updateSendStatusById(drag.currentCompanyStatusId, Status.SEND_STATUS_SENT_FAILED);
			}
			// Marking the rows SENT_FAILED is what makes deleteStatusFailed skip its toast for
			// these posts.
			StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, drag.getNetwork());
			statusDataHelper.updateSendStatusById(drag.currentStatusId, Status.SEND_STATUS_SENT_FAILED);
			
			// A draft with a positive id is inserted only if it is not already stored, which
			// prevents duplicates after repeated failures. A draft with id 0 or below is always
			// inserted.
			if(drag.getId()>0){
				StatusDraftHelper helper = new StatusDraftHelper();
				if(!helper.isExist(String.valueOf(drag.getId()))){
					helper.bulkInsert(drag);
				}
			}else{
				StatusDraftHelper helper = new StatusDraftHelper();
				helper.bulkInsert(drag);
			}
			//发送EventBus,更新界面
			EventBusHelper.post(new Draft.DraftCountChangeEvent(null));
			EventBusHelper.post(new StatusSendFailedEvent(1));
			Intent i = new Intent("com.melvenix.status.sendresult");
			i.putExtra("drag", drag);
			i.putExtra("result", false);
			i.setPackage(MelvenixApplication.getContext().getPackageName());
			MelvenixApplication.getContext().sendBroadcast(i);
			showStatusFailNotification(MelvenixApplication.getContext(),drag.getMode());
		}
	}

	public static void saveDraftFileIfFail(
			HttpClientPacket packet, ArrayList<StatusAttachment> attachments) {
		// 从头遍历上传包，把已上传成功的文件id记回对应附件，遇到未上传成功的包即停止
		for (GJHttpBasePacket basePacket = packet.getHeadPacket(); basePacket != packet; basePacket = basePacket
				.getNextBasePacket()) {
			// The walk stops when it reaches packet, the final request, so every earlier node is
			// assumed to be an upload packet. Example: for up1 (mID "f1") → up2 (no mID) → update,
			// the matching attachment gets service id "f1" and the walk stops at up2.
			StatusAttachment matchAttachment = null;
			HttpClientMultipartUploadPacket mlInstance = (HttpClientMultipartUploadPacket) basePacket;
			if (!Utils.isEmptyString(mlInstance.mID)) {
				// 上传成功，返回的id在mID中
				if (attachments != null) {
					// Attachments are matched on getMediaUrl() against the uploaded path. There is
					// no break, so the last attachment that matches wins. When nothing matches,
					// the walk stops.
					for (StatusAttachment matchAt : attachments) {
						if (matchAt.getMediaUrl().equals(
								mlInstance.mFileParameter.path)) {
							matchAttachment = matchAt;
						}
					}
				}
				// Ids are recorded only for the unbroken run of successful uploads at the head of
				// the chain. The first failure or unmatched file ends the walk.
				if (matchAttachment == null) {
					break;
				}
				matchAttachment.setServiceID(mlInstance.mID);
			} else {
				break;
			}
		}
	}
	/**
	 * Walks the chain built by sendVideoStatus and records returned ids: thumbnail ids go into an
	 * attachment's ID and video ids into its ServiceID. The walk stops at the final request
	 * packet, at the first upload without an id, or at an unmatched file.
	 */
	public static void saveDraftVideoIfFail(
			HttpClientPacket packet, ArrayList<StatusAttachment> attachments) {
		
		for (GJHttpBasePacket basePacket = packet.getHeadPacket(); basePacket != packet; basePacket = basePacket
				.getNextBasePacket()) {

			// A JPEG upload is taken to be a thumbnail and matched by thumb URL. Any other upload
			// is taken to be a video and matched by media URL.
			StatusAttachment matchAttachment = null;
			HttpClientMultipartUploadPacket mlInstance = (HttpClientMultipartUploadPacket) basePacket;

			if (!Utils.isEmptyString(mlInstance.mID)) {

				// The type check relies on sendVideoStatus uploading thumbnails as "image/jpeg"
				// and videos as "video/mp4".
				if (mlInstance.mFileParameter.fileType.equals("image/jpeg")) {
					
					
					for (StatusAttachment matchAt : attachments) {
						if (matchAt.getMediaThumbUrl().equals(
								mlInstance.mFileParameter.path)) {
							matchAttachment = matchAt;
							break;
						}
					}
					if(matchAttachment != null){
						matchAttachment.setID(mlInstance.mID);
						
						// After a thumbnail, the next packet is taken to be that attachment's
						// video and is consumed here. The loop's own step then moves on to the
						// next attachment's first upload.
						basePacket = basePacket.getNextBasePacket();
						mlInstance = (HttpClientMultipartUploadPacket)basePacket;
						if(!Utils.isEmptyString(mlInstance.mID)){
							matchAttachment.setServiceID(mlInstance.mID);
						}else{
							break;
						}
					}else{
						break;
					}

				} else {
					// A video without a preceding thumbnail upload, because its thumb was already
					// uploaded, is matched by its media URL.
					for (StatusAttachment matchAt : attachments) {
						if (matchAt.getMediaUrl().equals(
								mlInstance.mFileParameter.path)) {
							matchAttachment = matchAt;
							break;
						}
					}
					if (matchAttachment == null) {
						break;
					}
					matchAttachment.setServiceID(mlInstance.mID);
				}

			} else {
				break;
			}
		}
	}
	
	/**
	 * Deletes a local post without any network call. The draft is looked up the same way
	 * sendStatus does it. With a draft, the draft and its placeholder rows are removed. Without
	 * one, only the row in dataHelper is removed and a "draft deleted" toast is shown.
	 */
	public static void deleteLocalStatus(final Context ctx,final Status status,boolean isGroupTimeline,final AbstractDataHelper dataHelper){
		LoadingDialog.getInstance().showLoading(ctx, "正在处理中...");
		StatusDraftHelper helper = new StatusDraftHelper();
		Draft drag = null;
		// The lookup key depends on which timeline status.id came from: group, company home or
		// public.
		if(isGroupTimeline){
			drag = helper.queryByGroupStatusId(status.id);
		}else{
			if(ctx instanceof CompanyHomeActivity){
				drag = helper.queryByCompanyStatusId(status.id);
			}else{
				drag = helper.queryByStatusId(status.id);
			}
		}
		// The loading dialog is dismissed in both branches, but all of the work runs synchronously
		// on the caller's thread before that happens.
		if(drag != null){
			helper.delete(drag);
			// This branch is chosen by the post's groupId, while the rows removed are keyed by the
			// draft's stored ids.
			if(!VerifyTools.isEmpty(status.groupId)){
				GroupStatusDataHelper groupStatusDataHelper = new GroupStatusDataHelper(ctx, "");
				groupStatusDataHelper.deleteById(drag.currentGroupStatusId);
			}else{
				StatusDataHelper companyStatusDataHelper = new StatusDataHelper(ctx, StatusCategory.companyTimeline, drag.getNetwork());
				companyStatusDataHelper.deleteById(drag.currentCompanyStatusId);
			}
			StatusDataHelper statusDataHelper = new StatusDataHelper(ctx, StatusCategory.publicTimeline, drag.getNetwork());
			statusDataHelper.deleteById(drag.currentStatusId);
			
			LoadingDialog.getInstance().dismissLoading();
			EventBusHelper.post(new Draft.DraftCountChangeEvent(null));
		}else{
			// Only the two known helper types can delete by id. Any other helper leaves the row in
			// place.
			if(dataHelper instanceof GroupStatusDataHelper){
				((GroupStatusDataHelper)dataHelper).deleteById(status.id);
			}else if(dataHelper instanceof StatusDataHelper){
				((StatusDataHelper)dataHelper).deleteById(status.id);
			}
			LoadingDialog.getInstance().dismissLoading();
			ToastUtils.showMessage(ctx, "草稿已被删除");
		}
		
	}

	/**
	 * Deletes a group post on the server. The response body is only logged, so any successful HTTP
	 * reply counts as deleted.
	 */
	public static void deleteGroupStatus(final Context ctx,final Status status,final StatusItemDeleteListener mDeleteListener,final AbstractDataHelper<Status> mDataHelper,String groupId){
		LoadingDialog.getInstance().showLoading(ctx, "正在处理中...");
		HttpClientKDJsonPostPacket p = StatusBusinessPacket.deleteStatus(groupId,status.id);
		
		HttpManager.getInstance()
		.getConcurrentEngineManager()
		.putHttpEngine(
				p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(
							int state,
							HttpClientKDJsonPostPacket packet) {
						// The dialog is dismissed before the body is read, so the UI is unblocked
						// even while the response is being processed.
						Object ret = packet.mJsonObject;
						LoadingDialog.getInstance().dismissLoading();
						String str = null;
						if (!(ret instanceof JSONObject)) {
							str = ret.toString();
						} else {
							str = NBSJSONObjectInstrumentation.toString((JSONObject) ret);
						}
						DebugTool.info("Favor", 
								"commitFavoriteOrNot onSuccess == " + str);
						// The local removal and the toast are delegated to deleteStatusOK.
						deleteStatusOK(ctx,status, mDeleteListener,mDataHelper);
					}

					@Override
					public void onFail(
							int errorType,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						DebugTool.info("Favor", 
								"deleteStatus onFail == " + exception.msg);
						// CODE_400_01 is handled exactly like success, so the local item is
						// removed and the "deleted" toast is shown.
						int errorCode = ExceptionUtil.getWeiboExceptionCode(exception);
						if(errorCode == ExceptionCodeMessage.CODE_400_01){
							deleteStatusOK(ctx,status, mDeleteListener,mDataHelper);
						}else{
							deleteStatusFailed(ctx,status, mDeleteListener,mDataHelper);
						}
					}
				});
	
		
	}
	

	/**
	 * The same as deleteGroupStatus, except that the delete request is built with an empty group
	 * id.
	 */
	public static void deleteStatus(final Context ctx,final Status status,final StatusItemDeleteListener mDeleteListener,final AbstractDataHelper<Status> mDataHelper){
		LoadingDialog.getInstance().showLoading(ctx, "正在处理中...");
		// The empty string passed to StatusBusinessPacket.deleteStatus is what separates this from
		// the group delete.
		HttpClientKDJsonPostPacket p = StatusBusinessPacket.deleteStatus("",status.id);
		
		HttpManager.getInstance()
		.getConcurrentEngineManager()
		.putHttpEngine(
				p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(
							int state,
							HttpClientKDJsonPostPacket packet) {
						Object ret = packet.mJsonObject;
						LoadingDialog.getInstance().dismissLoading();
						String str = null;
						if (!(ret instanceof JSONObject)) {
							str = ret.toString();
						} else {
							str = NBSJSONObjectInstrumentation.toString((JSONObject) ret);
						}
						DebugTool.info("Favor", 
								"commitFavoriteOrNot onSuccess == " + str);
						deleteStatusOK(ctx,status, mDeleteListener,mDataHelper);
					}

					@Override
					public void onFail(
							int errorType,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						DebugTool.info("Favor", 
								"deleteStatus onFail == " + exception.msg);
						int errorCode = ExceptionUtil.getWeiboExceptionCode(exception);
						if(errorCode == ExceptionCodeMessage.CODE_400_01){
							deleteStatusOK(ctx,status, mDeleteListener,mDataHelper);
						}else{
							deleteStatusFailed(ctx,status, mDeleteListener,mDataHelper);
						}
					}
				});
	}
	/**
	 * Deletes a comment on the server. Unlike the post deletes, no toast is shown and nothing
	 * local is removed; the listener does any follow-up work. With a null listener, only the
	 * loading dialog is shown and then dismissed.
	 */
	public static void deleteComment(final Context ctx,final Status comment,final DeleteCommentListener mDeleteListener){
		LoadingDialog.getInstance().showLoading(ctx, "正在处理中...");
		HttpClientKDJsonPostPacket p = StatusBusinessPacket.destroyComment(comment.id);
		
		HttpManager.getInstance()
		.getConcurrentEngineManager()
		.putHttpEngine(
				p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(
							int state,
							HttpClientKDJsonPostPacket packet) {
						// The dialog is dismissed before the listener runs, in both the success
						// and the failure callback.
						LoadingDialog.getInstance().dismissLoading();
						if(mDeleteListener!=null){
							mDeleteListener.onDeleteOK(comment);
						}
					}

					@Override
					public void onFail(
							int errorType,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						if(mDeleteListener!=null){
							mDeleteListener.onDeleteFailed(comment);
						}
						
					}
				});

	}
	
	
}
