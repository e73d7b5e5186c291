/*
 * Runs a linked chain of request packets over HTTP, either on the caller's thread through
 * startRequest(false) or as an AsyncTask whose doInBackground does the same work.
 * synchronousRequest walks the chain, building a connection per packet, optionally signing it with
 * OAuth, sending POST bodies and collecting the response in mBuffer, which putByteToBufer grows.
 * The outcome state (responseCode, mMsg, mException) is shared across the whole chain. On the
 * async path, onPostExecute or onCancelled reads that state, reports the tail packet to the
 * callback, notifies the manager and clears the packet links. updateProgress packs transfer
 * progress that onProgressUpdate routes to the download or upload listener.
 */
package com.norlavex.client.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavex.client.network.base.GJHttpBaseConnection;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.base.GJHttpClient;
import com.norlavex.client.network.base.GJOutPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.util.GJLog;
import com.norlavex.client.network.util.GJUtil;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;
import com.norlavex.client.util.FileLog;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLPeerUnverifiedException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * type:0 表示下载， type:1 表示上传。 如果没有进度效果，只需要type填 1 即可
 */
public class GJHttpEngine extends AsyncTask<Object, Long, Long> {

	private static final String TAG = "HttpEngine";

	public static final int HTTP_OK = 200;
	// partial content
	public static final int HTTP_PARTIAL = 206;
	public static final int HTTP_NO_CONTENT = 204;
	/**
	 * Starts as the value of responseCode, and is the iRet given to every packet that fails.
	 */
	public static final int HTTP_CANCEL = -998;
	public static final int OTHER_ERROR = -999;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_CLIENT_TIMEOUT = 408;
	public static final int HTTP_SSLERROR = 10009;
	/**
	 * Set as the response code when GJUtil.getNetType reports no network.
	 */
	public static final int HTTP_NOT_CONNECTED = 201;
	public static final int HTTP_NOT_FOUND = 404;	
	public static final int OUTOFMEMORY_ERROR = -997;

	/**
	 * A response encoding equal to "gzip" is replaced by ENCODING_UTF8 before the body is decoded.
	 */
	public static final String ENCODING_GZIP = "gzip";
	public static final String ENCODING_GBK = "gb2312";
	public static final String ENCODING_UTF8 = "utf-8";

	protected int mId;
	/**
	 * Head of the packet chain; callbacks receive the tail packet when the head has successors.
	 */
	private final GJHttpBasePacket mHttpPacket;
	private final Context mContext;
	/**
	 * Optional; when non-null it is told through onRunningFinish whether the run succeeded. Every
	 * convenience constructor passes null.
	 */
	private GJHttpEngineManager mHttpEngineManager;
	/**
	 * Holds the last code set anywhere in the chain; failures that set no code keep the previous
	 * value, which is HTTP_CANCEL initially.
	 */
	private int responseCode = HTTP_CANCEL;
	/**
	 * Non-null means the run failed, and onPostExecute chooses between onSuccess and onFail by
	 * this alone. It is never reset between packets, so one failure stays recorded for the rest of
	 * the chain.
	 */
	private AbsException mException;
	/**
	 * Response-body accumulator: allocated before each read, grown by putByteToBufer and set to
	 * null after each packet.
	 */
	private ByteBuffer mBuffer;
	private GJHttpProgressListener mInProgressListener;
	private GJHttpProgressListener mOutProgressListener;
	private int iPriority = 1;
	/**
	 * Latest response text, stack-trace string or fixed error label, handed to getException.
	 */
	private String mMsg = "error";
	private GJHttpBaseConnection mBaseConnection;

	private GJHttpCallBack<GJHttpBasePacket> mHttpCallBack;

	/**
	 * outPacket is the only required argument; the other constructors delegate here with a null
	 * manager and some null listeners.
	 */
	public GJHttpEngine(int iReqId, GJHttpBasePacket outPacket, GJHttpEngineManager httpEngineManager, Context context,
			GJHttpCallBack<GJHttpBasePacket> httpCallBack, GJHttpProgressListener inProgressListener,
			GJHttpProgressListener outProgressListener) {
		super();
		if (outPacket == null) {
			throw new RuntimeException("OutPacket and Inpacke must not null");
		}
		mHttpEngineManager = httpEngineManager;
		mHttpPacket = outPacket;
		mContext = context;
		mId = iReqId;
		mHttpCallBack = httpCallBack;
		mInProgressListener = inProgressListener;
		mOutProgressListener = outProgressListener;
	}

