/*
 * Builds the HTTP request packets for to-do and task endpoints, and stores fetched to-do pages
 * locally. Each builder creates a fresh GET or POST packet, fills its parameter map and sets the
 * interface path, with the id of an existing item placed in the path; the caller sends the packet.
 * parseArrayTodoListFromJsonObject takes a to-do list reply and merges it into the local store for
 * one Category, so it pairs with getToDoList. Blank optional task fields get defaults before
 * sending: executors fall back to the given user id, the finish date to the end of today, and
 * group and attachment ids to empty strings.
 */
package com.norlavex.client.packet.task;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.WorkDataHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Todo;
import com.norlavex.client.domain.TodoMessage;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.DateUtils;
import com.norlavex.client.util.PagingUtil;
import com.norlavex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类名：任务业务相关接口
 */
public class TaskBusinessPacket {

    /**
     * Private and empty, so the class is only used through its static builders.
     */
    private TaskBusinessPacket() {
    }

    /**
     * 获取待办列表/json
     *
     * @param status
     * @param pageable
     */
    public static HttpClientKDJsonGetPacket getToDoList(final String status,
            final Paging pageable) {
        HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
        p.mHttpParameters.put("status", status);
        // PagingUtil writes the paging fields from pageable into the same parameter map, next to
        // status.
        PagingUtil.setTodoPaging(pageable, p.mHttpParameters);
        p.mInterfaceUrl = "/todo/v5/list.json";
        return p;
    }

    /**
     * Stores a /todo/v5/list.json page in the list of the given category: to-dos already stored
     * are updated, new ones inserted. A reply that does not parse stores nothing.
     */
    public static void parseArrayTodoListFromJsonObject(JSONObject json, Category category) {
        try {
            Todo todo = new Todo(json);
            // A reply without items leaves the store untouched and never opens the helper.
            if (todo.getItems() != null) {
                WorkDataHelper helper = new WorkDataHelper(MelvenixApplication.getContext(), category);
                List<TodoMessage> fresh = new ArrayList<TodoMessage>();
                for (TodoMessage message : todo.getItems()) {
                    if (helper.query(message.getTodoId()) != null) {
                        helper.update(message);
                    } else {
                        fresh.add(message);
                    }
                }
                helper.bulkInsert(fresh);
            }
        } catch (WeiboException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新待办事宜/json
     *
     * @param todoId
     * @param status
     * @param actId
     */
    public static HttpClientKDJsonPostPacket updateToDoList(final String todoId,
            final String status, final String actId) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        p.mHttpParameters.put("status", status);
        p.mHttpParameters.put("actId", actId);
        p.mInterfaceUrl = String.format("/todo/update-status/%s.json", todoId);
        return p;
    }

    /**
     * 常规任务创建接口
     *
     * @param type        如果是从微博/评论/私信创建任务，则为相应的类型；如果是独立创建任务，传-1；
     * @param sourceId    微博ID/评论ID/私信ID，即源ID
     * @param newId       灰度id，如果后台返回了，则传这个值，否则传空
     * @param content
     * @param finishDate  截止时间，为空时取今天的结束时间
     * @param visibility
     * @param groupId     任务组Id,如果为空字符串，则不指定
     * @param attachments 任务关联附件，如果为空字符串，则没有附件
     * @param executors   参与人,逗号分隔；为空时默认设置为user_id
     */
    public static HttpClientKDJsonPostPacket createTask(final int type,
            final String sourceId, final String newId, final String content,
            final String finishDate, final String visibility,
            final String groupId, final String attachments,
            final String executors, final String user_id) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        p.mHttpParameters.put("content", content);
        p.mHttpParameters.put("visibility", visibility);
        // When executors has no text, user_id is sent instead, so the given user becomes the only
        // participant.
        p.mHttpParameters.put("executors",
                StringUtils.hasText(executors) ? executors : user_id);
        p.mHttpParameters.put("groupId", StringUtils.hasText(groupId) ? groupId : "");
        p.mHttpParameters.put("attachmentIds",
                StringUtils.hasText(attachments) ? attachments : "");
        // With no finish date the request uses DateUtils.getEndTimeOfToday(); a given date is sent
        // unchanged.
        p.mHttpParameters
                .put("needFinishDate", StringUtils.hasText(finishDate) ? "" + finishDate
                        : DateUtils.getEndTimeOfToday());
        // type selects the endpoint and the source parameter: 0 sends microblogId, 1 commentId and
        // 2 messageId. Any other value, such as the -1 for a standalone task, posts to
        // /task/create.json with no source, taskNewId or isNew field.
        switch (type) {
            case 0:
                p.mInterfaceUrl = "/task/create/microblog.json";
                p.mHttpParameters.put("microblogId", sourceId);
                p.mHttpParameters.put("taskNewId", StringUtils.hasText(newId) ? newId : "");
                // isNew is the opposite of having a newId: newId "abc" sends taskNewId abc and
                // isNew no, while an empty newId sends an empty taskNewId and isNew yes.
                p.mHttpParameters.put("isNew", StringUtils.hasText(newId) ? "no" : "yes");
                break;
            case 1:
                p.mInterfaceUrl = "/task/create/comment.json";
                p.mHttpParameters.put("commentId", sourceId);
                p.mHttpParameters.put("taskNewId", StringUtils.hasText(newId) ? newId : "");
                p.mHttpParameters.put("isNew", StringUtils.hasText(newId) ? "no" : "yes");
                break;
            case 2:
                p.mInterfaceUrl = "/task/create/dm.json";
                p.mHttpParameters.put("messageId", sourceId);
                p.mHttpParameters.put("taskNewId", StringUtils.hasText(newId) ? newId : "");
                p.mHttpParameters.put("isNew", StringUtils.hasText(newId) ? "no" : "yes");
                break;
            default:
                p.mInterfaceUrl = "/task/create.json";
                break;
        }
        return p;
    }

