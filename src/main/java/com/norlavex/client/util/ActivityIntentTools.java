/*
 * Static navigation and window helpers for screens. Most launchers pack their arguments into a
 * Bundle under fixed string keys and hand it to gotoActivityNotFinishWithBundle, which copies it
 * into an explicit Intent and starts the target while the caller stays open; gotoActivity and
 * gotoActivityWithBundle also finish the caller, so their Context must be an Activity. The
 * receiving screens read the same keys, so a key renamed here must be renamed there too. The rest
 * measures title, status and action bar heights, reads a file path or name from an incoming Uri,
 * and launches share and browser intents.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.activity.DownloadAttachmentActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.InviteByPhoneNumActivity;
import com.norlavex.client.ui.activity.PlayVideoActivity;
import com.norlavex.client.ui.activity.TribePersonStatusActivity;
import com.norlavex.client.ui.fragment.CreateTaskFragment;
import com.norlavex.client.ui.fragment.DiscussTaskFragment;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;

import java.io.File;
import java.io.Serializable;

public class ActivityIntentTools {

	//跳转群主页
	public static void gotoGroupHomeActivity(Context context, String id, String name) {
		// Only id and name are set on the Group; the launch itself goes through
		// GroupHomeActivity's own starter.
		Group group = new Group();
		group.setId(id);
		group.setName(name);
		GroupHomeActivity.startGroupHomeActivity(context, group);
	}
	
    //邀请其他人加入
    public static void gotoPhoneInviteActivity(Activity act, String networkId) {
    	Bundle bundle = new Bundle();
    	// The invite screen reads the network id under "TEAM_ID"; the tracking event is logged
    	// right after the launch request.
    	bundle.putString("TEAM_ID", networkId);
    	gotoActivityNotFinishWithBundle(act, InviteByPhoneNumActivity.class, bundle);
    	TrackUtil.traceEvent(act, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_PHONE_INVITE);
    }

    //讨论详情
    public static void gotoDiscussTaskActivity(Activity act, String task_id) {
    	// An explicit Intent with DiscussTaskFragment as its component, so that class must be
    	// declared as an activity for the launch to succeed.
    	Intent intent = new Intent(act, DiscussTaskFragment.class);
    	intent.putExtra("task_id", task_id);
        act.startActivity(intent);
    }
    
    public static void gotoPlayVideoActivity(FragmentActivity act, Attachment att, String statusId) {
		// The local path is ATTACHMENT_PATH plus the file id plus the name's extension from its
		// last '.'; e.g. id "a1" and name "clip.MP4" give ATTACHMENT_PATH + "a1.MP4", while a name
		// without '.' gets no extension.
		StringBuffer filename = new StringBuffer(FileUtils.ATTACHMENT_PATH);
		filename.append(att.getFileId());
		if(att.getFileName().lastIndexOf('.')!=-1){
			filename.append(att.getFileName().substring(
					att.getFileName().lastIndexOf('.')));
		}
		// 判断文件是否存在，存在则打开，否则下载
		File file = new File(filename.toString());
		if (!file.exists()) {
			// 文件不存在，下载
			Intent intent = new Intent();
			// The ".mp4" test matches anywhere in the lowercased name, not only at the end; in
			// this branch the download is started only when isAttachmentFileExist reports no
			// fileId + ".mp4", otherwise nothing is launched.
			if (att.getFileName().toLowerCase()
							.lastIndexOf(".mp4") != -1) {
				if (att.getFileName().toLowerCase()
								.lastIndexOf(".mp4") == -1 || !FileUtils
								.isAttachmentFileExist(att.getFileId()
										+ ".mp4")) {
					intent.putExtra("attachment", (Serializable) att);
					intent.putExtra("timeline_id", statusId);
					intent.setClass(act, DownloadAttachmentActivity.class);
					act.startActivity(intent);
				}
			} else {
				// Non-video downloads also carry an empty "comefrom" extra; both download paths
				// pass the attachment and the timeline id.
				intent.putExtra("comefrom", "");
				intent.putExtra("attachment", (Serializable) att);
				intent.putExtra("timeline_id", statusId);
				intent.setClass(act, DownloadAttachmentActivity.class);
				act.startActivity(intent);
			}
		} else {
			// 文件存在，打开
			Intent intent = new Intent();
			if (att.getFileName().toLowerCase()
							.lastIndexOf(".mp4") != -1) {
				// An existing video plays from ATTACHMENT_PATH + fileId + ".mp4" when that file is
				// present; other existing files are handed to FileOpenUtils with the path built
				// above.
				if (att.getFileName().toLowerCase()
								.lastIndexOf(".mp4") != -1 && FileUtils
								.isAttachmentFileExist(att.getFileId()
										+ ".mp4")){
					intent.putExtra("source", FileUtils.ATTACHMENT_PATH
							+ att.getFileId() + ".mp4");
					intent.setClass(act, PlayVideoActivity.class);
					act.startActivity(intent);
				}
			} else {
				FileOpenUtils fileOpen = new FileOpenUtils();
				fileOpen.openFile(att.getFileName(), file, act);
			}
		}
	}
    
	public static void gotoUserInfoActivity(Context ctx, User user){
		// Properties.userID, "userName" and "profileImageURL" are the keys the person info screen
		// reads.
		Bundle bundle = new Bundle();
		bundle.putSerializable(Properties.userID,user.id);
		bundle.putSerializable("userName",user.getScreenName());
		bundle.putSerializable("profileImageURL",user.profileImageUrl);
		gotoActivityNotFinishWithBundle(ctx,PersonInfoFragmentActivity.class, bundle);
	}
	
	public static void gotoUserInfoActivity(Context ctx, User user, String weChatNetworkId, String weChatDomainName, String weChatName){
		Bundle bundle = new Bundle();
		bundle.putSerializable(Properties.userID,user.id);
		bundle.putSerializable("userName",user.getScreenName());
		bundle.putSerializable("profileImageURL",user.profileImageUrl);
		// The three WeChat strings are added as given, so null values simply arrive as null
		// extras.
		bundle.putString("weChatDomainName",weChatDomainName);
		bundle.putString("weChatNetworkId",weChatNetworkId);
		bundle.putString("weChatName",weChatName);
		gotoActivityNotFinishWithBundle(ctx,PersonInfoFragmentActivity.class, bundle);
	}
	
	/**人物状态**/
	public static void gotoTribePersonStatusActivity(Context ctx, User user){
		Bundle bundle = new Bundle();
		// The whole User object goes under "USER_INFO", rather than separate fields.
		bundle.putSerializable("USER_INFO",user);
		gotoActivityNotFinishWithBundle(ctx,TribePersonStatusActivity.class, bundle);
	}
	
	public static void gotoUserInfoActvityFromNotice(Context ctx, String userid, String name, String profileImageUrl){
		Bundle bundle = new Bundle();
		bundle.putSerializable(Properties.userID,userid);
		bundle.putSerializable("userName",name);
		bundle.putSerializable("profileImageURL",profileImageUrl);
		gotoActivityNotFinishWithBundle(ctx,PersonInfoFragmentActivity.class, bundle); 
	}

	public static void gotoTaskActivity(Context ctx, Status status){
		Bundle bundle = new Bundle();
		bundle.putSerializable("forwardContent",status.text);
		// "task_owner" is added only when the status has a user, so the task screen must cope with
		// its absence.
		if(null != status.user) {
			bundle.putSerializable("task_owner", status.user.screenName);
		}
		gotoActivityNotFinishWithBundle(ctx,CreateTaskFragment.class, bundle);
	}

	public static void gotoTimelineBodyActivity(Context ctx, Status status, int fromType, AbstractDataHelper<Status> dataHelper, boolean isWeChat, String weChatNetworkId, String weChatNetworkName){
		// updateCommentIsRead(true) runs on the Status before it is put into the bundle, so
		// whatever it changes on the object is what the detail screen receives.
		status.updateCommentIsRead(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatus",status);
		bundle.putInt("TimelineFromType",fromType);
		// "TimelineCategory" is present only when a data helper is given.
		if(dataHelper != null){
			bundle.putString("TimelineCategory", dataHelper.getCategory());
		}
		bundle.putBoolean("IsWeChat",isWeChat);
		bundle.putString("weChatNetworkId", weChatNetworkId);
		bundle.putString("wechat_network_name", weChatNetworkName);
		gotoActivityNotFinishWithBundle(ctx,TimeLineBodyFragmentActivity.class,bundle);
	}
	
	public static void gotoTimelineBodyActivity(Context ctx, Status status, int fromType, AbstractDataHelper<Status> dataHelper){
		status.updateCommentIsRead(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatus",status);
		bundle.putInt("TimelineFromType",fromType);
		if(dataHelper != null){
			bundle.putString("TimelineCategory", dataHelper.getCategory());
		}
		gotoActivityNotFinishWithBundle(ctx,TimeLineBodyFragmentActivity.class,bundle);
	}
	
	public static void gotoTimelineBodyActivity(Context ctx, String statusId, String inboxId, boolean isPrivate){
		Bundle bundle = new Bundle();
		// This variant passes only ids, not a Status object, and marks the source as the inbox.
		bundle.putSerializable("TimelineStatusId",statusId);
		bundle.putSerializable("InboxId",inboxId);
		bundle.putBoolean("Private",isPrivate);
		bundle.putInt("TimelineFromType",TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_INBOX);
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
	}
	
	public static void gotoTimelineBodyActivity(Context ctx, String statusId, String inboxId, String circle, String wechatNetworkId, String wechatNetworkName){
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatusId",statusId);
		bundle.putSerializable("InboxId",inboxId);
		// "IsWeChat" is always true here, with the network id, name and circle passed alongside.
		bundle.putBoolean("IsWeChat", true);
		bundle.putString("weChatNetworkId", wechatNetworkId);
		bundle.putString("wechat_network_name", wechatNetworkName);
		bundle.putInt("TimelineFromType",TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_INBOX);
		bundle.putString("circle", circle);
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
	}
	
	public static void gotoTimelineBodyFromLike(Context ctx, String statusId, String noticeId, boolean isPrivate){
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatusId",statusId);
		// Like-notice variants pass "NoticeId" and FROM_TYPE_TIMELINE_LIKE; this one also passes
		// the "Private" flag.
		bundle.putSerializable("NoticeId",noticeId);
		bundle.putBoolean("Private",isPrivate);
		bundle.putInt("TimelineFromType",TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_LIKE);
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
	}
	
	public static void gotoTimelineBodyFromLike(Context ctx, String statusId, String noticeId, String circle){
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatusId",statusId);
		bundle.putSerializable("NoticeId",noticeId);
		// This like-notice variant passes a "circle" string instead of the "Private" flag.
		bundle.putString("circle", circle);
		bundle.putInt("TimelineFromType",TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_LIKE);
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class, bundle);
	}
	
	
    public static int getTitleBarHeight(Activity activity) { 
        int topHeight = activity.getWindow().findViewById(android.R.id.content).getTop(); 
        // Title bar height is the content view's top minus the status bar height; e.g. content top
        // 123 px and status bar 48 px give 75 px. Called before layout, getTop returns 0 and the
        // result goes negative.
        return topHeight - getWindowStatusBarHeight(activity);
    } 

    public static int getActionBarHeight(Activity activity) {
    	// The Activity must be an AppCompatActivity with a support action bar, or the cast or the
    	// getHeight call throws.
    	return ((AppCompatActivity)activity).getSupportActionBar().getHeight();
    }
    
    public static int getWindowStatusBarHeight(Activity activity) {
        Rect frame = new Rect(); 
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        // The top of the window's visible display frame is taken as the status bar height.
        return frame.top;
    }
	
	public static void gotoActivity(Context context,
			Class actClass) {
		Intent intent = new Intent(context, actClass);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	public static void gotoActivityNotFinish(Context context,
			Class dest) {
		Intent intent = new Intent(context, dest);
		context.startActivity(intent);
	}
	
	public static void gotoActivityWithBundle(Context context,
			Class actClass, Bundle bundle) {
		Intent intent = new Intent(context, actClass);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).finish();
	}

    @SuppressWarnings("deprecation")
    public static String getIntentDataFilePath(Activity contex, Uri intentDataUrl){
        String  filePath = null;
        if(intentDataUrl != null){
            // For "content" URIs the first row of the provider's full projection is read at column
            // 1; other schemes use the URI path, and a null URI yields null. An empty cursor makes
            // moveToFirst return false and getString fail.
            if("content".equals(intentDataUrl.getScheme())){
                Cursor cursor = contex.managedQuery(intentDataUrl,  null,  null,  null,  null);
                cursor.moveToFirst();
                filePath = cursor.getString(1);
            }else{
                filePath = intentDataUrl.getPath();
            }
        }
        return filePath;
    }
    
    @SuppressWarnings("deprecation")
    public static String getIntentDataFileName(Activity contex, Uri intentDataUrl) {
    	
        String  fileName = null;
        if(intentDataUrl != null){
            if("content".equals(intentDataUrl.getScheme())){
                Cursor cursor = contex.managedQuery(intentDataUrl, null, null, null, null);
                cursor.moveToFirst();
                // Same lookup as the path helper but reading column 3; non-content URIs use the
                // last path segment as the name.
                fileName = cursor.getString(3);
            }else{
                fileName = intentDataUrl.getLastPathSegment();
            }
        }
        return fileName;
    }
	
	
	public static void gotoActivityForResult(Activity activity, Class actClass, int requestCode) {
		Intent intent = new Intent(activity, actClass);
		// The result comes back to this activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}	
	

	public static void gotoActivityNotFinishWithBundle(Context context,
			Class dest, Bundle bundle) {
		Intent intent = new Intent(context, dest);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void gotoActivityForResultWithBundle(Activity activity, Class actClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, actClass);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoActivityForResultWithBundle(Fragment fragment, Class actClass, Bundle bundle, int requestCode) {
		// The Intent is built from the host activity, but starting it through the fragment
		// delivers the result to the fragment's onActivityResult; a detached fragment returns a
		// null activity.
		Intent intent = new Intent(fragment.getActivity(), actClass);
		intent.putExtras(bundle);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	public static void startShare(Context ctx, String subject, String chooserTitle, String content){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the chooser, which lists every
		// app able to receive plain text.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(Intent.createChooser(intent, chooserTitle));
	}
	
	public static void startViewUrl(Context ctx, String url){
		// Any failure, such as no app handling the URL, is caught and shown as a toast saying no
		// browser is currently available.
		try{
		    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ctx.startActivity(it);
		}catch(Exception e){
			ToastUtils.showMessage(ctx, 
					"当前无可用浏览器");
		}
	}
	
}
