package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;

public interface HttpClientKDPacket{
	/**
	 * Read from MelvenixConfiguration when this interface is initialised, so it stays fixed
	 * afterwards.
	 */
	String HOST = MelvenixConfiguration.ip;  
	/**
	 * -1 follows the java.net.URL convention of using the scheme's default port.
	 */
	int PORT = -1;
	boolean USING_HTTPS = false;
	String NETWORK_TYPE = "";
	public static final String BRANCH_TYPE = "/snsapi";
}
