/*
 * Holds an attendance grouping reply made of a success flag, an error code and message, and two
 * lists of Group built from "data.groups" and "data.unGroups". Both lists start empty and are only
 * appended to, so callers get empty lists rather than null when data is missing.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤分组信息
 */
public class Attendance extends BaseType implements Serializable {

    /**
     * Field initializers run before the rest of this constructor body, so constructJson appends
     * into lists that already exist.
     */
    public Attendance(JSONObject json) throws WeiboException {
        super();
        constructJson(json);
    }

    private boolean success;

    private String errorMessage = "";

    private int errorCode = 0;

    private ArrayList<Group> groups = new ArrayList<Group>();

    private List<Group> unGroups = new ArrayList<Group>();

    /**
     * Leaves success false, errorCode 0, errorMessage "" and both lists empty.
     */
    public Attendance() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public List<Group> getUnGroups() {
        return unGroups;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * json must be non-null. Missing keys give false, 0 and "" respectively, and a missing "data"
     * object leaves both lists empty.
     */
    protected void constructJson(JSONObject json) throws WeiboException {
        success = json.optBoolean("success");
        errorCode = json.optInt("errorCode");
        errorMessage = json.optString("errorMessage");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONArray json_groups = data.optJSONArray("groups");
            if (json_groups != null && json_groups.length() > 0) {
                for (int i = 0; i < json_groups.length(); i++) {
                    groups.add(new Group(json_groups.optJSONObject(i)));
                }
            }
            JSONArray json_un_groups = data.optJSONArray("unGroups");
            if (json_un_groups != null && json_un_groups.length() > 0) {
                for (int i = 0; i < json_un_groups.length(); i++) {
                    unGroups.add(new Group(json_un_groups.optJSONObject(i)));
                }
            }
        }
    }
}
