package com.norlavex.client.network.utilclass;

import com.norlavex.client.network.base.GJHttpBasePacket;

/**
 * 在packet中回调fileprogress的接口
 *
 */
public interface GJHttpProgressListener
{
    /**
     * 文件读取时更新文件读取状态
     * @param type ： http请求类型
     * @param tag
     * @param basePacket
     * @param numread : 已读取文件长度
     * @param totalnum : 要读取的文件总长度
     */
    void transferred(int type, Object tag, GJHttpBasePacket basePacket, long numread, long totalnum);
}
