/*
 * Declares the callbacks that a status-writing screen implements so another component can push
 * state into it. The calls cover initial data and layout, attachments, share target, location,
 * video, topics, mentions, token errors, closing and the send result. Each method only receives
 * values, and none returns anything, so all data flows one way into the view.
 */
package com.norlavex.client.ui.iview;

import android.content.Intent;

import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.StatusAttachment;

import java.util.ArrayList;

public interface IStatusNewView {

	public void initDatasCompleted(String groupId);

	/**
	 * Delivers the whole initial screen state in one call: attachments, write type, share target,
	 * draft content, reply preview and the remaining content length.
	 */
	public void layoutCompleted(boolean isSelectShareTarget, boolean isTopic,
			ArrayList<StatusAttachment> attachmentList, int statusWriteType, String groupId,
			String shareTarget, String shareTargetLogo, String content,
			String commentFromName, String tagLocation, int contentLeftLength,
			String replyLogo, String replyName, String replyContent);

	public void openImageFilter(ArrayList<StatusAttachment> attachmentList,int position);
	
	
	public void shareTarget(String groupId,String groupName);	
	
	public void shareTargetRuturn(String groupId,String groupName, String groupLogoUrl);
	
	public void updateSendStatus(boolean enabled);
	
	/**
	 * Reports location availability and connectivity together with the coordinates and address, so
	 * the view can show a position or an error.
	 */
	public void locationStatus(boolean canLocal, boolean hasConnect,
			double lat, double lon, String address);

	public void updateLocation(int status, String address);

	public void recordVideo(boolean isTakePicOnly, boolean isMakeVideoOnly, boolean isFromOperation, boolean isCanRecord);

	public void playVideo(String path);

	public void updateOperationBarStatus(boolean isTransponded, boolean isAddedVideo, boolean isAddedImage);

	public void addTopic(String groupId);

	public void atPerson(boolean isTranspond, boolean isFromOperation,String groupId);

	public void showTokenError(boolean isTokenExpired, String domainName);

	/**
	 * The startPosition argument gives the position in content that goes with the new text.
	 */
	public void setStatusContent(String content,int startPosition, String groupId);
	

	public void closed(boolean isDraftChanged,String domainName);
	
	/**
	 * The state code and the Intent come back alongside the success flag, so the view can pass the
	 * outcome on.
	 */
	public void sent(boolean sendSucess,int state,Intent data);

	public void pickMultiImage(ArrayList<StatusAttachment> attachmentList, boolean isFromOperation, boolean isMediaMounted);

	public void writeStyleResponse(boolean isFromOperation, StatusWriteType statusWriteType, String groupId);
}
