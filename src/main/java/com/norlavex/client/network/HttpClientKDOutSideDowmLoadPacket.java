/*
 * Downloads from an arbitrary absolute URI. Host, path, query and https come from that URI instead
 * of the fixed server. The body goes through a .tmp cache file that is renamed to the target path
 * on response.
 */
package com.norlavex.client.network;

import android.net.Uri;

import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.exception.AbsException;

import java.io.File;
import java.nio.ByteBuffer;

public class HttpClientKDOutSideDowmLoadPacket extends HttpClientKDJsonGetPacket
{
    public Uri mUri;
    public String mPath;
    private File  mFile;
    
    public HttpClientKDOutSideDowmLoadPacket(String uri, String sdPath)
    {
        mUri = Uri.parse(uri);
        mPath = sdPath;
        mFile = new File(String.format("%s.tmp", mPath));
        // The scheme test is case-sensitive: only lowercase "https" enables HTTPS.
        this.setURLUseHttps(mUri.getScheme().equals("https"));
    }
    
    @Override
    public File getCacheFile()
    {
        return mFile;
    }

    @Override
    public boolean isOldOauth()
    {
        // Unlike the other KD packets, this one reports false.
        return false;
    }
    
    @Override
    public String getHost()
    {
        // Host and path come from the given URI, not MelvenixConfiguration.ip and "/snsapi".
        return mUri.getHost();
    }
    
    @Override
    public String getBranches()
    {
        // The query string of the URI, if any, is kept after the path.
        String query = mUri.getEncodedQuery();
        return query == null ? mUri.getEncodedPath() : mUri.getEncodedPath() + "?" + query;
    }
    
    @Override
    public void httpCancel()
    {
        if(mFile != null)
        {
            mFile.delete();
            // Deletes the target path too, which removes any earlier completed download.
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
