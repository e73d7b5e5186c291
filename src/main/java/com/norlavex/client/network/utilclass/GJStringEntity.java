/*
 * String request body with upload progress. The one-argument constructor uses the library's
 * default charset and the two-argument one uses the named charset; either may throw
 * UnsupportedEncodingException. The total reported is the encoded byte length, so two Chinese
 * characters in UTF-8 give a sum of 6.
 */
package com.norlavex.client.network.utilclass;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class GJStringEntity extends StringEntity
{
    private final GJProgressListener listener;
    
    public GJStringEntity(final String s, final GJProgressListener listener)
        throws UnsupportedEncodingException
    {
        super(s);
        this.listener = listener;
    }
    
    public GJStringEntity(final String s, final String charset, final GJProgressListener listener)
        throws UnsupportedEncodingException
    {
        super(s, charset);
        this.listener = listener;
    }
    
    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new GJOutputStream(outstream, listener, getContentLength()));
    }
}
