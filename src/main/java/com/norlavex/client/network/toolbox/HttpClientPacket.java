/*
 * Shared base for this client's HTTP packets. It holds host, port, path and network type, and
 * supplies the settings every request uses: a User-Agent header, the connect timeout, UTF-8
 * encoding and WeiboException for errors. getBranches builds the request path from the path, the
 * network type set by HttpManager and the interface name each subclass returns.
 */
package com.norlavex.client.network.toolbox;

import com.norlavex.client.network.base.GJHttpClientPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.AndroidUtils;

import java.net.URL;

import org.apache.http.message.AbstractHttpMessage;

/**
 * 对于不同的接口，我们需要做一些差异化的处理<br>
 * 比如：<br>
 * getPostParams getUrlParams getConnectTimeout等<br>
 * 所以统一进行一层抽象<br>
 */
public abstract class HttpClientPacket extends GJHttpClientPacket {
	private String mHost;
	private String mPath;
	private String mNetWorkType;
	private int mPort;

    @Override
    public void initRequestHeaders(URL url,
            AbstractHttpMessage httpRequest, boolean isLongConnection) {
        // Runs for each request, so every packet sends the app's User-Agent.
        httpRequest.setHeader("User-Agent", AndroidUtils.getUserAgent());
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public final String getRequestEncoding() {
        return "utf-8";
    }

    @Override
    public boolean getSSL() {
        return mHost.startsWith("192");
    }

	@Override
	public boolean isSuccessRequestCode(int nResponseCode) {
		return super.isSuccessRequestCode(nResponseCode);
	}

	@Override
	public AbsException getException(String errorMsg, int statusCode) {
		// The WeiboException constructor tries to read code and message from errorMsg as JSON.
		return new WeiboException(errorMsg, statusCode);
	}

	@Override
	public String getHost() {
		return mHost;
	}
	
	@Override
	public int getPort() {
		return mPort;
    }
	
	public void setHost(String host) {
		this.mHost = host;
	}
	
	/**
     * 是否使用旧的 OAuth 签名，为 true 时由 HttpManager 设置 OAuthConsumer
     */
    public boolean isOldOauth() {
        // Default false, so HttpManager leaves the OAuth consumer unset unless a subclass
        // overrides this.
        return false;
    }
    
    public HttpClientPacket(String host, int port, String path, boolean https, String networkType) {
    	this.mHost = host;
    	this.mPort = port;
    	this.mPath = path;
    	this.mNetWorkType = networkType;
		setURLUseHttps(https);
	}
    
    public void setBranchType(String path) {
    	// Null is stored as empty so getBranches never formats the text null.
    	mPath = path == null ? "" : path;
    }
    
    public String getBranchType() {
    	return mPath;
    }
    
    public void setNetWorkType(String network) {
    	mNetWorkType = network == null ? "" : network;
    }
    
    public String getNetWorkType() {
    	return mNetWorkType;
    }
    
    @Override
    public String getBranches() {
    	// Plain concatenation with no separators added; e.g. path /api, network type /wifi and
    	// interface /user give /api/wifi/user.
    	return String.format("%s%s%s", getBranchType(), getNetWorkType(), getBranchesInterface());
    }

    /**
     * 获取接口名字
     * @return 接口名字
     */
	public abstract String getBranchesInterface();
}
