/*
 * Holds one phone contact, either read from a local cursor (name, number, upload flag) or built
 * from a server invite entry (mobile and status). numberFixed is the number with spaces and
 * hyphens removed and is used for matching and sending. Static helpers join the fixed numbers or
 * the names of a list into comma-separated strings.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonePeople extends BaseType implements Serializable {

	private String name = "";

	private String id = "";

	private String number = "";
	
	/**
	 * Set only through setNumber, constructJson and fromCursor. The default constructor leaves it
	 * null while number is "".
	 */
	private String numberFixed;                       //进行替换后的number，用以操作
	
	private String sort_key = "";

	private boolean isChecked = false;

	private boolean hasUpload = false;
	
	public String activedStatus;       //additional field for invite phone users
	
	public boolean isInvited    = false;   //used when search contacts' state whether has been inited
	
    public PhonePeople() {
		super();
	}
    
	public PhonePeople(JSONObject json) throws WeiboException {
		constructJson(json);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}
	
	public String getNumberFixed(){
		return numberFixed;
	}

	public void setNumber(String number) {
		this.number = number;
		this.numberFixed = this.getFixedNumber(number);      //通过对number进行替换得到
	}
	
	/**
	 * Removes spaces and hyphens, for example "12 34-56" becomes "123456". null is returned
	 * unchanged.
	 */
	public static String getFixedNumber(String num){
		return num==null?null:num.replaceAll(" ", "").replaceAll("-", "");
	}
	
	/**
	 * Exact comparison with no normalizing; false when either number is null.
	 */
	public static boolean ifSameNumber(String num1,String num2){
		return num1!=null&&num2!=null?num1.equals(num2):false;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	public void setHasUpload(boolean hasUpload) {
		this.hasUpload = hasUpload;
	}

	public boolean hasUpload() {
		return this.hasUpload;
	}
	
    /**
     * Joins the non-null fixed numbers with commas and skips null entries, then cuts the final
     * comma. For example "1 2" and "3-4" give "12,34". Returns null for a null or empty list or
     * when nothing was added.
     */
    public static String getAllInvitedMobiles(List<PhonePeople> phonePeopleList){
    	String allInvitedMobiles = null;
		if(phonePeopleList!=null&&phonePeopleList.size()!=0){
			StringBuffer sb = new StringBuffer();
			for(PhonePeople phonePeople:phonePeopleList){
				if(phonePeople!=null){
					String num = phonePeople.getNumberFixed();
					if(num!=null){
					sb.append(num);
					sb.append(",");
					}
				}
			}
			if(sb.length()>0)
			allInvitedMobiles = sb.substring(0,sb.length()-1);
		}
		return allInvitedMobiles;
	}
    
    /**
     * Same joining as for numbers, but applied to names. Names default to "", so an empty name
     * still takes a slot, as in "a,,b".
     */
    public static String getAllInvitedNames(List<PhonePeople> phonePeopleList){
    	String allInvitedNames = null;
		if(phonePeopleList!=null&&phonePeopleList.size()!=0){
			StringBuffer sb = new StringBuffer();
			for(PhonePeople phonePeople:phonePeopleList){
				if(phonePeople!=null){
					String name = phonePeople.getName();
					if(name!=null){
					sb.append(name);
					sb.append(",");
					}
				}
			}
			if(sb.length()>0)
			allInvitedNames = sb.substring(0,sb.length()-1);
		}
		return allInvitedNames;
	}
    
    /**
     * Every server entry is marked as invited; name and id keep their "" defaults.
     */
    protected void constructJson(JSONObject json) throws WeiboException{
		isInvited = true;
		number = json.optString("mobile");
		numberFixed = this.getFixedNumber(number);
		activedStatus = json.optString("status");
	}
    
	/**
	 * array must not be null; its length also sets the list's starting size.
	 */
	public static List<PhonePeople> listPhonePeoples(JSONArray array)throws WeiboException{
		int size = array.length();
		List<PhonePeople> phonePeoples = new ArrayList<PhonePeople>(size);
		for(int i=0;i<size;i++){
			phonePeoples.add(new PhonePeople(array.optJSONObject(i)));
		}
		return phonePeoples;
	}
	
	/**
	 * setNumber is used so that numberFixed is derived. has_upload is true only for "1"; a null or
	 * any other value gives false.
	 */
	public static PhonePeople fromCursor(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String upload = cursor.getString(cursor.getColumnIndex("has_upload"));
		PhonePeople people = new PhonePeople();
		people.setName(name);
		people.setNumber(number);
		if("1".equalsIgnoreCase(upload)){
			people.setHasUpload(true);
		} else {
			people.setHasUpload(false);
		}
		return people;
	}
}
