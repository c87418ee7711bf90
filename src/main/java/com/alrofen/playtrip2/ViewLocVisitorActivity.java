/*
 * Shows a destination from the "target" extra on an AMap map, with its address and a button that
 * starts navigation. When the map finishes loading, the target pin is placed and the camera zooms
 * in on it. The activity is also the map's location source: the map's activate call starts network
 * location updates every 2000 ms or 10 m. Each fix moves the pin and fits the camera around both
 * the user and the target. The first fix after the map has loaded stops the updates through
 * deactivate. The MapView is passed the activity's lifecycle calls.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.bean.LocationTarget;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.util.List;

public class ViewLocVisitorActivity extends Activity implements
		AMapLocationListener, LocationSource {
	boolean mapLoaded;
	private LocationTarget target;
	private MapView mapView;
	private TextView addressText;
	private AMap map;
	private LocationManagerProxy locationManager;
	private OnLocationChangedListener locationListener;
	private Marker targetMarker;
	private UiSettings uiSettings;

	/**
	 * The old pin is removed first so only one target marker is ever on the map. With no current
	 * position the camera zooms to level 16 on the target. With one, the camera fits both points
	 * with 50 pixels of padding.
	 */
	private void showTarget(LatLng currentLatLng) {
		if (targetMarker != null) {
			targetMarker.remove();
			targetMarker = null;
		}
		
		if(currentLatLng == null){
			targetMarker = map
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 1)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.target_pin)));
	
			LatLng targetLatLng = new LatLng(target.lat, target.lng);
			targetMarker.setPosition(targetLatLng);
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngZoom(targetLatLng, 16);
			map.animateCamera(cameraUpdate);
		}else{
			targetMarker = map
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 1)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.target_pin)));
	
			LatLng targetLatLng = new LatLng(target.lat, target.lng);
			targetMarker.setPosition(targetLatLng);
			
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(targetLatLng);
			boundsBuilder.include(currentLatLng);
			
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
			map.animateCamera(cameraUpdate);
			
			// Fixes that arrive before the map has loaded leave updates running. The first fix
			// after loading stops them, leaving the camera framing both points.
			if (mapLoaded) {
				deactivate();
			}
		}

	}

	/**
	 * Returns true when at least one activity matches the intent with the default category. This
	 * lets the caller show a message instead of starting an intent that nothing resolves.
	 */
	private boolean canHandleIntent(Intent intent) {
		PackageManager manager = getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return infos.size() > 0;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		this.locationListener = listener;
		// Updates are requested only when no proxy exists. A repeated activate call while updates
		// run just replaces the listener.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	public void clickBack(View view) {
		finish();
	}

	/**
	 * Builds a geo URI from the map's last known own position and the target, for example
	 * geo:30.1,120.2?q=31.0,121.5, and opens it with ACTION_VIEW. Without an own position it only
	 * shows a toast.
	 */
	public void clickTakeMeThere(View view) {
		Location location = map.getMyLocation();
		if(location != null){
			StringBuffer uristr = new StringBuffer();
			uristr.append("geo:").append(location.getLatitude()).append(",").append(location.getLongitude()).append("?q=");
			uristr.append(target.lat).append(",").append(target.lng);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uristr.toString()));
			if(canHandleIntent(intent)){
				startActivity(intent);
			}else{
				DialogUtils.showMessage(this, "提示", "您的设备上没有安装导航软件，暂时无法完成导航");
			}
		}else{
			DialogUtils.showToastReplacing(this, "暂时无法获取您的位置，请稍后再试", Toast.LENGTH_SHORT, true);
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_loc_visitor);
		target = getIntent().getParcelableExtra("target");
		// Without a target there is nothing to show, so the screen closes before mapView is
		// assigned; onDestroy checks for that null.
		if (target == null) {
			DialogUtils.showToastReplacing(this, "无效的目的地", Toast.LENGTH_SHORT, true);
			finish();
			return;
		}

		mapView = (MapView) findViewById(R.id.map);
		addressText = (TextView) findViewById(R.id.address_text);

		// The MapView gets the saved state here, before the map object is taken from it and
		// configured.
		mapView.onCreate(savedInstanceState);

		map = mapView.getMap();
		map.setLocationSource(this);
		map.setMyLocationEnabled(true);

		uiSettings = map.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(true);
		uiSettings.setCompassEnabled(true);
		uiSettings.setRotateGesturesEnabled(true);
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setLogoPosition(0);
		// Stays false until the load callback has placed the pin, which is what decides whether
		// showTarget stops location updates.
		mapLoaded = false;
		map.setOnMapLoadedListener(new OnMapLoadedListener() {

			@Override
			public void onMapLoaded() {
				showTarget(null);
				mapLoaded = true;
			}
		});

		if (!TextUtils.isEmpty(target.address)) {
			addressText.setText(target.address);
		}
	}

	/**
	 * The platform Location overload is left empty; fixes arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// The fix is forwarded to the map's my-location layer only while activated, since
		// deactivate clears the listener. The pin and camera are updated either way.
		if (locationListener != null) {
			locationListener.onLocationChanged(loc);
		}
		showTarget(new LatLng(loc.getLatitude(), loc.getLongitude()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is paired with the page start in onResume, under the same page name.
		MobclickAgent.onPageEnd("查看位置界面");
		MobclickAgent.onPause(this);
		mapView.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("查看位置界面");
		MobclickAgent.onResume(this);
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView writes its state into the same bundle that onCreate passes back to it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
