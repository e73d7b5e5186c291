/*
 * URL-encoded form body with upload progress. The parameters are encoded at construction into
 * name=value pairs joined by '&', so the listener's total is that encoded length: [a=1, b=x y]
 * becomes a=1&b=x+y, which is 9 bytes. A null listener is allowed; GJOutputStream then counts
 * without reporting, as the group update packet relies on.
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class GJUrlEncodedFormEntity extends UrlEncodedFormEntity
{
    
    private final GJProgressListener listener;
    
    public GJUrlEncodedFormEntity(final List<? extends NameValuePair> parameters, final GJProgressListener listener)
        throws UnsupportedEncodingException
    {
        super(parameters);
        this.listener = listener;
    }
    
    public GJUrlEncodedFormEntity(
        final List<? extends NameValuePair> parameters, final String charset,
        final GJProgressListener listener) throws UnsupportedEncodingException
    {
        super(parameters, charset);
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
