package com.alrofen.playtrip2;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;

/**
 * Reports the user's location fixes to the server while logged in; stops itself at the first fix
 * after logout.
 */
public class LocationService extends Service implements AMapLocationListener {
	private App app;
	private LocationManagerProxy locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (App) getApplication();
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60000, 10, this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (!app.isLoggedIn()) {
			stopSelf();
			return;
		}
		RequestTask.create(ApiUrls.LOCATION_URL)
				.addHeader("accessToken", app.getAccessToken())
				.addParam("lat", location.getLatitude() + "")
				.addParam("lng", location.getLongitude() + "")
				.startMultipart(new RequestListenerAdapter() {
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
		locationManager.destroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
