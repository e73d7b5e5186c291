/*
 * Shows one point on a 2D AMap map. The latitude, longitude and address come from the launching
 * intent; a marker is placed at that point, the camera zooms in on it and the title bar shows the
 * address. The activity forwards each of its lifecycle callbacks to the MapView.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * 	地图定位
 */
public class StatusMapActivity extends SwipeBackFragmentActivity {

	private MapView mMapView;
	private AMap aMap;

	private double mLat = -1;
	private double mLon = -1;
	
	private String featureName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Coordinates fall back to fixed defaults when the extras are missing. The address has no
		// default and may be null.
		mLat = intent.getDoubleExtra("mLat", 22.533483);
		mLon = intent.getDoubleExtra("mLon", 113.955406);
		featureName = intent.getStringExtra("address");
		
		initFindViews();
		
		// Must run after initFindViews assigns mMapView and before initViewsValue calls getMap.
		mMapView.onCreate(savedInstanceState); //必须要写
		initViewsValue();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.status_map;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTopTitle("地图");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	public void initFindViews() {
		mMapView = (MapView) findViewById(R.id.status_map_mapView);
	}

	public void initViewsValue() {
		setUpMapIfNeeded();
		
		// Replaces the fixed title set in initTitleBar with the address from the intent.
		mTitleBar.setTopTitle(featureName);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (aMap == null) {
			// Try to obtain the map from the MapView.
			aMap = mMapView.getMap();
			// Check if we were successful in obtaining the map.
			if (checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	/** Check that the map is ready and operational. */
	public static boolean checkReady(Context context, AMap aMap) {
		// Readiness here means only that getMap returned a map.
		if (aMap == null) {
			return false;
		}
		return true;
	}

	private void setUpMap() {
		LatLng ll = new LatLng(mLat, mLon);
		MarkerOptions mo = new MarkerOptions();
		mo.position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
		aMap.addMarker(mo);

		// Moves the camera without animation to the marker, at zoom level 18.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 18));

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

  
}