	public GJHttpEngine(int iReqId, GJHttpBasePacket outPacket, Context context,
			GJHttpCallBack<GJHttpBasePacket> httpCallBack) {
		this(iReqId, outPacket, null, context, httpCallBack, null, null);
	}

	public GJHttpEngine(int iReqId, GJHttpBasePacket outPacket, Context context,
			GJHttpCallBack<GJHttpBasePacket> httpCallBack, GJHttpProgressListener inProgressListener,
			GJHttpProgressListener outProgressListener) {
		this(iReqId, outPacket, null, context, httpCallBack, inProgressListener, outProgressListener);
	}

	/**
	 * Without a callback, results are visible only through getResponseCode and getException.
	 */
	public GJHttpEngine(int iReqId, GJHttpBasePacket outPacket, Context context,
			GJHttpProgressListener inProgressListener, GJHttpProgressListener outProgressListener) {
		this(iReqId, outPacket, null, context, null, inProgressListener, outProgressListener);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * With true, the request runs on the AsyncTask worker and the outcome arrives through
	 * onPostExecute or onCancelled; with false, no callback, manager notice or clearLink happens,
	 * so the caller must read the results itself.
	 */
	public void startRequest(boolean bAsyn) {
		if (bAsyn) {
			execute();
		} else {
			synchronousRequest(mHttpPacket);
		}
	}

	/**
	 * The head packet receives the code, not the chained packet currently running.
	 */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
		if (mHttpPacket != null) {
			mHttpPacket.setResponseCode(responseCode);
		}
	}

	public int getPriority() {
		return iPriority;
	}

	public void setPriority(int priority) {
		iPriority = priority;
	}

	/**
	 * Every code except 400, 408 and 404 counts as success, so OTHER_ERROR, HTTP_SSLERROR,
	 * OUTOFMEMORY_ERROR and HTTP_NOT_CONNECTED all return true.
	 */
	public boolean isRequestSuccess(int responseCode) {
		return (!(responseCode == HTTP_BAD_REQUEST || responseCode == HTTP_CLIENT_TIMEOUT || responseCode == HTTP_NOT_FOUND));
	}

