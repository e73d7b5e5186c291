/*
 * Describes one app entry: its key, name, descriptions, links, version, auth flag, hosting type
 * and network and tenant ids. Server JSON is mapped field by field in constructJson, and
 * constructAppContentList turns a JSON array into a list by calling the constructor once per
 * element. Stored rows are rebuilt with Gson from a "json" column, which keys the data by Java
 * field names. Plain getters and setters expose each field, and a few of them use names that
 * differ from the fields they touch.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContent extends BaseType implements Serializable{
	private static final long serialVersionUID = 5102886245827733337L;
	// 应用配置唯一标识
	private String key;

    // 应用名称
    private String name;

    // 应用说明
    private String desc;
    

    // 应用详细说明
    private String detailDesc;

    // 应用图标地址
    private String iconUrl;

    // 应用http地址 
    private String httpUrl;
    
    //应用Scheme地址
    private String schemeUrl;

    // 下载地址
    private String installUrl;

    // 版本号
    private String version;

    // 需要授权 
    private boolean needAuth ;

    // 托管类型
    private String mobileType;

    // 网络ID
    private String networkId ;

    /**
     * id and tenantId are read from keys of the same name and stay null when the constructor
     * receives a null object.
     */
    private String id;

    private String tenantId;

    /**
     * Accepts null, which leaves every string field null and needAuth false.
     */
    public AppContent(JSONObject json) throws WeiboException {
        constructJson(json);
    }
    
    /**
     * Every key read with optString falls back to "" when absent, so after a non-null object no
     * string field is null; needAuth falls back to false.
     */
    protected void constructJson(JSONObject json) throws WeiboException {
    	if (json != null) {
    		key = json.optString("key");
    		name = json.optString("name");
    		desc = json.optString("desc");
    		detailDesc = json.optString("detailDesc");
    		iconUrl = json.optString("iconUrl");
    		httpUrl = json.optString("httpUrl");
    		schemeUrl = json.optString("schemeUrl");
    		installUrl = json.optString("installUrl");
    		version = json.optString("version");
    		needAuth = json.optBoolean("needAuth");
    		mobileType = json.optString("mobileType");
    		networkId = json.optString("networkId");
    		id = json.optString("id");
    		tenantId = json.optString("tenantId");
    		
    	}
    }

    /**
     * appList must not be null. Each index adds one entry, so the result size equals
     * appList.length(); an element that is not an object gives an entry whose fields are all null.
     */
    public static ArrayList<AppContent> constructAppContentList(JSONArray appList) throws WeiboException {
    	int size = appList.length();
    	ArrayList<AppContent> appContents = new ArrayList<AppContent>(size);
    	for(int i = 0; i < size; i++) {
    		appContents.add(new AppContent(appList.optJSONObject(i)));
    	}
    	return appContents;
    }

    public void setKey(String key){
        this.key = key;
    }
    public String getKey(){
        return this.key;
    }

    /**
     * Backs the name field, so Gson JSON carries this value under the key "name", not "appName".
     */
    public void setAppName(String name){
        this.name = name;
    }
    public String getAppName(){
        return this.name;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }
    public String getDesc(){
        return this.desc;
    }

    public void setDetailDesc(String detailDesc){
        this.detailDesc = detailDesc;
    }
    public String getDetailDesc(){
        return this.detailDesc;
    }

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }
    public String getIconUrl(){
        return this.iconUrl;
    }

    public void setHttpUrl(String httpUrl){
        this.httpUrl = httpUrl;
    }
    public String getHttpUrl(){
        return this.httpUrl;
    }
    
    public void setSchemeUrl(String schemeUrl) {
    	this.schemeUrl = schemeUrl;
    }
    
    public String getSchemeUrl() {
    	return schemeUrl;
    }

    /**
     * The download URL accessors read and write installUrl, so stored JSON holds the value under
     * "installUrl".
     */
    public void setDownloadUrl(String downloadUrl){
        this.installUrl = downloadUrl;
    }
    public String getDownloadUrl(){
        return this.installUrl;
    }

    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return this.version;
    }

    public void setNeedAuth(boolean needAuth){
        this.needAuth = needAuth;
    }
    public boolean getNeedAuth(){
        return this.needAuth;
    }

    public void setMobileType(String mobileType){
        this.mobileType = mobileType;
    }
    public String getMobileType(){
        return this.mobileType;
    }

    public void setNetworkId(String networkId){
        this.networkId = networkId;
    }
    public String getNetworkId(){
        return this.networkId;
    }

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return this.id;
    }

    public void setTenantId(String tenantId){
        this.tenantId = tenantId;
    }
    public String getTenantId(){
        return this.tenantId;
    }
    
    /**
     * Gson fills fields by their Java names. AppContent has no no-argument constructor, so Gson
     * creates the instance without running constructJson.
     */
    public static AppContent fromJson(String json) {
		Gson gson = new Gson();
		return NBSGsonInstrumentation.fromJson(gson, json,
				AppContent.class);
	}


	/**
	 * Needs a "json" column holding Gson-form JSON; other columns are ignored.
	 */
	public static AppContent fromCursor(Cursor cursor) {
		Gson gson = new Gson();
		AppContent appContent = null;
		String json = cursor.getString(cursor.getColumnIndex("json"));
		appContent = NBSGsonInstrumentation.fromJson(gson, json, AppContent.class);
		return appContent;
	}

}
