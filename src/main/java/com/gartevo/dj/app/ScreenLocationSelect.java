/*
 * An Android screen that lets the user pick a place on an AMap 2D map and hands it back to the
 * caller. The map uses the activity as its location source: activate runs a single high-accuracy
 * fix behind a progress dialog, and the fix draws the position marker. Each time the camera stops
 * moving, the map centre is reverse-geocoded and the nearby POIs it returns fill the candidate
 * list. This is skipped while a fix is pending or when the move came from tapping a row. Tapping a
 * row marks it selected and recentres the map. The send button returns the selected POI's
 * coordinates, title and description as the activity result and finishes.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.PoiListItem;
import com.gartevo.dj.utils.LocationUtil;
import com.galrazo.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置选择界面
 */
public class ScreenLocationSelect extends Activity implements AMapLocationListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener {

	private ImageButton back;
	private TextView sendButton;

	private MapView mapView;

	private AMap aMap;

	private GeocodeSearch geocoderSearch;

	/**
	 * The progress dialog shown while locating, or null when none is showing; onBackPressed uses
	 * this to tell whether a fix is still pending.
	 */
	private ProgressDialog myPD = null;

	/**
	 * 定位
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * True from the start of a fix in activate until onLocationChanged runs; while true, camera
	 * moves do not reload the list, and only fixes arriving while it is true are handled.
	 */
	private boolean isLocating = false;
	/**
	 * Set false by a row tap so the camera animation it starts does not reload the list;
	 * onCameraChangeFinish consumes it and sets it back to true.
	 */
	private boolean isCanRegeocode = true;
	private boolean isSelected = false;
	
	/**
	 * Null until the first reverse-geocode result, then reused and refilled in place; the adapter
	 * and both click handlers read it directly.
	 */
	private List<PoiListItem> candidatePoiList = null;
	private locAdapter la = null;
	
