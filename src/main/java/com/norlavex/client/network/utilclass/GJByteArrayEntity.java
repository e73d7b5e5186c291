/*
 * Reports upload progress for a byte-array body. writeTo hands the superclass a counting
 * GJOutputStream, and the superclass writes the array in one call, so a 4096-byte body typically
 * yields a single callback of (4096, 4096).
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class GJByteArrayEntity extends ByteArrayEntity
{
    private final GJProgressListener listener;
    
    public GJByteArrayEntity(final byte[] b, final GJProgressListener listener)
    {
        super(b);
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
