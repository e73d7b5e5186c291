/*
 * Builds a direct-message model from four sources and converts it into a CommonSession. Server
 * JSON goes through doConstruct, optionally after BaseDomain's header step. Gson reads a stored
 * JSON string or a cursor's json column, and fromCommonSession rebuilds a message from a session.
 * The int type field is a bit set: base 1, 0x10 for pictures, 0x20 for a location, and 2, 8 or 4
 * for an audio, video or other first attachment. doConstruct and fromCommonSession set that field,
 * and convertToSession passes it on. Equality and hashing depend only on id.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.AMRUtil;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.JSONUtil;
import com.norlavex.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectMessage extends BaseDomain implements Serializable,CommonSession.SessionTransform{

    private static final long serialVersionUID = -3253021825891789737L;
    public  String id;
    public  String text;
    public  String sender_id;
    public  String recipient_id;
    public  long created_at;
    public  String sender_screen_name;
    public  String recipient_screen_name;
    public  String thread_id;
    public  Boolean unread =false;
    public int attachmentCount=0;
    public ArrayList<Attachment> attachments;

    // 类型标志位
    public int type = 1;
    /**
     * Counts parsed pictures and stays 0 for a missing or empty array; convertToSession copies
     * pictures only when it is above 0.
     */
    public int picCount =0;
    public String thumbnail_pic ="";
    public String bmiddle_pic = "";
    public String original_pic = "";
    public ArrayList<Picture> pictures;

    public  User sender;
    public  User recipient;
    private int participantCount =0;// 默认为0

    public boolean system =false; //系统消息标记

    /**
     * -1 marks a missing coordinate. A location counts only when neither coordinate is -1 and
     * featureName is non-empty.
     */
    public double latitude=-1;
    public double longitude=-1;

    public String featureName;

    public boolean temp_local=false;

    /**
     * Copied from a CommonSession's mId in fromCommonSession and handed back as mId by
     * convertToSession when the message has a server id.
     */
    public String temp_local_id;

    public String temp_local_thread_id;

    /**
     * Starts at 4, is set to 2 by doConstruct, and is copied from the session's mMsgState by
     * fromCommonSession.
     */
    public int sendDataProcessType=4;

    DirectMessage(){;}

    /**
     * Parses only the message body, so the header fields inherited from BaseDomain stay at their
     * defaults.
     */
    DirectMessage(JSONObject json) throws WeiboException{
        doConstruct(json);
    }
    /**
     * Runs BaseDomain's version-header handling before the body, so the upgrade decision is made
     * even if body parsing later throws.
     */
    DirectMessage(JSONObject json,int responseCode)throws WeiboException{
        constructJson(json,responseCode);
    }

    protected void constructJson(JSONObject json, int responseCode) throws WeiboException {
        constructHeaderJson(json,responseCode);
        doConstruct(json);
    }

    private void doConstruct(JSONObject json)throws WeiboException{
        this.sendDataProcessType = 2;
        id = json.optString("id");
        text=json.optString("text");
        sender_id = json.optString("sender_id");
        recipient_id = json.optString("recipient_id");
        // Stored as epoch milliseconds parsed from a string with day name, month name, day, time,
        // zone and year in that order.
        created_at = JSONUtil.parseDate(json.optString("created_at"),"EEE MMM dd HH:mm:ss z yyyy").getTime();
        sender_screen_name = json.optString("sender_screen_name");
        recipient_screen_name = json.optString("recipient_screen_name");
        thread_id = json.optString("thread_id");
        // optBoolean, optInt and optDouble fall back to false, 0 and the given -1 when a key is
        // absent, so a message without coordinates keeps both at -1.
        unread = json.optBoolean("unread");
        system = json.optBoolean("system");
        latitude = json.optDouble("latitude",-1);
        longitude = json.optDouble("longitude",-1);
        featureName = json.optString("address","");
        participantCount = json.optInt("participantCount");
        sender=new User(json.optJSONObject("sender"));
        recipient=new User(json.optJSONObject("recipient"));

        type = 1;

        // 标志是否带有地图
        if(latitude!=-1&&longitude!=-1&&!Utils.isEmptyString(featureName)){
            type|=0x20;
        }
        // isNull is true for a missing key and for a JSON null, and pictures stays null in both
        // cases. Any other value creates the list, even if it ends up empty.
        if(!json.isNull("pictures")){
            pictures = new ArrayList<Picture>();
            JSONArray json_pictures = json.optJSONArray("pictures");
            // optJSONArray returns null when the value is not an array, which leaves the list
            // empty and picCount at 0.
            if(json_pictures!=null&&json_pictures.length()>0){
                for(int i =0;i<json_pictures.length();i++){
                    pictures.add(new Picture(json_pictures.optJSONObject(i)));
                }

                // The top-level thumbnail, middle and original URLs mirror the first picture only.
                thumbnail_pic=pictures.get(0).thumbnail_pic;
                original_pic=pictures.get(0).original_pic;
                bmiddle_pic=pictures.get(0).bmiddle_pic;

                type|=0x10;
            }
            picCount=pictures.size();
        }

        // The list is created whenever the key holds a non-null value, but attachmentCount stays 0
        // unless the array has entries.
        if(!json.isNull("attachment")){
            attachments=new ArrayList<Attachment>();
            JSONArray json_attachment=json.optJSONArray("attachment");
            if(json_attachment!=null&&json_attachment.length()>0){
                for(int i =0;i<json_attachment.length();i++){
                    attachments.add(new Attachment(json_attachment.optJSONObject(i)));
                }
                Attachment attachment = attachments.get(0);
                // Only the first attachment's file-name suffix picks the flag, and endsWith is
                // case-sensitive, so "clip.MP4" gets the generic 4.
                if (attachment.getFileName().endsWith(".amr")) {//音频
                    type|=2;
                } else if (attachment.getFileName().endsWith(".mp4")) {//视频
                    type|=8;
                }else{
                    type|=4;
                }

                attachmentCount=attachments.size();
            }
        }

    }

    public  String getId(){
        return this.id;
    }

    public  String getText(){
        return this.text;
    }

    public  String getSenderId(){
        return this.sender_id;
    }

    public  String getRecipientId(){
        return this.recipient_id;
    }

    public  int getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    public  long getCreatedAt(){
        return this.created_at;
    }

    public  String getSenderScreenName(){
        return  this.sender_screen_name;
    }

    public  String getRecipientScreenName(){
        return this.recipient_screen_name;
    }

    public  String getThreadId(){
        return this.thread_id;
    }

    public  User getSender(){return this.sender;}
    public List<User> userMemberList ;

    public  List<User> getUserMember(){return this.userMemberList;}

    public  User getRecipient(){return this.recipient;}

    /**
     * Returns null when "thread" is missing or JSON null. Otherwise the value is read as a string
     * and parsed by DirectMessageLion, and any JSONException is rethrown wrapped in this class's
     * checked exception.
     */
    public static DirectMessageLion constructDirectMessageLion(JSONObject jsonObject) throws WeiboException{
        DirectMessageLion lion=null;

        if(!jsonObject.isNull("thread")){
            try {
                lion=DirectMessageLion.constructDirectMessageLion(jsonObject.getString("thread"));
            } catch (JSONException e) {
                throw new WeiboException(e);
            }
        }
        return lion;
    }

    public static DirectMessage constructDirectMessages(JSONObject jsonObject)throws WeiboException{
        return new DirectMessage(jsonObject);
    }

    /**
     * Builds one message per array slot, in order, with the single-argument constructor, so no
     * header handling runs for list items.
     */
    public static  List<DirectMessage> constructDirectMessages(JSONArray list)throws WeiboException{
        int size =list.length();
        List<DirectMessage> messages = new ArrayList<DirectMessage>(size);

        for(int i =0;i<size;i++){
            messages.add(new DirectMessage(list.optJSONObject(i)));
        }
        return messages;
    }

    /**
     * Matches equals, which also compares only id: two instances with id "42" count as one entry
     * in a HashSet even if their text differs.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Two null ids count as equal, and any argument that is not a DirectMessage gives false.
     */
    public boolean equals(Object obj) {
        return obj == null ? false : this == obj
                || (obj instanceof DirectMessage && (id == null ? ((DirectMessage) obj).id == null : id.equals(((DirectMessage) obj).id)));
    }

    public String toString() {
        return "DirectMessage{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", sender_id=" + sender_id +
                ", recipient_id=" + recipient_id +
                ", created_at=" + created_at +
                ", sender_screen_name='" + sender_screen_name + '\'' +
                ", recipient_screen_name='" + recipient_screen_name + '\'' +
                ", sender=" + sender +
                ", recipient=" + recipient +
                '}';
    }

    public boolean isSendMail() {
        return sendMail;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    private boolean sendMail;

    /**
     * Gson fills fields straight from the JSON and skips doConstruct, so type and the counts are
     * taken as stored rather than recomputed.
     */
    public static DirectMessage fromJson(String data){
        return new Gson().fromJson(data,DirectMessage.class);
    }

    /**
     * Reads the message from the json column at the cursor's current row, so the cursor must
     * already be positioned on a row.
     */
    public static DirectMessage fromCursor(Cursor dataCursor){
        String json = dataCursor.getString(dataCursor.getColumnIndex("json"));
        return new Gson().fromJson(json,DirectMessage.class);
    }


    public static DirectMessage fromCommonSession(CommonSession session){

        DirectMessage message = new DirectMessage();

        message.temp_local_id =session.mId;
        message.id = session.mServiceID;

        message.created_at =session.mCreate;
        message.unread= false;
        message.thread_id=session.mThreadID;
        message.sendDataProcessType =session.mMsgState;

        // The sender depends on the session kind. SYSTEM only sets the system flag. ME uses the
        // user from RuntimeConfig and also writes that user back into session.mUser. Any other
        // kind keeps the session's user.
        if(session.mType==CommonSession.MessageType.SYSTEM){
            message.system = true;
        }else if(session.mType==CommonSession.MessageType.ME){
            message.sender_id=RuntimeConfig.getUser().getId();
            message.sender=RuntimeConfig.getUser();
            session.mUser=RuntimeConfig.getUser();
        }else{
            message.sender=session.mUser;
        }
        message.text=session.mText;

        message.type=1;

        if(session.mPhotos!=null&&session.mPhotos.size()>0){
            message.type|=0x10;
            message.pictures=session.mPhotos;
            message.picCount=session.mPhotos.size();
        }
        if(session.mAttachments!=null&&session.mAttachments.size()>0){
            // mAttachmentType is OR-ed in whole. Because convertToSession stores the full type
            // there, a session made from a message of type 0x23 gives back 1|0x23 = 0x23.
            message.type|=session.mAttachmentType;
            message.attachments=session.mAttachments;
            message.attachmentCount=session.mAttachments.size();
        }

        //是否带有地图
        if(session.mLat!=-1&&session.mLon!=-1&& !Utils.isEmptyString(session.mFeatureName)){
            message.latitude=session.mLat;
            message.longitude=session.mLon;
            message.featureName =session.mFeatureName;
            message.type|=0x20;
        }

        return message;
    }

    @Override
    public CommonSession convertToSession(CommonSession convertMessage) {

        // A null target gets a new session. A passed-in one is filled in place and returned, and
        // its photos, attachments and location keep their old values when this message has none.
        if(convertMessage == null){
            convertMessage=new CommonSession();
        }

        // Without a server id the session gets state 3 and an mId built from created_at, so 5000
        // becomes "5000". With a server id it gets state 4, temp_local_id as mId, and id as
        // mServiceID.
        if(Utils.isEmptyString(this.id)){
            convertMessage.mMsgState=3;
            convertMessage.mId=String.valueOf(created_at);
        }else{
            convertMessage.mMsgState=4;
            convertMessage.mId=this.temp_local_id;
            convertMessage.mServiceID=id;
        }

        convertMessage.mUnread = this.unread;
        convertMessage.mThreadID =this.thread_id;
        convertMessage.mCreate = this.created_at;

        // The system flag takes precedence. Otherwise a sender_id equal to RuntimeConfig's user id
        // means ME, and anything else, a null sender_id included, means OTHER.
        if(system){
            convertMessage.mType =CommonSession.MessageType.SYSTEM;
        }else if(sender_id!=null&&sender_id.equals(RuntimeConfig.getUser().getId())){
            convertMessage.mType =CommonSession.MessageType.ME;
        }else{
            convertMessage.mType =CommonSession.MessageType.OTHER;
        }
        convertMessage.mUser = sender;
        convertMessage.mText = text;

        // The whole flag set goes into mAttachmentType, not just the attachment bits, and
        // fromCommonSession ORs it back.
        convertMessage.mAttachmentType = type;

        if(picCount>0){
            convertMessage.mPhotos=pictures;
        }
        if(attachmentCount>0){
            // Only audio, bit 2, gets a duration, because neither 8 nor 4 contains that bit, and
            // only the first attachment is measured.
            if((type&2)>0){
                Attachment attachment=attachments.get(0);
                // The directory constant and the file name are joined with no separator added, and
                // the duration is set only if that file exists.
                File amrFile = new File(String.format("%s%s",FileUtils.SDCARD_VOICE_STORE_DIR, attachment.getFileName()));
                if(amrFile.exists()){
                    // A read failure only prints the stack trace, and the conversion still
                    // completes without a duration.
                    try {
                        attachment.setFileTime(AMRUtil.getAmrDuration(amrFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            convertMessage.mAttachments=attachments;
        }
        if(latitude!=-1&&longitude!=-1&& !Utils.isEmptyString(featureName)){
            convertMessage.mLat = latitude;
            convertMessage.mLon = longitude;
            convertMessage.mFeatureName = featureName;
        }

        return convertMessage;
    }
}