	private ProgressBar onLoad;
	private ListView locList;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_location_select_layout);
		initView();
		// mapView is only found in initView, so that must run first, and the MapView must get
		// onCreate before initMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		initMap();
		initData();
	}
	
	
	/**
	 * The adapter keeps no copy of the candidates and reads candidatePoiList on each call, so
	 * later changes only need notifyDataSetChanged.
	 */
	private void initData(){
		if (null == aMap){
			initMap();
		}
		la = new locAdapter(this);
		locList.setAdapter(la);
		la.notifyDataSetChanged();
	}
	
	
	private void initMap() {
		// The guard makes setUpMap, which creates geocoderSearch and registers the listeners, run
		// only once.
		if (null == aMap) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();

		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		// A light blue fill with alpha 51 of 255, about 20% opacity.
		myLocationStyle.radiusFillColor(Color.argb(51, 76, 160, 255));// 设置圆形的填充颜色
		
		myLocationStyle.strokeWidth(0.5f);// 设置圆形的边框粗细
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.setTrafficEnabled(false);// 不显示实时交通状况

		// With the activity as location source, enabling my-location below makes the map call
		// activate, which starts the fix.
		aMap.setLocationSource(this);// 设置定位

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		
		aMap.getUiSettings().setZoomControlsEnabled(true);// 设置地图缩放控件是否显示
		
		aMap.getUiSettings().setScaleControlsEnabled(true);// 设置缩放比例尺是否显示
		
		aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// 设置地图logo显示在左下角
		
		aMap.getUiSettings().setCompassEnabled(true);// 设置罗盘是否显示
		
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 默认定位按钮是否显示
		
		aMap.getUiSettings().setScrollGesturesEnabled(true);// 地图是否可以拖动
		
		aMap.getUiSettings().setZoomGesturesEnabled(true);// 地图是否可以手势缩放
		
		aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
		aMap.setOnCameraChangeListener(this);
		// Starts at zoom 18 on the last stored location if there is one; otherwise it only zooms
		// and keeps the default centre.
		if (MyApp.getMyLocationInfo() != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApp.getMyLocationInfo().getLatitude(), MyApp.getMyLocationInfo()
					.getLongitude()), 18));
		} else {
			aMap.animateCamera(CameraUpdateFactory.zoomTo(18));
		}
	}
	
	private void initView(){
		back = (ImageButton) findViewById(R.id.back);
		sendButton = (TextView) findViewById(R.id.location_send);
		onLoad = (ProgressBar) findViewById(R.id.on_load);
		locList = (ListView) findViewById(R.id.loc_list);

		// The spinner stands in for the list until the first reverse-geocode result arrives.
		initOnLoadStatus(true);

		mapView = (MapView) findViewById(R.id.map);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty list means no result has loaded yet, so the user is asked to
				// wait.
				if (candidatePoiList != null && candidatePoiList.size() > 0){
					// A row tap clears all other selections first, so at most one item is expected
					// to be selected here.
					for (PoiListItem mPoiItem : candidatePoiList){
						if (mPoiItem.isSelected()){
							isSelected = true;
							PoiItem pii = mPoiItem.getPoiItem();
							if (null != pii) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putDouble("Latitude", pii.getLatLonPoint().getLatitude());
								bundle.putDouble("Longitude", pii.getLatLonPoint().getLongitude());
								String desc = pii.getSnippet();
								String title = pii.getTitle();
								bundle.putString("desc", desc);
								// The title falls back to the snippet when empty, matching the row
								// text built in getView.
								if (!TextUtils.isEmpty(title)) {
									bundle.putString("title", title);
								} else {
									bundle.putString("title", desc);
								}
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(ScreenLocationSelect.this, getResources().getString(R.string.Data_exception_please_try_again),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					if (!isSelected){
						Toast.makeText(ScreenLocationSelect.this, getResources().getString(R.string.select_your_location),
								Toast.LENGTH_SHORT).show();
					}
					
				}else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Data_loading_wait),
							Toast.LENGTH_LONG).show();
				}
				
			}
		});

		locList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (candidatePoiList != null && candidatePoiList.get(position) != null){
					// Clears every selection first so that only the tapped row shows the check
					// icon.
					resetCandidatePoiList();
					candidatePoiList.get(position).setSelected(true);
					la.notifyDataSetChanged();
					// Without this, the camera animation below would reverse-geocode the new
					// centre and replace the list, losing the selection just made.
					isCanRegeocode = false;
					if(aMap != null){
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LocationUtil.convertToLatLng(candidatePoiList.get(position).getPoiItem().getLatLonPoint()),
								18));
					}
					
				}

			}
		});
	}
	
	
	
	private void resetCandidatePoiList(){
		if (candidatePoiList != null){
			for (PoiListItem item:candidatePoiList){
				item.setSelected(false);
			}
		}

	}
	/**
	 * Refreshes the adapter and scrolls back to the top before toggling; true shows the spinner
	 * and hides the list, false does the reverse.
	 */
	private void initOnLoadStatus(boolean isOnLoad) {
		if (la != null){
			la.notifyDataSetChanged();
		}
		if(locList != null){
			locList.setSelection(0);
			locList.scrollTo(0, 0);
		}
		if (isOnLoad) {
			onLoad.setVisibility(View.VISIBLE);
			locList.setVisibility(View.GONE);
		} else {
			onLoad.setVisibility(View.GONE);
			locList.setVisibility(View.VISIBLE);
		}
	}

	private void showDialog(String text) {
		// Each call builds a new dialog and keeps only the newest reference; appending "" turns a
		// null text into the string "null".
		myPD = new ProgressDialog(this);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		myPD.setCancelable(true);
		myPD.setMessage(text + "");
		myPD.show();
	}

	private void dismissDialog() {
		if (myPD != null) {
			myPD.dismiss();
			myPD = null;
		}
	}


	/**
     * 将地址通过地理编码搜索为经纬度
     * 
     * @param name
     * @param cityCode
     */
    public void getLatlon(final String name, String cityCode) {
        String s;
        // An empty or null city code falls back to a fixed default city name; the request is
        // asynchronous.
        if (TextUtils.isEmpty(cityCode)) {
            s = "沈阳市";
        } else {
            s = cityCode;
        }
        GeocodeQuery query = new GeocodeQuery(name, s);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }
	
	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity; the dialog branch then clears
		// isLocating, so a fix that arrives late is ignored.
		super.onBackPressed();
		if (myPD != null) {
			dismissDialog();
			isLocating = false;
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		// Stops and destroys the location client, so a fix not yet delivered is dropped when the
		// screen is paused.
		deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		
	}


	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Example: after a row tap, isCanRegeocode is false, so this call only resets it to true
		// and keeps the list and the selection.
		if (isLocating || !isCanRegeocode){
			isCanRegeocode = true;
		}else {
			// Otherwise the list is emptied and the spinner is shown. The centre is then looked up
			// within a 3000-metre radius in AMap coordinates, and the answer comes back in
			// onRegeocodeSearched.
			CameraPosition cp = aMap.getCameraPosition();
			LatLng tt = cp.target;
			if (candidatePoiList != null){
				candidatePoiList.clear();
			}
			initOnLoadStatus(true);
			RegeocodeQuery query = new RegeocodeQuery(LocationUtil.convertToLatLonPoint(tt), 3000,
						GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}	
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is treated as success; any other code shows a network toast and logs the
		// code.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// When the address has no POIs, the list stays cleared and the spinner stays
				// visible, with only a toast shown.
				if (result.getRegeocodeAddress().getPois() != null && result.getRegeocodeAddress().getPois().size() > 0) {
					List<PoiItem> poi = result.getRegeocodeAddress().getPois();
					int size = poi.size();
					if (candidatePoiList == null){
						candidatePoiList = new ArrayList<PoiListItem>();
					}else {
						candidatePoiList.clear();
					}
					for (int i = 0;i < size;i++){
						candidatePoiList.add(new PoiListItem(poi.get(i)));
					}
					// Hides the spinner, shows the refilled list and scrolls it back to the top.
					initOnLoadStatus(false);
				} else {
					Toast.makeText(this, getResources().getString(R.string.Data_failed_check_network), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.Data_failed_check_network), Toast.LENGTH_LONG).show();
				LogUtils.w("trafficReport_onGeocodeSearched:" + getResources().getString(R.string.error_code) + rCode);
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.Network_failed_try_again), Toast.LENGTH_LONG).show();
			LogUtils.e("trafficReport_onGeocodeSearched:" + getResources().getString(R.string.error_code) + rCode);
		}
		

	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The null check keeps repeated activate calls from starting a second client. The interval
		// is set to 5000 ms, but once-location mode asks for a single fix.
		if (mlocationClient == null) {
			isLocating = true;
			showDialog(getResources().getString(R.string.getting_location));
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setInterval(1000 * 5);// 设置定位间隔,单位毫秒
			mLocationOption.setNeedAddress(true);// 设置是否返回地址信息
			mLocationOption.setOnceLocation(true);// 设置是否只定位一次
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Cleared so that the next activate builds a fresh client.
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Closes the dialog on every outcome, including a null location.
		dismissDialog();
		if (location != null) {
			// isLocating is false when back was pressed during the fix, so the result is dropped.
			if (isLocating) {
				switch (location.getErrorCode()) {
				case 0:
					// Code 0 is success: the converted location is stored app-wide, and the raw
					// fix is passed to the map's listener to draw the marker.
					MyApp.setMyLocationInfo(LocationUtil.changeToICTLocationInfo(location));
					LogUtils.e("LocationInfo:" + MyApp.getMyLocationInfo().toString());
					if (mListener != null) {
						mListener.onLocationChanged(location);// 显示系统小蓝点
					}
					break;
				// Code 12 gets its own message; both error branches log the code and info through
				// LogUtils.e and LogUtils.iRecord.
				case 12:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_re_authorization),
							Toast.LENGTH_SHORT).show();
					LogUtils.e("Get Location Error：" + "ErrorCode:" + location.getErrorCode() + "ErrorInfo:"
							+ location.getErrorInfo());
					LogUtils.iRecord("Get Location Error", "ErrorCode:" + location.getErrorCode() + "ErrorInfo:"
							+ location.getErrorInfo());
					break;
				default:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Location_failed),
							Toast.LENGTH_SHORT).show();
					LogUtils.e("Get Location Error：" + "ErrorCode:" + location.getErrorCode() + " ErrorInfo:"
							+ location.getErrorInfo());
					LogUtils.iRecord("Get Location Error", "ErrorCode:" + location.getErrorCode() + "ErrorInfo:"
							+ location.getErrorInfo());
					break;
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.Location_failed),
					Toast.LENGTH_SHORT).show();
		}
		// Cleared for every outcome, so later camera moves reload the list.
		isLocating = false;
	}
	
	
	/**
	 * Row adapter over candidatePoiList; getItem and getItemId return placeholders, and the click
	 * handler reads the list by position instead.
	 */
	private class locAdapter extends BaseAdapter{
		private LayoutInflater myInflater;
		
		
		public locAdapter(Context context) {
			super();
			myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return candidatePoiList == null?0:candidatePoiList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and looks up its child views only once, keeping them in the tag
			// holder.
			locItemHolder mLocItemHolder = null;
			if (convertView == null) {
				mLocItemHolder = new locItemHolder();
				convertView = myInflater.inflate(R.layout.screen_location_select_item_layout, null);
				mLocItemHolder.title = (TextView) convertView.findViewById(R.id.loc_name);
				mLocItemHolder.desc = (TextView) convertView.findViewById(R.id.loc_desc);
				mLocItemHolder.sel = (ImageView) convertView.findViewById(R.id.select_icon);

				convertView.setTag(mLocItemHolder);
			} else {
				mLocItemHolder = (locItemHolder) convertView.getTag();
			}
			
			if (candidatePoiList.get(position).isSelected()){
				mLocItemHolder.sel.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
				// when the selection changes.
				mLocItemHolder.sel.setVisibility(View.INVISIBLE);
			}
			String snippet = candidatePoiList.get(position).getPoiItem().getSnippet();
			String title = candidatePoiList.get(position).getPoiItem().getTitle();
			if (TextUtils.isEmpty(title)){
				title = snippet;
			}
			mLocItemHolder.title.setText(title);
			mLocItemHolder.desc.setText(snippet);
			return convertView;
		}
	}
	
	/**
	 * Holds a row's title, description and selection icon views so getView does not search for
	 * them again.
	 */
	private class locItemHolder{
		private TextView title;
		private TextView desc;
		private ImageView sel;
	}

}
