package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.network.toolbox.HttpClientJsonGetPacket;

public class HttpClientKDJsonGetPacket extends HttpClientJsonGetPacket
										implements HttpClientKDPacket
{

    public HttpClientKDJsonGetPacket()
    {
        // Requests go to MelvenixConfiguration.ip under "/snsapi". The other arguments are fixed.
        super(MelvenixConfiguration.ip, URL_DEFAULT_PORT, "/snsapi", false, "");
    }
    
    public boolean isOldOauth()
    {
        return true;
    }

}
