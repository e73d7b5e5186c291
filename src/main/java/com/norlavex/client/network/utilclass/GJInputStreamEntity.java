/*
 * Streams an InputStream as a request body while reporting progress. The total given to the
 * listener is the length passed to the constructor, which may be negative when the length is
 * unknown. The count grows with each buffer the superclass copies into the wrapped stream.
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public class GJInputStreamEntity extends InputStreamEntity
{
    private final GJProgressListener listener;
    
    public GJInputStreamEntity(final InputStream inputStream, final long length, final GJProgressListener listener)
    {
        super(inputStream, length);
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
