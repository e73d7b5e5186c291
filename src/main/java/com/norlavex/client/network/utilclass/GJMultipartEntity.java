/*
 * Multipart request body that reports upload progress. Each constructor forwards its mode,
 * boundary and charset to MultipartEntity and keeps the listener. writeTo then routes the whole
 * encoded body, including boundaries and part headers, through a GJOutputStream against
 * getContentLength, which is -1 when any part's length is unknown.
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class GJMultipartEntity extends MultipartEntity
{
    private final GJProgressListener listener;
    
    public GJMultipartEntity(final GJProgressListener listener)
    {
        super();
        this.listener = listener;
    }
    
    public GJMultipartEntity(final HttpMultipartMode mode, final GJProgressListener listener)
    {
        super(mode);
        this.listener = listener;
    }
    
    /**
     * The upload packets pass null here, which leaves the superclass to generate the boundary.
     */
    public GJMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final GJProgressListener listener)
    {
        super(mode, boundary, charset);
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