    /**
     * 更新/json 更新常规任务的内容，截止时间，以及参与者
     *
     * @param id
     * @param content     内容
     * @param finishDate  截止时间
     * @param attachments 附件，逗号分隔
     * @param executors   参与人,逗号分隔
     */
    public static HttpClientKDJsonPostPacket updateTask(final String id,
            final String content, final String finishDate, final String attachments,
            final String executors, String user_id) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        p.mHttpParameters.put("content", content);
        p.mHttpParameters
                .put("needFinishDate", StringUtils.hasText(finishDate) ? "" + finishDate
                        : DateUtils.getEndTimeOfToday());
        p.mHttpParameters.put("attachmentIds",
                StringUtils.hasText(attachments) ? attachments : "");
        p.mHttpParameters.put("executors",
                StringUtils.hasText(executors) ? executors : user_id);
        // Only the path identifies the task: id "42" gives /task/update/42.json. The body uses the
        // same fallbacks as createTask but sends no groupId or visibility.
        p.mInterfaceUrl = String.format("/task/update/%s.json", id);
        return p;
    }

    /**
     * 获取任务信息/json
     *
     * @param id
     */
    public static HttpClientKDJsonGetPacket getTask(final String id) {
        HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
        // A GET with no parameters; the task id, in the path, is its only input.
        p.mInterfaceUrl = String.format("/task/show/%s.json", id);
        return p;
    }

    /**
     * 完成任务/json
     *
     * @param id
     */
    public static HttpClientKDJsonPostPacket finishTask(final String id) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        // The POST body is empty, so finishing depends only on the id in the path.
        p.mInterfaceUrl = String.format("/task/finish/%s.json", id);
        return p;
    }

    /**
     * 取消完成任务/json
     *
     * @param id
     * @param reason 取消原因
     */
    public static HttpClientKDJsonPostPacket unFinishTask(final String id, final String reason) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        // Unlike finishTask, cancelling sends a reason parameter along with the id in the path.
        p.mHttpParameters.put("reason", reason);
        p.mInterfaceUrl = String.format("/task/cancelfinishtasknew/%s.json", id);
        return p;
    }
}
