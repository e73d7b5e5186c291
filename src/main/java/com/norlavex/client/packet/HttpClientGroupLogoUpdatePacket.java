/*
 * Updates a group's settings with a form-encoded POST that follows a logo upload. When the
 * preceding packet succeeds, its returned file id becomes logoFileId. getPostParams adds that id
 * and any non-empty name or description beside group_id. getPostEntity flattens these into a UTF-8
 * form, and httpResponse builds mGroup from the JSON reply.
 */
package com.norlavex.client.packet;

import android.content.Context;

import com.norlavex.client.domain.Group;
import com.norlavex.client.network.HttpClientKDBasePostPacket;
import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.utilclass.GJProgressListener;
import com.norlavex.client.network.utilclass.GJUrlEncodedFormEntity;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientGroupLogoUpdatePacket extends HttpClientKDBasePostPacket {
    
    public String logoFileId ;
    
    public String groupId ;
    public String groupName ;
    public String groupDesc ;
    
    public Group mGroup ;

    public HttpClientGroupLogoUpdatePacket(String groupId , String groupName,String groupDesc) {
    	this.groupId = groupId ;
    	this.groupName = groupName ;
    	this.groupDesc = groupDesc ;
    }


    @Override
    public void onSuccessPrePacket(GJHttpBasePacket prePacket) {
        if(null != prePacket) {
        	// The cast requires the pre-packet to be a HttpClientGroupLogoUploadPacket; any other
        	// type throws ClassCastException. A null pre-packet leaves logoFileId unset, so no
        	// profile_image is sent.
        	logoFileId = ((HttpClientGroupLogoUploadPacket)prePacket).mID;
        }
    }

    @Override
    public void onFailPrePacket(GJHttpBasePacket prePacket, AbsException e) {
        super.onFailPrePacket(prePacket, e);
    }
    
    @Override
    public HttpEntity getPostEntity(Context context, HttpParameters params , GJProgressListener listener)
            throws UnsupportedEncodingException
        {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            for(String key : params.keySet())
            {
                // Only the first value of each key is sent; any further values for that key are
                // dropped.
                postParams.add(new BasicNameValuePair(key, params.getFirst(key)));
            }

            // The null listener means this form reports no upload progress.
            GJUrlEncodedFormEntity postEntity = new GJUrlEncodedFormEntity(postParams, "utf-8",null);
            postEntity.setContentEncoding("utf-8");
            return postEntity;
        }

    @Override
    public String getBranchesInterface()
    {
        return "/group/update.json";
    }

    @Override
    public HttpParameters getPostParams()
    {
    	HttpParameters params = new HttpParameters();
    	// group_id is always put. The other fields are sent only when non-empty, so name "A" with
    	// an empty description and no logo sends just group_id and group_name.
    	params.put("group_id", groupId);
    	if(!VerifyTools.isEmpty(logoFileId))
    		params.put("profile_image", logoFileId);
    	if(!VerifyTools.isEmpty(groupName))
    		params.put("group_name", groupName);
    	if(!VerifyTools.isEmpty(groupDesc))
    		params.put("group_desc", groupDesc);
        return params;
    }

	@Override
	public void httpResponse(ByteBuffer responseBytes, String encoding,
			GJHttpBaseConnection connection, Object tag) throws AbsException
	{
		// Decoding or parse errors are printed and leave mGroup at its previous value.
		try
		{
			byte[] bs = responseBytes.array();
			String mResult = new String(bs , encoding);
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(mResult);
            mGroup = new Group(jsonObject);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
