/*
 * Lets the user pick a nearby place and returns it to the caller as an activity result. Starting
 * coordinates come from the intent. If they are zero and the CMWAP check passes, a Baidu location
 * fix is requested first, and its callback stores the coordinates and runs an AMap POI search
 * within 500 metres. Each search hit becomes an android Address in mAddress, which feeds both the
 * list adapter and the map marker. Tapping a row or the title's right button calls send, which
 * puts the chosen place, or a delete flag, into the result and closes the screen.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.norlavex.client.R;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.location.BaiduLocation;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.SelectLocationAddressAdapter;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 位置信息（定位）
 */
public class SelectLocationActivity extends SwipeBackFragmentActivity implements
		View.OnClickListener {

	/**
	 * Value of the come_from extra for private-message callers: their title button reads as a
	 * confirm, and tapping a row only selects it, while other callers send as soon as a row is
	 * tapped.
	 */
	public static final String PRIVATE_MESSAGE = "DM";// 跳转到私信
	public static final String SELECTLOCATION_COME_FROM = "come_from";
	public static final String SELECTLOCATION_DELETE_KEY = "delete";
	/**
	 * These keys are read in onCreate for the starting data and written again by send for the
	 * result; the detail key is only written.
	 */
	public static final String SELECTLOCATION_LAT_KEY = "mLat";
	public static final String SELECTLOCATION_LON_KEY = "mLon";
	public static final String SELECTLOCATION_ADDRESS_KEY = "address";
	public static final String SELECTLOCATION_ADDRESS_DETAIL_KEY = "address_detail";

	private MapView mMapView;
	private LinearLayout refreshLayout;
	private ListView wg_listview;
	private LinearLayout loadingLayout;
	private SelectLocationAddressAdapter aAdapter;
	private LinearLayout loading_detail_map;

	/**
	 * Zero, the getDoubleExtra default, in either value means no coordinates to hasAddress;
	 * onCreate overwrites the -1 start values.
	 */
	private double mLat = -1, mLon = -1; // 经纬度
	private PoiSearch poiSearch;
	private PoiSearch.Query poiQuery;
	/**
	 * Page size for each POI search, so one search yields at most 10 places.
	 */
	private int count = 10;
	/**
	 * Selected list position, not an mAddress index: list positions run one ahead, so position p
	 * (p > 0) maps to mAddress entry p - 1 once send decrements it.
	 */
	private int index = 0;
	private BaiduLocation mBaidu;
	private AMap aMap;

	private int[] display;
	/**
	 * Pixel-count threshold of 384000: a 480x800 display gives exactly 384000 and counts as not
	 * low resolution, while 320x480 gives 153600 and does.
	 */
	private int screenSize = 640 * 600;
	private boolean isLowResolution = false;// 小分辨率
	private boolean isFromHomeOperation;

	public static final String SELECTLOCATION_FEATURE_NAME = "feature_name";
	private String come_from = "";
	private String feature_name = "";
	private ArrayList<Address> mAddress = new ArrayList<Address>();

	@Override
	protected int getLayoutId() {
		return (R.layout.select_location);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
		Intent intent = getIntent();
		mLat = intent.getDoubleExtra(SELECTLOCATION_LAT_KEY, 0.0);
		mLon = intent.getDoubleExtra(SELECTLOCATION_LON_KEY, 0.0);
		// May be null when the caller passes no list; onPoiSearched, notifyDataSetChanged and send
		// each check for null before use.
		mAddress = intent.getParcelableArrayListExtra(SELECTLOCATION_ADDRESS_KEY);
		feature_name = intent.getStringExtra(SELECTLOCATION_FEATURE_NAME);
		come_from = intent.getStringExtra(SELECTLOCATION_COME_FROM);
		isFromHomeOperation = intent.getBooleanExtra("intent_is_from_operation", false);
		
		// This runs before display is assigned on the next line, so isLowResolution fetches the
		// display itself.
		isLowResolution = isLowResolution();
		display = AndroidUtils.Screen.getDisplay();

		HomeOperationDialogUtil.showAlertDialogByWriteType(this, StatusWriteType.STATUS_WRITE_STYLE_LOCATION);
		initFindViews();// 初始化组建
		initViewsValue();// 填充数据到相应的组建上面
		initViewsEvent();// 给各个组件绑定事件
		initLocation();
		updateTitleBar();

		// Low-resolution devices keep the map hidden and skip its onCreate call.
		if (!isLowResolution) {
			mMapView.onCreate(savedInstanceState);// 初始化地图
		}

		// Without coordinates the list waits for a location fix; with them the POI search starts
		// at once.
		if (!hasAddress()) {
			if (NetworkUtils.isNetConnectCMWAP(this)) {
				enableMyLocation();
			}
		} else {
			initDatas();
		}
	}

	/**
	 * Only a zero check, so a real coordinate of exactly 0 also counts as missing.
	 */
	private boolean hasAddress() {
		return mLat != 0 && mLon != 0;
	}

	public void initFindViews() {
		mMapView = (MapView) this.findViewById(R.id.mapView);
		wg_listview = (ListView) findViewById(R.id.list_address);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);
		refreshLayout = (LinearLayout) this.findViewById(R.id.refreshLayout);
		loading_detail_map = (LinearLayout) this
				.findViewById(R.id.loading_detail_map);
	}

	/**
	 * Starts in the loading state. The map is shown only once coordinates exist; otherwise a
	 * placeholder stands in until onPoiSearched swaps the two.
	 */
	public void initViewsValue() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);

		if (!isLowResolution) {
			if (!hasAddress()) {
				mMapView.setVisibility(View.GONE);
				loading_detail_map.setVisibility(View.VISIBLE);
			} else {
				mMapView.setVisibility(View.VISIBLE);
				loading_detail_map.setVisibility(View.GONE);
				setUpMapIfNeeded();
			}
		} else {
			mMapView.setVisibility(View.GONE);
			loading_detail_map.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("我的位置");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// With no come_from the button means delete, so the result carries only the delete
				// flag. Otherwise it acts only when coordinates exist, and index 0 (no row picked)
				// returns the default place through the isFirst path.
				if (Utils.isEmptyString(come_from)) {
					send(true, false);
				} else if (hasAddress()) {
					if (index == 0) {
						send(false, true);
					} else {
						send(false, false);
					}
				}
			}
		});
	}
	
	protected void updateTitleBar() {
		if (PRIVATE_MESSAGE.equals(come_from)) {
			// 私信进入的是“确定”
			mTitleBar.setRightBtnText("确定");
			// Confirm stays hidden until coordinates exist; onPoiSearched calls this again after a
			// search so the button can reappear.
			if (!hasAddress()) {
				mTitleBar.setRightBtnStatus(View.INVISIBLE);
			} else {
				mTitleBar.setRightBtnStatus(View.VISIBLE);
			}
		} else {
			// 在me页面进入“删除信息”
			mTitleBar.setRightBtnText("删除信息");
		}
		
		if (isFromHomeOperation) {
			// 如果是从首页运营跳转到此的
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
	}

	/**
	 * 绑定列表和刷新的点击事件
	 */
	public void initViewsEvent() {
		wg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Accepts positions 0 through mAddress.size(), one more than the list length,
				// matching the one-ahead offset of index.
				if (position < mAddress.size() + 1) {
					index = position;
					aAdapter.setCurrent(position);
					aAdapter.notifyDataSetChanged();
					if (!PRIVATE_MESSAGE.equals(come_from)) {
						// 此处是来自我页面
						if (position == 0) {
							send(false, true);
						} else {
							send(false, false);
						}
					}
				}
			}
		});

		refreshLayout.setOnClickListener(this);
	}

	private void loadDatas() {
		aAdapter = new SelectLocationAddressAdapter(SelectLocationActivity.this, mAddress);
		aAdapter.setCurrent(index);
		wg_listview.setAdapter(aAdapter);
	}

	/**
	 * 更新listview的现实数据
	 */
	public void notifyDataSetChanged() {
		// ListView may wrap its adapter, for example when headers or footers are added, so the
		// real adapter is unwrapped before it is reused.
		SelectLocationAddressAdapter realAdapter = null;
		ListAdapter adapter = wg_listview.getAdapter();
		if (adapter instanceof SelectLocationAddressAdapter) {
			realAdapter = (SelectLocationAddressAdapter) adapter;
		} else
			if (adapter instanceof WrapperListAdapter) {
				realAdapter = (SelectLocationAddressAdapter) ((WrapperListAdapter) adapter)
					.getWrappedAdapter();
			} 
		// Preselects the place named by the feature_name extra: a match at mAddress index 2 sets
		// index 3, because list positions run one ahead.
		if (!Utils.isEmptyString(feature_name) && mAddress != null && mAddress.size() > 0) {
			for (int i=0;i<mAddress.size();i++) {
				if (feature_name.equals(mAddress.get(i).getFeatureName())) {
					index = i+1;
					break;
				}
			}
		}
		// The first call builds the adapter; later searches refill the same adapter in place.
		if (realAdapter == null) {
			loadDatas();
		} else {
			realAdapter.setDataSet(mAddress);
			realAdapter.setCurrent(index);
			realAdapter.notifyDataSetChanged();		
		}
	}

	/**
	 * 请求数据，初始化
	 */
	private void initDatas() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);

		// An empty keyword and type with a 500 metre bound ask for any POIs around the point; only
		// page 0 is fetched.
		poiQuery = new PoiSearch.Query("", "");// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型
		poiQuery.setPageNum(0);// 设置查询页码
		poiQuery.setPageSize(count);// 设置查询的数据条数
		poiSearch = new PoiSearch(SelectLocationActivity.this, poiQuery);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult poiResult, int rcode) {
				// rcode 0 is treated as success. Any other code, or a result without a query,
				// shows the refresh row so that onClick can retry.
				if (rcode == 0 && poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
					List<PoiItem> temps = poiResult.getPois(); 
					if (mAddress == null) {
						mAddress = new ArrayList<Address>();
					} else {
						// Replaces the intent's list entirely, so after a search the list shows
						// only search results.
						mAddress.clear();
					}
					if (temps != null) {
						for (PoiItem item : temps) {
							// Copies POI fields into the Address fields that the adapter and
							// Utils.formatAddress read: title to feature name, province to
							// sub-admin area, city to locality, ad name to sub-locality and
							// snippet to thoroughfare.
							Address addr = new Address(Locale.CHINA);
							LatLonPoint point = item.getLatLonPoint();
							addr.setLatitude(point.getLatitude());
							addr.setLongitude(point.getLongitude());
							addr.setFeatureName(item.getTitle());
							addr.setSubAdminArea(item.getProvinceName());
							addr.setLocality(item.getCityName());
							addr.setSubLocality(item.getAdName());
							addr.setThoroughfare(item.getSnippet());
							mAddress.add(addr);
						}
					}

					loadingLayout.setVisibility(View.GONE);
					if (!isLowResolution) {
						mMapView.setVisibility(View.VISIBLE);
						setUpMapIfNeeded();
					}
					updateTitleBar();

					loading_detail_map.setVisibility(View.GONE);
					// Runs after mAddress is refilled, so the feature_name preselection matches
					// against the new places.
					notifyDataSetChanged();
				} else {
					loadingLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
					ToastUtils.showMessage(
							getString(R.string.get_near_build_fail),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rcode) {
			}
		});

		LatLonPoint p = new LatLonPoint(mLat, mLon);
		poiSearch.setBound(new PoiSearch.SearchBound(p, 500));
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v.equals(refreshLayout)) {
			initDatas();
		}
	}

	public void send(boolean delete, boolean isFirst) {
		Intent intent = new Intent();
		intent.putExtra(SELECTLOCATION_DELETE_KEY, delete);
		// Delete, or an empty list, returns only the delete flag.
		if (!delete && mAddress != null && mAddress.size() > 0) {
			if (isFirst) {
				// isFirst returns the formatted second place when there are two or more places,
				// otherwise the first, with no detail key.
				if (mAddress.size() > 1) {
					intent.putExtra(SELECTLOCATION_ADDRESS_KEY, Utils.formatAddress(mAddress.get(1)));
				} else if (mAddress.size() > 0) {
					intent.putExtra(SELECTLOCATION_ADDRESS_KEY, Utils.formatAddress(mAddress.get(0)));
				}
			} else {
				// Turns the list position into an mAddress index, so tapping position 3 sends
				// mAddress.get(2).
				if (index > 0) {
					index --;
				}
				intent.putExtra(SELECTLOCATION_ADDRESS_KEY, mAddress.get(index).getFeatureName());
				intent.putExtra(SELECTLOCATION_ADDRESS_DETAIL_KEY, Utils.formatAddress(mAddress.get(index)));
			}
			intent.putExtra(SELECTLOCATION_LAT_KEY, mAddress.get(index).getLatitude());
			intent.putExtra(SELECTLOCATION_LON_KEY, mAddress.get(index).getLongitude());
		}
		setResult(RESULT_OK, intent);
		// Calls super.finish directly, so the overridden finish does not replace RESULT_OK with
		// the home-operation cancel code.
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops Baidu updates before teardown; mBaidu is created during onCreate by initLocation.
		disableMyLocation();
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	public void enableMyLocation() {
		mBaidu.startLocation();
	}

	public void disableMyLocation() {
		mBaidu.stopLocation();
	}

	private void setUpMapIfNeeded() {
		// The map is fetched and the marker added only while aMap is null, so a repeated search
		// leaves the first marker and camera in place.
		if (aMap == null) {
			aMap = mMapView.getMap();
			if (checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			return false;
		}
		return true;
	}

	/**
	 * 加载地图
	 */
	private void setUpMap() {
		// 在地图上画标注
		LatLng latLng = new LatLng(mLat, mLon);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions
				.position(latLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_3));
		aMap.addMarker(markerOptions);

		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
	}

	/**
	 * 是否低分辨率
	 * 
	 * @return
	 */
	private boolean isLowResolution() {
		boolean result = true;
		if (display == null) {
			display = AndroidUtils.Screen.getDisplay();
		}
		if ((display[0] * display[1]) >= screenSize) {
			result = false;
		}
		return result;
	}

	private void initLocation() {
		mBaidu = new BaiduLocation(this, cb);
	}

	/**
	 * Fix handler: stores the coordinates, starts the POI search, then stops location updates.
	 */
	BaiduLocation.Callback cb = new BaiduLocation.Callback() {
		@Override
		public void locationSuccess(BDLocation location) {
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			initDatas();
			disableMyLocation();
		}

		@Override
		public void locationFail(int errcode, String errmsg) {
			// A failed fix only shows a toast; the loading view stays and nothing here schedules a
			// retry.
			ToastUtils.showMessage(getString(R.string.location_fail),
					Toast.LENGTH_SHORT);
		}
	};
	
	@Override
	public void finish() {
		// 从首页运营跳转过来的，返回时带上结果码
		if (isFromHomeOperation) {
			setResult(HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL);
		}
		super.finish();
	}
}
