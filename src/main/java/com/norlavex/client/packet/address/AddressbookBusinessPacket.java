package com.norlavex.client.packet.address;

import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;

/**
 * Static factories only; the private constructor blocks instances. Each call builds a fresh
 * packet, so callers can change one without affecting others.
 */
public class AddressbookBusinessPacket {

    private AddressbookBusinessPacket() {

    }

    public static HttpClientKDJsonGetPacket getAddressBookEntityById(String ab_profile_id) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        // The id goes into the path with %s and is not escaped. A null id yields
        // "/addressbook/null.json".
        packet.mInterfaceUrl = String.format("/addressbook/%s.json", ab_profile_id);
        return packet;
    }

    /***
     * 添加收藏
     * @param addressBookId
     * @return
     */
    public static HttpClientKDJsonPostPacket saveAddressbookFav(String addressBookId) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mInterfaceUrl = "/addressbook/favorite.json";
        // Save and cancel send the same "addressBookId" key; only the path differs.
        packet.mHttpParameters.put("addressBookId", addressBookId);
        return packet;
    }

    /***
     * 取消收藏
     * @param addressBookId
     * @return
     */
    public static HttpClientKDJsonPostPacket cancelAddressbookFav(String addressBookId) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mInterfaceUrl = "/addressbook/unfavorite.json";
        packet.mHttpParameters.put("addressBookId", addressBookId);
        return packet;
    }

    /***
     * 获得目录
     */
    public static HttpClientKDJsonGetPacket getAddressbookMember_list(int start, int count,String groupId) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        // Paging here is by "start" offset, while the marked and recent variants page by "page".
        // Callers must pass the right unit.
        packet.mInterfaceUrl = "/addressbook/member_list_filtteam.json";
        packet.mHttpParameters.put("start", String.valueOf(start));
        packet.mHttpParameters.put("count", String.valueOf(count));
        packet.mHttpParameters.put("groupId", groupId);
        return packet;
    }  
    
    /***
     * 获得目录(带标注功能)
     */
    public static HttpClientKDJsonGetPacket getAddressbookMemberWithMark_list(int page, int count,
    		String groupId) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/addressbook/member_list_simple.json";
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        packet.mHttpParameters.put("groupId", groupId);
        return packet;
    }

    /***
     * 获得常用联系人
     */
    public static HttpClientKDJsonGetPacket getAddressbookRecently(int page, int count) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/addressbook/recently_contact_simple.json";
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    /***
     * 获得收藏联系人
     */
    public static HttpClientKDJsonGetPacket getAddressbookFavorite(int page, int count) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/addressbook/favorite_list_simple.json";
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    public static HttpClientKDJsonGetPacket getAddressbooksearch(String keyword, int page,
            int count) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        // Only a count of exactly 0 becomes 20; negative values are sent as given. For example,
        // ("li", 2, 0) sends page=2 and count=20.
        if (count == 0) {
            count = 20;
        }
        packet.mInterfaceUrl = "/addressbook/search_simple.json";
        packet.mHttpParameters.put("q", keyword);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    /***
     * 搜索时带状态
     * @param keyword
     * @param page
     * @param count
     * @return
     */
    public static HttpClientKDJsonGetPacket getAddressbooksearchWithStatus(String keyword,
            int page, int count) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        if (count == 0) {
            count = 20;
        }
        // This uses the same endpoint and defaults as getAddressbooksearch. The only difference is
        // the extra getblog=true.
        packet.mInterfaceUrl = "/addressbook/search_simple.json";
        packet.mHttpParameters.put("q", keyword);
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        packet.mHttpParameters.put("getblog", "true");
        return packet;
    }
    
    /**
     * 获取微信录列表
     * userId:当前人员Id
     * @return
     * */
    public static HttpClientKDJsonGetPacket getWeixinAddressBookEntityById(String userId) {  
    	HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();  
    	// This is served from the network path, not an addressbook path, and userId is its only
    	// parameter.
    	packet.mInterfaceUrl = "/network/staffprofile.json";  
    	packet.mHttpParameters.put("userId", userId);  
    	return packet;  
    } 
}
