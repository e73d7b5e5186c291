/*
 * Downloads a file by URI with the base JSON GET packet settings. It exposes a sibling temp file
 * as the cache file and renames that file to the target path once a response arrives.
 */
package com.norlavex.client.network;

import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;

import java.io.File;
import java.nio.ByteBuffer;

public class HttpClientKDDowmLoadPacket extends HttpClientKDJsonGetPacket
{
    public String mUri;
    public String mPath;
    private File  mFile;
    
    public HttpClientKDDowmLoadPacket(String uri, String sdPath)
    {
        mUri = uri;
        mPath = sdPath;
        // For sdPath "/sdcard/a.apk" the temp file is "/sdcard/a.apk.tmp".
        mFile = new File(String.format("%s.tmp", mPath));
    }
    
    @Override
    public File getCacheFile()
    {
        return mFile;
    }
    
    @Override
    public String getBranchesInterface()
    {
        return mUri;
    }

    @Override
    public void httpCancel()
    {
        // Cancelling deletes both the temp file and any file already at the target path.
        if(mFile != null)
        {
            mFile.delete();
            new File(mPath).delete();
        }
    }
    
    @Override
    public void httpResponse(ByteBuffer responseBytes, String responseCharset,
            GJHttpBaseConnection connection, Object userdata) throws AbsException
    {
        File targetFile = new File(mPath);
        mFile.renameTo(targetFile);
    }
}
