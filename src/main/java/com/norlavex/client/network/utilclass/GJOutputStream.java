/*
 * Counts the bytes passed to a wrapped stream and reports the running total after each write. Each
 * override writes to the underlying stream first, so a write that throws is not counted.
 * FilterOutputStream.write(byte[]) routes through the array override, so a whole-array write is
 * counted once.
 */
package com.norlavex.client.network.utilclass;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GJOutputStream extends FilterOutputStream
{
    private final GJProgressListener listener;
    private long transferred;
    /**
     * Passed unchanged to every callback; a negative value means the length is unknown.
     */
    private long sum;
    public GJOutputStream(final OutputStream out, final GJProgressListener listener,final long sum)
    {
        super(out);
        this.listener = listener;
        this.transferred = 0;
        this.sum = sum;
    }
    
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException
    {
        out.write(b, off, len);
        // For example, writing 4096 and then 1000 bytes with sum 5096 reports (4096, 5096) and
        // then (5096, 5096).
        this.transferred += len;
        if(listener != null)
        {
            this.listener.transferred(this.transferred,this.sum);
        }
    }
    
    @Override
    public void write(final int b) throws IOException
    {
        out.write(b);
        this.transferred++;
        if(listener != null)
        {
          this.listener.transferred(this.transferred,this.sum);  
        }
    }
}