	/**
	 * 依次执行packet链上的每个请求
	 * 
	 * @param outPacket
	 * @return
	 */
	private int synchronousRequest(GJHttpBasePacket outPacket) {

		GJHttpBasePacket oPacket = outPacket;
		do {
			// http连接
			int iNetworkType = GJUtil.getNetType(mContext);
			// 如果无网络
			if (iNetworkType == 0) {  // 0表示无网络
				GJLog.w(TAG, "not network");
				oPacket.iRet = HTTP_CANCEL;
				setResponseCode(HTTP_NOT_CONNECTED);
				mMsg = "network not connected!";
				mException = oPacket.getException(mMsg, responseCode);

				if (mException != null) {
					FileLog.writeLogtoFile("network not connected--->" + mException.msg, "connection");
					FileLog.writeLogtoFile("network not connected_type--->" + iNetworkType, "connection");
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				try {
					// The packet's URL, timeouts and method fix the connection before any header
					// or parameter is set.
					mBaseConnection = iniConn(oPacket, mContext);
					OAuthConsumer oauth = oPacket.getOAuthConsumer();
					mBaseConnection.setHeader("Accept-Encoding", "gzip");// 设置接受数据压缩,用于减少流量
					mBaseConnection.initRequestData(oPacket);
					mBaseConnection.initRequestParams(mContext, oPacket, this);
					GJLog.w(TAG, mBaseConnection.getRequestUrl());
					String method = mBaseConnection.getMethod();
					// Signing uses POST body parameters for POST and URL parameters otherwise. It
					// comes after the request data and params are set and before output is
					// written, so the signed request carries them.
					if (oauth != null) {
						if (GJOutPacket.Method.POST.getVaule().equals(method)) {
							oauth.setAdditionalParameters(oPacket.getPostParams());
						} else {
							oauth.setAdditionalParameters(oPacket.getUrlParams());
						}
						oauth.sign(mBaseConnection);
					}
					// Only POST writes a body; other methods go straight to reading the status.
					if (GJOutPacket.Method.POST.getVaule().equals(method)) {
						mBaseConnection.sendOutputData(mContext, oPacket, this);
					}

					setResponseCode(mBaseConnection.getStatusCode());
					GJLog.w(TAG, "response code:" + responseCode);

					// The body is read only when the packet wants it for this code; otherwise
					// nothing is decoded and no exception comes from the status.
					if (oPacket.isReadRequestBody(responseCode)) {
						mBuffer = ByteBuffer.allocate(128);
						mMsg = mBaseConnection.recInputData(mContext, oPacket, this).trim();

						String encoding = mBaseConnection.getResponseEncoding(oPacket);
						if (encoding.equals("gzip"))
							encoding = ENCODING_UTF8;
						// On a non-success code, the filled length is taken before
						// httpErrorResponse runs; for example, 57 bytes received decodes
						// array[0..57) as the exception text.
						if (oPacket.isSuccessRequestCode(responseCode)) {
							oPacket.httpResponse(mBuffer, encoding, mBaseConnection, null);
						} else {
							int bodyLength = mBuffer.position();
							oPacket.httpErrorResponse(mBuffer, encoding, mBaseConnection, null);
							mException = oPacket.getException(new String(mBuffer.array(), 0, bodyLength, encoding), responseCode);
						}
					}
					// Dropped so the next packet's read starts with a new buffer.
					mBuffer = null;
				} catch (ProtocolException e) {
					oPacket.iRet = HTTP_CANCEL;
					setResponseCode(HTTP_BAD_REQUEST);
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (SocketTimeoutException e) {
					oPacket.iRet = HTTP_CANCEL;
					setResponseCode(HTTP_CLIENT_TIMEOUT);
					mMsg = "SocketTimeoutException";
					mException = oPacket.getException(mMsg, responseCode);
				} catch (javax.net.ssl.SSLPeerUnverifiedException e) {
					oPacket.iRet = HTTP_CANCEL;
					setResponseCode(HTTP_SSLERROR);
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (IOException e) {
					oPacket.iRet = HTTP_CANCEL;
					setResponseCode(HTTP_NOT_FOUND);
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
					FileLog.writeLogtoFile(mMsg, "connection");

				} catch (OutOfMemoryError e) {
					oPacket.iRet = HTTP_CANCEL;
					setResponseCode(OUTOFMEMORY_ERROR);
					mMsg = "OutOfMemoryError";
					mException = oPacket.getException(mMsg, responseCode);
				} catch (URISyntaxException e) {
					oPacket.iRet = HTTP_CANCEL;
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (OAuthMessageSignerException e) {
					oPacket.iRet = HTTP_CANCEL;
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (OAuthExpectationFailedException e) {
					oPacket.iRet = HTTP_CANCEL;
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (OAuthCommunicationException e) {
					oPacket.iRet = HTTP_CANCEL;
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} catch (Exception e) {
					oPacket.iRet = HTTP_CANCEL;
					mMsg = GJUtil.printStackTraceString(e).trim();
					mException = oPacket.getException(mMsg, responseCode);
				} finally {
					// Runs on success and failure alike, so the connection is disconnected and
					// cleared before the next packet.
					if (mBaseConnection != null) {
						mBaseConnection.disconnect();
						mBaseConnection = null;
					}
					// This may log an exception left by an earlier packet, because mException is
					// never cleared.
					if (mException != null) {
						GJLog.w(TAG, mException.msg);
						FileLog.writeLogtoFile("synchronousRequest--->" + mException.msg, "connection");
					}
				}
			}

			// After a clean run, the next packet gets onSuccessPrePacket. After any recorded
			// failure, it gets onFailPrePacket, and the chain stops unless getContinueLink returns
			// true.
			GJHttpBasePacket oNext = oPacket.getNextBasePacket();
			if (oNext != null) {
				if (mException == null) {
					oNext.onSuccessPrePacket(oPacket);
				} else {
					oNext.onFailPrePacket(oPacket, mException);
					if (!oNext.getContinueLink())
						oNext = null;
				}

			}
			oPacket = oNext;
		} while (oPacket != null);
		// onPostExecute decides success by mException, not by this value.
		return responseCode;
	}

	public int getId() {
		return mId;
	}

	public AbsException getException() {
		return mException;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Forces HTTP_CANCEL and reports failure on the tail packet with a new "http cancel"
	 * exception. It then notifies the manager, lets every packet run httpCancel, and unlinks the
	 * chain last, because the loop needs the links.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		setResponseCode(HTTP_CANCEL);

		if (mHttpCallBack != null) {

			// A lone packet is its own tail; for a chain head→A→B, the callback sees B.
			GJHttpBasePacket trunk = mHttpPacket;
			if (trunk.getNextBasePacket() != null)
				trunk = trunk.getTailPacket();

			mHttpCallBack.onFail(mId, trunk, trunk.getException("http cancel", responseCode));
		}

		if (mHttpEngineManager != null)
			mHttpEngineManager.onRunningFinish(this, false);

		// 通知每个Packet去进行cancel工作
		GJHttpBasePacket trunk = mHttpPacket;
		// The do-while is valid because the constructor rejects a null head.
		do {
			trunk.httpCancel();
			trunk = trunk.getNextBasePacket();
		} while (trunk != null);

		// 扒掉Packet_list
		mHttpPacket.clearLink();
	}

	/**
	 * An unread error status produces no exception; for example, a 500 for which isReadRequestBody
	 * is false is reported through onSuccess.
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		if (mException == null) {
			if (mHttpCallBack != null) {
				GJHttpBasePacket trunk = mHttpPacket;
				if (trunk.getNextBasePacket() != null)
					trunk = trunk.getTailPacket();
				mHttpCallBack.onSuccess(mId, trunk);
			}

			if (mHttpEngineManager != null)
				mHttpEngineManager.onRunningFinish(this, true);

		} else {
			if (mHttpCallBack != null) {

				GJHttpBasePacket trunk = mHttpPacket;
				if (trunk.getNextBasePacket() != null)
					trunk = trunk.getTailPacket();

				mHttpCallBack.onFail(mId, trunk, mException);
			}

			if (mHttpEngineManager != null)
				mHttpEngineManager.onRunningFinish(this, false);
		}

		// 扒掉Packet_list
		mHttpPacket.clearLink();
	}

	/**
	 * The task parameters are ignored; the packet comes from the constructor.
	 */
	@Override
	protected Long doInBackground(Object... params) {

		return (long) synchronousRequest(mHttpPacket);
	}

	/**
	 * 根据url拿到GJHttpBaseConnection
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private static GJHttpBaseConnection getHttpBaseConnection(URL url, GJHttpBasePacket packet) throws IOException,
			URISyntaxException {

		return new GJHttpClient(url, packet.getMethod(), packet.getSSL());
	}

	/**
	 * The packet URL is first passed through GJUtil.getFinalReqUrl; a malformed result makes new
	 * URL throw MalformedURLException.
	 */
	public static GJHttpBaseConnection iniConn(GJHttpBasePacket outPacket, Context context)
			throws ProtocolException, IOException, URISyntaxException {
		String orgUrl = outPacket.getRequestUrl();
		String sUrl = GJUtil.getFinalReqUrl(orgUrl, context);
		URL finalUrl = new URL(sUrl);
		// 生成正常的Http链接
		GJHttpBaseConnection httpConn = getHttpBaseConnection(finalUrl, outPacket);
		httpConn.setConnectTimeout(outPacket.getConnectTimeout());
		httpConn.setReadTimeout(outPacket.getReadTimeOut());
		httpConn.setRequestMethod(outPacket.getMethod());
		return httpConn;
	}

	/**
	 * Expects the triple from updateProgress: size, offset and a direction flag where 0 means
	 * download. The head packet is passed whichever chained packet is transferring.
	 */
	@Override
	protected void onProgressUpdate(Long... progress) {
		if (progress[2] == 0) { // download
			if (mInProgressListener != null) {
				mInProgressListener.transferred(mId, null, mHttpPacket, progress[0], progress[1]);
			}
		} else { // upload
			if (mOutProgressListener != null) {
				mOutProgressListener.transferred(mId, null, mHttpPacket, progress[0], progress[1]);
			}
		}
	}

	/**
	 * @param isDownLoad
	 *            True：是下载， False ：是上传
	 */
	public void updateProgress(long bufSize, long offset, boolean isDownLoad) {
		// The boolean is packed as 0L or 1L, because publishProgress carries only Long values.
		publishProgress(bufSize, offset, isDownLoad ? 0L : 1L);
	}

	/**
	 * Appends readSize bytes of buf from offset. The first call allocates 4×readSize; when space
	 * runs short, the buffer is replaced by one of capacity + 4×readSize, with the filled part
	 * copied. Example: capacity 128 with 100 used and a 40-byte read gives 128 + 160 = 288, copies
	 * 100 bytes, then puts 40.
	 */
	public void putByteToBufer(byte[] buf, int offset, int readSize) {
		if (mBuffer == null)
			mBuffer = ByteBuffer.allocate(readSize << 2);
		else if (mBuffer.remaining() < readSize) {
			ByteBuffer tmpBufer = ByteBuffer.allocate(mBuffer.capacity() + (readSize << 2));
			tmpBufer.put(mBuffer.array(), 0, mBuffer.position());
			mBuffer = null;
			mBuffer = tmpBufer;
		}
		mBuffer.put(buf, offset, readSize);
	}
}
