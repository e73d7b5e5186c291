/*
 * Static factories for two kinds of file-download packet. Each call builds a new packet from a URL
 * and a target file path.
 */
package com.norlavex.client.packet;

import com.norlavex.client.network.HttpClientKDDowmLoadPacket;
import com.norlavex.client.network.HttpClientKDOutSideDowmLoadPacket;

/**
 * 业务相关的Packet，放在这里进行统一的管理。
 */
public class BusinessPacket
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private BusinessPacket()
    {
    	
    }
    
    /**
     * 下载云之家某个文件
     */
    public static HttpClientKDDowmLoadPacket downLoadKingDeeFile(String url, String targetFilePath)
    {
        return new HttpClientKDDowmLoadPacket(url, targetFilePath);
    }
    
    /**
     * 下载外网环境下某个文件
     */
    public static HttpClientKDOutSideDowmLoadPacket downLoadOutSideFile(String url, String targetFilePath)
    {
        return new HttpClientKDOutSideDowmLoadPacket(url, targetFilePath);
    }
    
}
