/*
 * Adds upload progress to a BasicHttpEntity. writeTo wraps the destination in a GJOutputStream, so
 * the listener receives running byte counts against getContentLength, which is -1 until a length
 * is set.
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

public class GJBasicHttpEntity extends BasicHttpEntity
{
    private final GJProgressListener listener;
    
    public GJBasicHttpEntity(final GJProgressListener listener)
    {
        super();
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
