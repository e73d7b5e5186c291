/*
 * Gates Android logging behind per-level switches so output can be turned off at runtime. Each
 * wrapper checks its level's flag and only then forwards the tag, message and throwable to
 * android.util.Log at the matching level. The five level flags are copied from LOG_CT when the
 * class loads and again in setDebug, so setDebug is the call that changes all of them together.
 * Assigning LOG_CT alone leaves the level flags as they were. The flags are plain static fields
 * with no synchronization.
 */
package com.norlavex.client.network.util;

import android.util.Log;

/**
 * 管理日志类
 * 
 */
public class GJLog
{
    public static final String DEBUG_FILE_NAME     = "GJLog.log";
    
    public static final boolean WRITE_TO_FILE      = false;
    
    /**
     * Master switch. Its value reaches the logging methods only when it is copied into the level
     * flags at class load or by setDebug; the wrappers never read it directly.
     */
    public static boolean LOG_CT               = true;                                                            // 控制日志是否打印
    
    public static boolean LOG_D_CONTROL        = LOG_CT;                                                          // debug等级是否打开
    public static boolean LOG_E_CONTROL        = LOG_CT;                                                          // error等级是否打开
    public static boolean LOG_W_CONTROL        = LOG_CT;                                                          // warnnig等级是否打开
    public static boolean LOG_V_CONTROL        = LOG_CT;                                                          // verbose等级是否打开
    public static boolean LOG_I_CONTROL        = LOG_CT;                                                          // info等级是否打开
    
    /**
     * 设置日志是否输出
     * 
     * @param debug
     *            是否输出日志
     */
    public static void setDebug(boolean debug)
    {
        // LOG_CT is set first so the five level flags below copy the new value. Passing false
        // silences every wrapper, including PrintMemoryError.
        LOG_CT = debug;
        LOG_D_CONTROL = LOG_CT;
        LOG_E_CONTROL = LOG_CT;
        LOG_W_CONTROL = LOG_CT;
        LOG_V_CONTROL = LOG_CT;
        LOG_I_CONTROL = LOG_CT;
        
    }
    
    /**
     * info等级的日志
     * 
     * @param Tag
     * @param Msg
     */
    public static void i(String Tag, String Msg)
    {
        if (LOG_I_CONTROL)
        {
            Log.i(Tag, Msg);
        }
    }
    
    /**
     * error等级的日志
     * 
     * @param Tag
     * @param Msg
     */
    public static void e(String Tag, String Msg)
    {
        if (LOG_E_CONTROL)
        {
            Log.e(Tag, Msg);
        }
    }
    
    public static void e(String Tag, String Msg, Throwable tr)
    {
        if (LOG_E_CONTROL)
        {
            Log.e(Tag, Msg, tr);
        }
    }
    
    /**
     * debug等级的日志
     * 
     * @param Tag
     * @param Msg
     */
    public static void d(String Tag, String Msg)
    {
        if (LOG_D_CONTROL)
        {
            Log.d(Tag, Msg);
        }
    }
    
    /**
     * verbose等级的日志
     * 
     * @param Tag
     * @param Msg
     */
    public static void v(String Tag, String Msg)
    {
        if (LOG_V_CONTROL)
        {
            Log.v(Tag, Msg);
        }
    }
    
    /**
     * warnnig等级的日志
     * 
     * @param Tag
     * @param tr
     */
    public static void w(String Tag, Throwable tr)
    {
        if (LOG_W_CONTROL)
        {
            Log.w(Tag, tr);
        }
    }
    
    public static void w(String Tag, String Msg, Throwable tr)
    {
        if (LOG_W_CONTROL)
        {
            Log.w(Tag, Msg, tr);
        }
    }
    
    public static void w(String Tag, String Msg)
    {
        if (LOG_W_CONTROL)
        {
            Log.w(Tag, Msg);
        }
    }
    
    /**
     * 打印当前可用内存
     */
    public static void PrintMemoryError(String Tag)
    {
        if (LOG_E_CONTROL)
        {
            // Each figure divides a byte count by 1048576 as a float, so a maxMemory of 268435456
            // bytes prints as 256.0MB. The call goes through e(), which checks LOG_E_CONTROL a
            // second time.
            GJLog.e(Tag, "ThreadID:" + Thread.currentThread().getId() + " maxMemory:" + (Runtime.getRuntime().maxMemory() / (float) (1024 * 1024)) + "MB totalMemory:" + (Runtime.getRuntime().totalMemory() / (float) (1024 * 1024)) + "MB freeMemory:" + (Runtime.getRuntime().freeMemory() / (float) (1024 * 1024)) + "MB");
        }
    }
}
