package com.norlavex.client.network.utilclass;

import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.base.GJHttpBasePacket;

/**
 * 在GJHttpEngineManager初始化BOPacket时BOPacket的创建接口，调用者需要继承实现BOPacketBuilder函数
 */
public abstract class GJHttpBOPacketBuilder
{
    /**
     * 在GJHttpEngineManager初始化BOPacket时BOPacket的创建接口，调用者需要继承实现本函数
     * 
     * @param httpEngineManager
     * @param basePacket
     * @param httpEngine
     */
    public abstract void BOPacketBuilder(GJHttpEngineManager httpEngineManager, GJHttpBasePacket basePacket, GJHttpEngine httpEngine);
}
