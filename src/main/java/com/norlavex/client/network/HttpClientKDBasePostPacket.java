package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.toolbox.HttpClientBasePostPacket;

public abstract class HttpClientKDBasePostPacket extends HttpClientBasePostPacket implements HttpClientKDPacket
{

    public HttpClientKDBasePostPacket()
	{
		// Same target and fixed arguments as the GET base: MelvenixConfiguration.ip under
		// "/snsapi".
		super(MelvenixConfiguration.ip,URL_DEFAULT_PORT, "/snsapi", false, "");
	}
	

    public boolean isOldOauth()
    {
        return true;
    }

}
