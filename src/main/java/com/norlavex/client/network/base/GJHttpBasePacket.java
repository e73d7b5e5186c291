/*
 * Forms the base of all request and response packets. It builds the request URL from scheme, host,
 * port, path and optional query parameters, and provides defaults: GET, 30-second timeouts,
 * success on 200 or 206. It also parses JSON error bodies into public error fields. Packets can be
 * linked into a doubly linked chain with next(); the continue-on-failure flag is stored on the
 * appended packet. getHeadPacket and getTailPacket walk the chain and clearLink cuts its forward
 * links. The save and restore hooks return null or false unless overridden.
 */
package com.norlavex.client.network.base;

import com.norlavex.client.network.exception.AbsException;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Iterator;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GJHttpBasePacket implements  GJInpacket,GJOutPacket{
	/**
	 * Set by next() on the packet being appended; false unless next(packet, true) or
	 * setContinueLink(true) is used.
	 */
	private boolean bIsContinueIfFail = false;
	//程序猿无需关注port
	public static final int URL_DEFAULT_PORT = -1;
	
	private boolean bHttps = false;//是否使用https
	private OAuthConsumer mOAuthConsumer;
	public static final String HTTPPACK_ACTION_KEY = "action";
	public static final String HTTPPACK_PARAM_KEY = "param";
	public static final String HTTPPACK_SIGN_KEY = "sign";
	/**
	 * Starts at HTTP_ERROR_REQUEST (-999); nothing in this class changes it.
	 */
	public int iRet = HTTP_ERROR_REQUEST;
	protected static final String AND_CHAR = "&";
	protected static final String CONNECT_CHAR = "=";
	public String mError;
	public long mErrorCode;
	public String mErrorDescription;
	public String mRequest;
	public String mUpgradeurl;
	public static final int HTTP_ERROR_REQUEST = -999;
	public static final int OTHER_ERROR_REQUEST = -998;
	/**
	 * Static and so shared by all packets; in this class it is only cleared, in finalize.
	 */
	private static SoftReference<String> mGeneralParams;
	/**
	 * 网络超时，30秒
	 */
	protected static final int TIME_OUT = 30 * 1000;
	private GJHttpBasePacket mNextBasePacket;
	private GJHttpBasePacket mPreBasePacket;
	protected int responseCode;
	protected String responseMes;

    /**
     * -1 makes java.net.URL omit the port, so the scheme's default is used (80 for http, 443 for
     * https).
     */
    public int getPort() {
        return URL_DEFAULT_PORT;
    }

    /**
     * httprequest的host 例如www.foo.com
     */
    public abstract String getHost();
    public abstract void httpResponse(ByteBuffer responseBytes, String encoding,GJHttpBaseConnection connection,Object obj)throws AbsException;
    public String getRequestUrl() throws MalformedURLException {
        String strParams = "";
        StringBuffer sb = new StringBuffer();
        HttpParameters urlParams = getUrlParams();
        if (urlParams != null) {
            Iterator<String> iterator = urlParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                sb.append(urlParams.getAsQueryString(key));
                if (iterator.hasNext())
                    sb.append(GJHttpBasePacket.AND_CHAR);
            }
            strParams = sb.toString();
        }

        // Only the query part is rewritten, so a space left in a parameter becomes "%20"; the path
        // from getBranches is not touched.
        strParams = strParams.replaceAll(" ", "%20");
        return new URL(getUseHttps() ? "https" : "http", getHost(),
                getPort(), (strParams.length() > 0) ? String.format(
                        "%s?%s", new Object[] {
                            getBranches(), strParams
                        }) : getBranches()).toString();
    }
    public abstract String getRequestEncoding();
	public abstract String getBranches();
	/**
	 * 
	 * @param responeCode
	 * @return 当前请求后是否成功
	 */
	public boolean isSuccessRequestCode(int responeCode) {
		// Only 200 and 206 count as success; redirects and other 2xx codes do not.
		return (responeCode == HttpURLConnection.HTTP_OK)
				|| (responeCode == HttpURLConnection.HTTP_PARTIAL);
	}
	
	public AbsException getException(String strDescription, int iErrorCode) {
		// Subclasses may override this to return a different AbsException for a given description
		// and code.
		return new AbsException(strDescription, iErrorCode);
	}

	/**
	 * 当前responeCode下Http是否需要读取内容
	 * 
	 * @param responeCode
	 * @return
	 */
	public boolean isReadRequestBody(int resopnseCode) {
		// The default reads the body for every response code.
		return true;
	}

	public void setContinueLink(boolean con){
		this.bIsContinueIfFail = con;
	}
	
	/**
	 * 如果相应失败是否继续执行Link（链状命令）
	 */ 
	public boolean getContinueLink(){
		return this.bIsContinueIfFail;
	}
	
	public void httpCancel() {
	}

	/**
	 * URL上的请求参数
	 * 
	 * @return 参数列表
	 */
	public HttpParameters getUrlParams() {
		return null;
	}

	/**
	 * 走POST方式的请求参数
	 * 
	 * @return 参数列表
	 */
	public HttpParameters getPostParams() {
		return null;
	}
	
	/**
	 * url是否使用ssl访问
	 * @param https true-https方式访问，fasle-http方式访问
	 */
	public void setURLUseHttps(boolean https){
		bHttps = https;
	}
	
	public boolean getUseHttps(){
		return bHttps;
	}

	public void setOAuthConsumer(oauth.signpost.OAuthConsumer oAuthConsumer) {
		this.mOAuthConsumer = oAuthConsumer;
	}
	public oauth.signpost.OAuthConsumer getOAuthConsumer() {
		return this.mOAuthConsumer;
	}
	
	/**
	 * 通过这个方法，把response的InputStream放到本地缓存文件中去。
	 * 
	 * @return 本地缓存文件。
	 */
	public File getCacheFile() {
		return null;
	}
	
	/**
	 * 返回的数据是否是通过ssl的构式。
	 * 
	 * @return
	 */
	public boolean getSSL() {
		return true;
	}

	/**
	 * httpPacket关联接口，在onSuccessPrePacket中可以获得preBasePacket的请求数据
	 * @param preBasePacket
	 */
	public void onSuccessPrePacket(GJHttpBasePacket preBasePacket){};
	/**
	 * httpPacket关联接口，在onFailPrePacket中可以获得preBasePacket请求失败的原因
	 * @param preBasePacket
	 */
	public void onFailPrePacket(GJHttpBasePacket preBasePacket, AbsException e){};
	
	/**
	 * Links both ways and returns the appended packet, so a.next(b, true).next(c, false) gives
	 * a→b→c. The flags end up on b and c.
	 */
	public GJHttpBasePacket next(GJHttpBasePacket packet, boolean con){
		this.mNextBasePacket = packet;
		packet.setPreBasePacket(this);
		packet.setContinueLink(con);
		return packet;
	}
	
	/**
	 * Same as next(packet, false): the appended packet does not continue after a failure.
	 */
	public GJHttpBasePacket next(GJHttpBasePacket packet){
		this.mNextBasePacket = packet;
		packet.setPreBasePacket(this);
		packet.setContinueLink(false);
		return packet;
	}
	
	public GJHttpBasePacket getHeadPacket(){
		GJHttpBasePacket tempPacket = this;
		// Walks the back links to the first packet; a chain that loops back on itself would never
		// end this loop.
		while(tempPacket.getPreBasePacket() != null){
			tempPacket = tempPacket.getPreBasePacket();
		}
		return tempPacket;
	}
	
	public GJHttpBasePacket getTailPacket(){
		GJHttpBasePacket tempPacket = this;
		// Walks forward links to the last packet; like getHeadPacket it relies on the chain having
		// no cycle.
		while(tempPacket.getNextBasePacket() != null){
			tempPacket = tempPacket.getNextBasePacket();
		}
		return tempPacket;
	}
	
	/**
	 * Starts at the head and nulls every forward link. Back links stay set, so getHeadPacket on
	 * any former member still reaches the old head.
	 */
	public void clearLink(){
		GJHttpBasePacket tempPacket = this.getHeadPacket();
		do{
			GJHttpBasePacket old = tempPacket;
			tempPacket = tempPacket.getNextBasePacket();
			old.setNextBasePacket(null);
		}while(tempPacket != null);
	}
	
	protected void setNextBasePacket(GJHttpBasePacket packet){
		this.mNextBasePacket = packet; 
	}
	
	protected void setPreBasePacket(GJHttpBasePacket packet){
		this.mPreBasePacket = packet; 
	}
	
	public GJHttpBasePacket getNextBasePacket(){
		return mNextBasePacket;
	}
	
	public GJHttpBasePacket getPreBasePacket(){
		return mPreBasePacket;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Any packet being collected clears the shared static params for all packets.
		if (GJHttpBasePacket.mGeneralParams != null){
			GJHttpBasePacket.mGeneralParams.clear();
			GJHttpBasePacket.mGeneralParams = null;
		}
		super.finalize();
	}
    @Override
    public Method getMethod() {
        return Method.GET;
    }
	
	
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public int getReadTimeOut() {
		return TIME_OUT;
	}

	/**
	 * 连接超时 单位毫秒
	 * @return
	 */
	public int getConnectTimeout() {
		return TIME_OUT;
	}
	
	public boolean setRequestProperty(GJHttpBaseConnection httpConn)throws SocketTimeoutException, IOException{
		return false;
	}
	//http请求失败的返回
    public void httpErrorResponse(ByteBuffer responseBytes, String encoding,GJHttpBaseConnection connection, Object obj) throws AbsException {
        JSONObject mJSONObject;
        try {
            byte[] bs = responseBytes.array();
            String mResult = new String(bs,encoding);
            mJSONObject = NBSJSONObjectInstrumentation.init(mResult);
            this.mError = mJSONObject.getString("error");
            this.mErrorCode = mJSONObject.optLong("error_code");
            this.mErrorDescription = mJSONObject.getString("error_description");
            this.mRequest = mJSONObject.getString("request");
            this.mUpgradeurl = NBSJSONObjectInstrumentation.init(mJSONObject.getString("params")).getString("upgradeurl");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //通过这个方面，把本类转成String存储起来。
    public String toKeyString() {
        // Default persistence: no key string is produced, so the packet cannot be saved by value.
        return null;
    }
    //通过这个方法，把本类恢复成String转前的状态
    public boolean restoreKey(String saveString) {
        // Default restore reports failure for any input.
        return false;
    }
    //把一个实例转成字符串
    public static String toSaveString(GJHttpBasePacket packet) {
        return null;
    }
    
    //恢复一个实例
    public static GJHttpBasePacket  restoreHttpPacket(String saveString) {
        return null;
    }

}
