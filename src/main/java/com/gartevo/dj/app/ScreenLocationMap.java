package com.gartevo.dj.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * 查看聊天中收到的位置：地图上标出该位置，上方显示位置名称和描述。
 * extras: longitude, latitude (double), titleString, locDescString
 */
public class ScreenLocationMap extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		String titleString = getIntent().getStringExtra("titleString");
		String locDescString = getIntent().getStringExtra("locDescString");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		TextView title = new TextView(this);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextSize(18);
		title.setPadding(padding, padding, padding, 0);
		title.setText(titleString);
		TextView desc = new TextView(this);
		desc.setPadding(padding, 0, padding, padding);
		desc.setText(locDescString);
		desc.setVisibility(TextUtils.isEmpty(locDescString) ? TextView.GONE : TextView.VISIBLE);
		mapView = new MapView(this);
		layout.addView(title);
		layout.addView(desc);
		layout.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		LatLng latLng = new LatLng(latitude, longitude);
		aMap.addMarker(new MarkerOptions().position(latLng));
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
