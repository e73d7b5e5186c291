/*
 * Serializable message model that holds text, identifiers, state and counters, and media data,
 * exposed both as public fields and through plain getters and setters. MessageTransform declares a
 * one-step conversion that returns a CommonMessage from an existing one.
 */
package com.norlavex.client.domain;

import android.os.Bundle;

import com.norlavex.client.R;

import java.io.Serializable;
import java.util.Date;

public class CommonMessage implements Serializable{

    private static final long serialVersionUID = -328837307578998176L;

    public enum SessionMark{DEFAULT,BACKLOG}

    /*
    * 消息文本type
    * */
    public String mText; //消息内容主体
    public String mName;
    /**
     * Defaults to DEFAULT; BACKLOG is the only other value the enum allows.
     */
    public SessionMark mMark = SessionMark.DEFAULT;//消息右上角的提示信息图标
    public Date mUpdateTime; //上次刷新时间
    /**
     * A long counter starting at 0; setTipNum stores any value, negative included, without checks.
     */
    public long mTipNum= 0;            //提示消息个数
    /**
     * Starts at 4; setMessageState replaces it with any int and getMsgState returns it unchecked.
     */
    public int mMessageState =4; //消息开始时候的状态:本地存储，发送接收
    public String mMessageLocalID;
    public String mMessageServiceID;
    public static final int PRIORITY_DEFAULT_VALUE=0; // 默认消息优先级值
    /**
     * Nothing in this class limits the range or sorts by it; ordering is left to whoever reads the
     * field.
     */
    public int mPriority =PRIORITY_DEFAULT_VALUE; //消息优先级值越高，优先级越高
	/*
    * 消息内容type
    * */
    public String[] mPhotos;            //消息图片       数组表示
    public Bundle mPhotoBundle;        //存储视频信息，包，时长，本地路径等
    public Bundle mMessageBundle;       //存储语音的信息，本地路径，时长等
    public String mChildLocalID;       //被回复的消息ID
    public String mChildServiceID;
    /**
     * Holds an Android drawable resource ID rather than a drawable, so the message can be
     * serialized without loading resources.
     */
    public int mBackgroundId =R.drawable.selector_listview_item;
    public boolean mHasDetail=false;

    public boolean hasDetail(){
        return mHasDetail;
    }
    public Bundle getPhotoBundle(){
        return mPhotoBundle;
    }
    /**
     * Writes mPhotoBundle, the same field getPhotoBundle returns; mMessageBundle has its own
     * setter below.
     */
    public void setExtraBundle(Bundle bundle){this.mPhotoBundle=bundle;}

    public Bundle getMessageBundle(){return this.mMessageBundle;}

    public void setMessageBundle(Bundle bundle){this.mMessageBundle=bundle;}

    public String getName(){
        return this.mName;
    }
    public void setName(String name){
        this.mName=name;
    }

    /**
     * A drawable resource ID for the portrait, kept per instance so each message can carry its
     * own.
     */
    public int defaultPhotoId = R.drawable.portrait;

    public SessionMark getMessageMark(){
        return this.mMark;
    }
    public void setMessageMark(SessionMark mark){
        this.mMark=mark;
    }
    public void setUpdateTime(Date upTime){this.mUpdateTime = upTime;}

    public Date getUpdateTime(){return this.mUpdateTime;}

    public int getMsgState(){return mMessageState;}
    public void setMessageState(int stateNum){this.mMessageState =stateNum;}

    public void setTipNum(long tipNum){this.mTipNum =tipNum;}

    public long getTipNum(){return this.mTipNum;}

    public void setMessageLocalID(String mid){this.mMessageLocalID=mid;}

    public String getMessageLocalID(){return this.mMessageLocalID;}

    public void setMessageServiceID(String messageServiceID) {this.mMessageServiceID = messageServiceID;}

    public String getMessageServiceID() {return this.mMessageServiceID;}

    public String[] getPhotos(){return this.mPhotos;}

    public void setPhotos(String[] photos){this.mPhotos = photos;}

    public String getText(){return this.mText;}

    public void setText(String text){this.mText = text;}


    // interface definition
    public static interface MessageTransform {
        /**
         * DirectMessage's convertToSession shows the parallel session form, which fills the passed
         * object or creates a new one when given null.
         */
        public CommonMessage convertToMessage(CommonMessage messageContent);
    }



}
