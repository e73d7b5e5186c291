/*
 * Declares the callback that receives a response body's bytes together with its encoding and
 * connection.
 */
package com.norlavex.client.network.base;

import com.norlavex.client.network.exception.AbsException;

import java.nio.ByteBuffer;

public interface GJInpacket{
    public abstract void httpResponse(ByteBuffer responseBytes, String encoding,GJHttpBaseConnection connection,Object obj)throws AbsException;
}
