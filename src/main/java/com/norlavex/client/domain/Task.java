/*
 * Models a task parsed from a response wrapper. Both constructors first require a true "success"
 * flag and otherwise throw WeiboException with the "errormsg" text. The body comes from "task", or
 * from "detail" when "task" is absent. constructJson fills the fields, falls back to the creation
 * date when the due date is blank, and walks the executors to pick finishUser and leader, each of
 * which is set only by a matching executor.
 */
package com.norlavex.client.domain;

import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;
import com.norlavex.client.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task implements Serializable {

    private static final long serialVersionUID = 5254440125474428243L;


    public String id;
    public String statusId;
    /**
     * Read with optInt, so a missing key gives 0.
     */
    public int status;
    public String content;
    public Date createDate;
    public Date needFinishDate;
    public Date finishDate;
    public String createUserId;
    public String finishUserId;
    /**
     * Kept as Integer so that a missing or JSON-null sourceType stays null rather than 0.
     */
    public Integer sourceType;
    public String microblogId;
    public String commentId;
    public String messageId;
    public String groupId;
    public String groupName;
    public String visibility;
    public String directorId;//负责人
    public String directorName;//负责人


    public String origThreadId;
    public String origContent;
    public String origUserName;


    public User createUser;
    public User finishUser;
    /**
     * Set to the user of the last executor flagged isDirector; null when none is flagged.
     */
    public User leader=null;
    public List<Attachment> attachemts = new ArrayList<Attachment>();

    public boolean notifyBySMS = false;

    public List<Executor> executors = new ArrayList<Executor>();

    public boolean hasViewDetailPermission = false;

    public Task() {}

    /**
     * 构建一个Task对象
     * @param str json数据
     * @throws com.norlavex.client.network.exception.WeiboException
     */
    public  Task(String str) throws WeiboException {
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            boolean success=json.optBoolean("success");
            if(!success){
                String errormsg=json.optString("errormsg");
                throw new WeiboException(errormsg);
            }
            if (null != json.optJSONObject("task")) {
                constructJson(json.optJSONObject("task"));
            } else {
                if (null != json.optJSONObject("detail")) {
                    constructJson(json.optJSONObject("detail"));
                }
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + str, e);
        }
    }

    /**
     * Applies the same success check and body selection as the string constructor, but json must
     * be non-null.
     */
    public  Task(JSONObject json) throws WeiboException {
        boolean success=json.optBoolean("success");
        if(!success){
            String errormsg=json.optString("errormsg");
            throw new WeiboException(errormsg);
        }
        if (null != json.optJSONObject("task")) {
            constructJson(json.optJSONObject("task"));
        } else {
            if (null != json.optJSONObject("detail")) {
                constructJson(json.optJSONObject("detail"));
            }
        }

    }

    private void constructJson(JSONObject json) throws WeiboException {
        this.id = json.optString("taskNewId");
        this.status = json.optInt("status");
        content = json.optString("content");
        this.statusId = json.optString("statusId");
        // This value is provisional: if the raw needFinishDate string is blank, it is replaced
        // with createDate after createDate has been parsed.
        needFinishDate = JSONUtil.parseDate(json.optString("needFinishDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
        finishDate = JSONUtil.parseDate(json.optString("finishDate"),"EEE MMM dd HH:mm:ss.SSS z yyyy");
        if(json.isNull("sourceType")) {
            sourceType = null;
        } else {
            this.sourceType = json.optInt("sourceType");
        }
        this.microblogId=json.optString("microblogId");
        this.commentId=json.optString("commentId");
        this.messageId=json.optString("messageId");
        this.visibility=json.optString("visibility");
        this.groupId = json.optString("groupId");
        this.groupName=json.optString("groupName");
        // When "createUser" is absent, optJSONObject gives null and that null is passed to User.
        createUser = new User(json.optJSONObject("createUser"));
        createDate = JSONUtil.parseDate(json.optString("createDate"), "EEE MMM dd HH:mm:ss.SSS z yyyy");

        // Tests the raw string rather than the parsed date, and must run after createDate is set;
        // otherwise the fallback would copy null.
        if(!StringUtils.hasText(json.optString("needFinishDate"))){
            needFinishDate=createDate;
        }

        this.notifyBySMS=json.optBoolean("notifyBySMS");
        directorId=json.optString("directorId");
        directorName=json.optString("directorName");
        this.origThreadId=json.optString("orig_thread_id");
        this.origUserName=json.optString("orig_userName");
        this.origContent=json.optString("orig_content");
        hasViewDetailPermission = json.optBoolean("hasViewDetailPermission");
        if(!json.isNull("executors")){
            JSONArray executorsJson = json.optJSONArray("executors");
            if(null != executorsJson && executorsJson.length() > 0){
                for(int i = 0; i < executorsJson.length(); i++) {
                    Executor e = new Executor(executorsJson.optJSONObject(i));
                    // With several matching executors, the last one wins for finishUser and for
                    // leader, and one executor can fill both.
                    if (e.isFinish) {
                        this.finishUser = e.user;
                    }
                    if(e.isDirector){
                        leader=e.user;
                    }
                    executors.add(e);
                }
            }
        }

        if(!json.isNull("attachment")){

            JSONArray json_attachment = json.optJSONArray("attachment");

            if(null != json_attachment && json_attachment.length() > 0)

            {
                // Non-object elements reach Attachment as null from optJSONObject.
                for(int i=0;i<json_attachment.length();i++)
                {
                    attachemts.add(new Attachment(json_attachment.optJSONObject(i)));
                }
            }
        }

    }

    /**
     * One executor of a task: its user plus whether it finished the task and whether it is the
     * director.
     */
    public static class Executor implements Serializable {
        private static final long serialVersionUID = -8948436290288676166L;
        public User user;
        public boolean isFinish = false;
        public boolean isDirector=false;

        public Executor() {}

        public Executor(JSONObject json) throws WeiboException {
            // A null object leaves user null and both flags false, so constructJson adds an
            // executor that matches neither role.
            if (json != null) {
                parseJson(json);
            }
        }

        private void parseJson(JSONObject json) throws WeiboException {
            user = new User(json.optJSONObject("user"));
            isFinish = json.optBoolean("isFinish");
            isDirector = json.optBoolean("isDirector");
        }

    }

}
