package com.norlavex.client.packet.file;

import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;

/**
 * 类名：文件业务相关接口
 */
public class FileBussinessPacket {

    /**
     * Static holder only: constructing it always throws, so callers use the static factory
     * methods.
     */
    private FileBussinessPacket() {
        throw new UnsupportedOperationException("Can not initial the class.");
    }

    /**
     * 文件浏览痕迹接口
     *
     * @param docId    文件ID
     * @param page     第几页
     * @param pageSize 每页数量
     * @return http请求结果 可以直接在UI界面上的接口调用上使用
     */
    public static HttpClientKDJsonGetPacket getFileRecentAccess(String docId, final int page, final int pageSize) {
        // page and pageSize are sent as decimal strings without a range check, so 0 or negative
        // values reach the server unchanged.
        HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
        p.mInterfaceUrl = "/document/viewDocUserList.json";
        p.mHttpParameters.put("docId", docId);
        p.mHttpParameters.put("page", String.valueOf(page));
        p.mHttpParameters.put("pageSize", String.valueOf(pageSize));
        return p;
    }

    /**
     * 根据userId获取文件列表
     *
     * @param userId   用户id
     * @param page     第几页
     * @param pageSize 每页数量
     * @return http请求结果 可以直接在UI界面上的接口调用上使用
     */
    public static HttpClientKDJsonGetPacket getUserShareFiles(String userId, final int page, final int pageSize) {
        // Paging is handled the same way as in getFileRecentAccess. userId is sent as given.
        HttpClientKDJsonGetPacket p = new HttpClientKDJsonGetPacket();
        p.mInterfaceUrl = "/document/shareDocList.json";
        p.mHttpParameters.put("userId", userId);
        p.mHttpParameters.put("page", String.valueOf(page));
        p.mHttpParameters.put("pageSize", String.valueOf(pageSize));
        return p;
    }

    /**
     * 文件下载接口
     *
     * @param docId   文件ID
     * @param mbId    微博
     * @return http请求结果 可以直接在UI界面上的接口调用上使用
     */
    public static HttpClientKDJsonPostPacket downloadFileTag(String docId, String mbId) {
        // docId and mbId are not checked here and go into the map exactly as passed.
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        p.mInterfaceUrl = "/document/download.json";
        p.mHttpParameters.put("docId", docId);
        p.mHttpParameters.put("mbId", mbId);
        return p;
    }

    /**
     * 文件查询接口
     *
     * @param docId   文件ID
     * @param mbId    微博
     * @return http请求结果 可以直接在UI界面上的接口调用上使用
     */
    public static HttpClientKDJsonPostPacket viewFileTag(String docId, String mbId) {
        HttpClientKDJsonPostPacket p = new HttpClientKDJsonPostPacket(true);
        p.mInterfaceUrl = "/document/view.json";
        p.mHttpParameters.put("docId", docId);
        p.mHttpParameters.put("mbId", mbId);
        return p;
    }
}
