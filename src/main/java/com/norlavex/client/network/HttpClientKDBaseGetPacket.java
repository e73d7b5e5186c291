package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.toolbox.HttpClientBaseGetPacket;

public abstract class HttpClientKDBaseGetPacket extends HttpClientBaseGetPacket 
													implements HttpClientKDPacket {
	public HttpClientKDBaseGetPacket()
	{
		// All subclasses target MelvenixConfiguration.ip under "/snsapi", with the same fixed
		// remaining arguments.
		super(MelvenixConfiguration.ip,URL_DEFAULT_PORT, "/snsapi", false, "");
	}
	
	/**
	 * Always true for this packet family.
	 */
	public boolean isOldOauth()
	{
		return true;
	}
}
