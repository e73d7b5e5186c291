/*
 * Transition screen shown while switching to another team network. It takes the target network, or
 * only its id, from the intent. A full network is applied to UserPrefs and RuntimeConfig right
 * away. With only an id, the network list is fetched first, the matching entry is found and then
 * applied. The screen stays up for at least MIN_TIME milliseconds from onCreate, then opens the
 * home screen, a link URI or the login screen, and finishes. The back key is swallowed, so the
 * switch cannot be cancelled part way.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.config.UserManager;
import com.norlavex.client.dao.MelvenixDbBuilder;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.media.UnreadRefreshUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

import org.json.JSONArray;

/**
 * 切换团队的过渡界面
 *
 */
public class SwitchNetworkActivity extends KDBaseActivity {
	/**
	 * Intent extra keys: NETWORK carries a serialized NetworkCircle, and NETWORK_ID carries only
	 * its id.
	 */
	public static final String NETWORK = "NETWORK";
	public static final String NETWORK_ID = "NETWORK_ID";
	public static final String NETWORK_TYPE = "NETWORK_TYPE";
	public static final String IS_MOBILE_SIGN = "IS_MOBILE_SIGN";
	NetworkCircleDaoHelper networkHelper;
	private String networkId;
	private NetworkCircle currentNetwork;
	private int jumpCode;
	private Bitmap mBgBitmap;


	private long startTime = 0;
	/**
	 * Minimum time in milliseconds the screen is shown before doSwitchWork runs.
	 */
	private long MIN_TIME = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_network);
		startTime=System.currentTimeMillis();
		
		networkHelper = new NetworkCircleDaoHelper("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Handler handler = new Handler();
		// Posted to the main thread's queue, so the work runs after onStart returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				init();
				if (currentNetwork != null) {
					initNetworkRuntimeConfig();
					UnreadRefreshUtil.startFirstUnread(true);
				}
				long takeTime=(System.currentTimeMillis()-startTime);
				// Waits out the rest of MIN_TIME. If 600 ms have passed, the switch is delayed by
				// 1400 ms. If less than 100 ms remain (for example, 1950 ms taken leaves 50), it
				// runs at once.
				long time=MIN_TIME-takeTime;
				if(time>=100)
				{
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							doSwitchWork();
						}
					}, time);	
				}else
				{
					doSwitchWork();	
				}
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键无效
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		initGetIntentDatas();
		MelvenixDbBuilder.getDBHelper();
	}

	private void initGetIntentDatas() {
		jumpCode = getIntent().getIntExtra("jump", -1);
		networkId = getIntent().getStringExtra(NETWORK_ID);
		currentNetwork = (NetworkCircle) getIntent().getSerializableExtra(NETWORK);
	}

	private void initNetworkRuntimeConfig() {
		if (currentNetwork != null) {
			UserPrefs.setNetwork(currentNetwork.getSub_domain_name());
			// An empty type leaves the previously set network type in RuntimeConfig.
			if (!Utils.isEmptyString(currentNetwork.getType())) {
				RuntimeConfig.setCurrentNetworkType(currentNetwork.getType());
			}
			UserPrefs.setCurrentNetworkId(currentNetwork.getId());
			RuntimeConfig.setCurrentNetworkId(currentNetwork.getId());
			UserPrefs.setCurrentNetworkName(currentNetwork.getName());
			RuntimeConfig.setCurrentNetworkName(currentNetwork.getName());
		}
		// After the network fields are stored, the runtime state is reinitialised. The cached
		// unread count is cleared and replaced by an empty Count, and the home screen's timeline
		// is set to 1.
		RuntimeConfig.init();// 初始化数据
		UserPrefs.setCacheCount(null);
		RuntimeConfig.setCount(new Count());
		HomeFragmentActivity.mCurrentTimeline = 1;

	}

	private void doSwitchWork() {
		if (currentNetwork != null) {
			gotoWhere();
		} else {
			// With neither a network nor an id there is nothing to switch to, so the screen shows
			// a message and closes.
			if (!VerifyTools.isEmpty(networkId)) {
				getNetworkList();
			} else {
				ToastUtils.showMessage(this, "团队不存在，无法切换团队");
				finish();
			}
		}
	}

	private void getNetworkList() {
		HttpClientKDJsonGetPacket p = CommonBusinessPacket.getNetworkTreeList();
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonGetPacket response, AbsException exception) {
						ToastUtils.showMessage(SwitchNetworkActivity.this, "切换团队失败");
						finish();
					}

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket response) {
						JSONArray jArray = response.mJsonArray;
						try {
							List<NetworkCircle> allNetworks = NetworkCircle.constructNetworks(jArray);
							NetworkCircle.addNetworks(allNetworks);

							// A probe carrying only networkId is looked up in the parsed list
							// through NetworkCircle's equals.
							NetworkCircle network = new NetworkCircle();
							network.setId(networkId);

							int index = allNetworks.indexOf(network);

							// If the id is not found, the user is not in that network: they are
							// logged out and sent to the login screen.
							if (allNetworks == null || index == -1) {
								ToastUtils.showMessage(SwitchNetworkActivity.this, "你不在该团队中");
								UserManager.logoutUser(SwitchNetworkActivity.this);
								Intent newIntent = new Intent(SwitchNetworkActivity.this, XauthLoginActivity.class);
								startActivity(newIntent);
								finish();
							} else {
								currentNetwork = allNetworks.get(index);
								saveNetworks(allNetworks);

								initNetworkRuntimeConfig();
								gotoWhere();
							}
						} catch (WeiboException e) {
							e.printStackTrace();
							ToastUtils.showMessage(SwitchNetworkActivity.this, "切换团队失败");
							finish();
						}

					}
				});
	}

	private void saveNetworks(final List<NetworkCircle> networks) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				NetworkCircle.addNetworks(networks);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		});
	}

	private void gotoWhere() {
		// Without an auth consumer in HttpManager, the user is sent to the login screen instead of
		// the home screen.
		if (HttpManager.getInstance().getAuthConsumer() != null) {
			gotoFrame();
		} else {
			goLoginActivity();
		}
	}

	private void goLoginActivity() {
		Intent intent = new Intent(getApplicationContext(), XauthLoginActivity.class);
		Uri uri = this.getIntent().getData();
		// A URI on the launching intent is passed on to the login screen.
		if (uri != null) {
			intent.setData(uri);
		}
		startActivity(intent);

		this.finish();
	}

	private void gotoFrame() {
		UserPrefs.setNetworkJson(currentNetwork.toJson());

		Uri uri = this.getIntent().getData();
		Intent intent = null;
		// A URI on the launching intent is opened with a VIEW intent instead of the home screen.
		// That intent does not get the network extra.
		if (uri != null) {
			intent = new Intent("android.intent.action.VIEW", uri);
			intent.setData(uri);
		} else {
			intent = new Intent(this.getApplicationContext(), HomeFragmentActivity.class);
			intent.putExtra("intent_current_network", currentNetwork);
		}
		// A jumpCode of -1 is the default for a missing extra. Any other value is forwarded
		// together with the network id.
		if (-1 != jumpCode) {
			intent.putExtra("jump", jumpCode);
			intent.putExtra("network_id", networkId);
		}
		startActivity(intent);

		this.finish();
	}




	@Override
	protected void onDestroy() {
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
		}
		super.onDestroy();
	}

}
