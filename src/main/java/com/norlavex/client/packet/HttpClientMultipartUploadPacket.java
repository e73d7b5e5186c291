/*
 * Uploads one file as a UTF-8 multipart POST and stores the id the server returns under result in
 * mID. JPEG and PNG images go through ImageUtils.saveImageFile with the current Wi-Fi state, while
 * other files are copied to a .tmp file. The file to discard is held in mTempFile until
 * httpResponse deletes it. An optional network type overrides the one from the base packet.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.utilclass.GJMultipartEntity;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientMultipartUploadPacket extends HttpClientKDBasePostPacket {
    
    private File    mTempFile;
    
    public HttpParameters.FileParameter mFileParameter ;
    /** 返回的ID **/
    public String mID ;
    public String mNetWorkType;

    /**
     * A null or empty networkType keeps the base packet's network type; see getNetWorkType.
     */
    public HttpClientMultipartUploadPacket(HttpParameters.FileParameter fileParameter , String networkType) {
       this.mFileParameter = fileParameter ;
       mNetWorkType = networkType;
     }
    
    public HttpClientMultipartUploadPacket(HttpParameters.FileParameter fileParameter) {
        this(fileParameter, null);
    }
    
    @Override
    public String getNetWorkType()
    {
        // Utils.isEmptyString chooses between the two values. The one-argument constructor passes
        // null here.
        return Utils.isEmptyString(mNetWorkType) ? super.getNetWorkType() : mNetWorkType;
    }

	@Override
	public String getBranchesInterface() {		
		return "/multipart/upload.json";
	}
	
	@Override
    public HttpEntity getPostEntity(Context context, HttpParameters params , GJProgressListener listener) throws UnsupportedEncodingException {
        // The caller's listener is attached to the entity, so the written file bytes drive upload
        // progress.
        GJMultipartEntity postEntity = new GJMultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName("utf-8"), listener);
        if ("image/jpeg".equals(mFileParameter.fileType) || "image/png".equals(mFileParameter.fileType)) {
        	// 根据WiFi连接状态选择压缩图片或原文件
            String fileName = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(MelvenixApplication.getContext()),mFileParameter.path);
            if (fileName != null) {
            	mTempFile = new File(fileName);
            	// When the returned name equals the source path, the source itself was chosen. It
            	// is copied to path.tmp so the later delete removes only the copy. If copying
            	// fails, mTempFile is null and the original is uploaded and kept.
            	if(fileName.equals(mFileParameter.path))
            	{
            		// 这种情况fileName路径直接指向原图，拷贝一份临时文件上传，响应后只删除临时文件
            		File fileTmp = new File(String.format("%s.tmp", fileName));
            		File file = new File(fileName);
            		if (FileUtils.copyFile(file, fileTmp))
            			mTempFile = fileTmp;
            		else
            			mTempFile = null;
            	}
            	// A different file returned by saveImageFile is uploaded and later deleted. An
            	// empty name falls back to the source file's name, for example a.png for
            	// /sdcard/a.png.
            	postEntity.addPart(
                        mFileParameter.key,
                        new FileBody(mTempFile != null ? mTempFile : new File(fileName), Utils.isEmptyString(mFileParameter.name) ? new File(mFileParameter.path).getName() : mFileParameter.name,
                        		mFileParameter.fileType, "utf-8"));
                return postEntity;
            }
        }
        else
        {
        	// Non-images are always copied to path.tmp first. If the copy fails, control falls
        	// through to the final addPart.
        	File fileTmp = new File(String.format("%s.tmp", mFileParameter.path));
        	File file = new File(mFileParameter.path);
        	if (FileUtils.copyFile(file, fileTmp))
        	{
        		mTempFile = fileTmp;
        		postEntity.addPart(
                        mFileParameter.key,
                        new FileBody(mTempFile,  Utils.isEmptyString(mFileParameter.name) ? file.getName() : mFileParameter.name,
                                mFileParameter.fileType, "utf-8"));
                return postEntity;
        	}
        }
        // Reached when saveImageFile returns null or a copy fails. The original file is sent with
        // its name as given, without the fallback.
        postEntity.addPart(
            mFileParameter.key,
            new FileBody(new File(mFileParameter.path), mFileParameter.name, mFileParameter.fileType, "utf-8"));
        return postEntity;
    }

    @Override
    public HttpParameters getPostParams() {

        // Returns null; the body comes only from getPostEntity, which does not read its params
        // argument.
        return null;
    }

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			GJHttpBaseConnection connection, Object tag)
	{
		try
		{
        	// Deleting before parsing removes the temp file even when decoding or JSON parsing
        	// fails.
        	if (mTempFile != null)
        		mTempFile.delete();
			byte[] bs = responseBytes.array();
			String mResult = new String(bs , encoding);

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(mResult);
           
            // getString throws JSONException when result is missing; the exception is printed and
            // mID keeps its previous value.
            mID = jsonObject.getString("result") ;
            
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
}
