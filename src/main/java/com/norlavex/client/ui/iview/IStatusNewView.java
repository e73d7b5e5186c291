package com.norlavex.client.ui.iview;

import android.content.Intent;

import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.StatusAttachment;

import java.util.ArrayList;

/**
 * Callbacks the status-writing screen implements. Every method takes plain values, lists or an
 * Intent, so an implementation only needs the StatusAttachment and StatusWriteType types from the
 * data layer.
 */
public interface IStatusNewView {

	public void initDatasCompleted(String stateStr);

	public void layoutCompleted(boolean isReply, boolean isAtPerson,
			ArrayList<StatusAttachment> paths, int state, String content,
			String topic, String atName, String ShareReplyName,
			String replyHasOrg, String replyUserName, int repostOrComment,
			String groupName, String groupID, String groupFoundName);

	public void openImageFilter(ArrayList<StatusAttachment> paths,int position);
	
	
	public void shareTarget(String return_include,String return_url);	
	
	public void shareTargetRuturn(String groupName,String groupId, String groupFoundName);
	
	public void updateSendStatus(boolean enabled);
	
	public void locationStatus(boolean isShow, boolean isShowProgress,
			double x, double y, String address);

	public void updateLocation(int iconId, String address);

	public void recordVideo(boolean createPermitSuccess, boolean recordPermitSuccess, boolean success_1, boolean success_2);

	public void playVideo(String path);

	public void updateOperationBarStatus(boolean replyVisible, boolean atPersonVisible, boolean topicVisible);

	public void addTopic(String topicR);

	public void atPerson(boolean isShowProgress, boolean isShowAtUser,String atMesg);

	public void showTokenError(boolean forceClose, String reason);

	public void setStatusContent(String content,int index, String mRecord);
	

	public void closed(boolean isClose,String errorMessage);
	
	/**
	 * The Intent is handed over as it is; state is an int whose meaning this interface does not
	 * fix.
	 */
	public void sent(boolean sendSucess,int state,Intent data);

	public void pickMultiImage(ArrayList<StatusAttachment> statusUrls, boolean isReply, boolean isShareStatus);

	/**
	 * The second parameter is a StatusWriteType even though it is named isReply.
	 */
	public void writeStyleResponse(boolean isSuccess, StatusWriteType isReply, String message);
}
