/*
 * JSON POST packet aimed at MelvenixConfiguration.ip under "/snsapi", passing the oauth and file
 * flags through to the base class.
 */
package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.toolbox.HttpClientJsonPostPacket;

public class HttpClientKDJsonPostPacket extends HttpClientJsonPostPacket
											implements HttpClientKDPacket
{
	

	public HttpClientKDJsonPostPacket(boolean bauth) 
	{
		// The one-argument form always sends file as false.
		this(bauth,false);
	}

	public HttpClientKDJsonPostPacket(boolean oauth , boolean file) 
	{
		super(MelvenixConfiguration.ip, URL_DEFAULT_PORT, "/snsapi", false, "",oauth,file);
	}


    public boolean isOldOauth()
    {
        return true;
    }
}
