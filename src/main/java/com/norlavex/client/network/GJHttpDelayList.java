/*
 * Placeholder for deferred requests: storing always reports false, clearing does nothing and
 * draining returns a fresh empty list, so callers never get a packet back.
 */
package com.norlavex.client.network;

import com.norlavex.client.network.base.GJHttpBasePacket;

import java.util.ArrayList;

public class GJHttpDelayList
{
    private static final String HttpDelay_Perf_Key = "hpdl%s";
    private static final String HttpDelay_Num_Key  = "num";
    private static final String HttpDelay_Request_Key = "rq";
    
    public static boolean storeHttpDelayRequest(String preKey, GJHttpBasePacket packet)
    {
        return false;
    }
    
    public static void clearHttpDelay(String preKey)
    {
    }
    
    public static ArrayList<GJHttpBasePacket> dealAllHttpDelay(String preKey)
    {
        // A new list on each call, so callers may modify it freely.
        return new ArrayList<GJHttpBasePacket>();
    }
}
