/*
 * Gets one position fix and passes latitude and longitude to cb_getGpsPosition on the running
 * pinball activity. The constructor prefers GPS, then network. With neither enabled it returns
 * with canGetLocation still false and asks for nothing. With a provider it reports the last known
 * location at once, or else requests a single update on the main looper, which also arrives
 * through onLocationChanged.
 */
package net.calleto.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import net.calleto.ttzsj.baiduDK.pinball;

/**
 * 取一次位置：有位置服务开启时 canGetLocation 为 true，取最后一次的位置，
 * 没有时等一次更新，再交给 pinball.cb_getGpsPosition。
 */
public class GPSTracker implements LocationListener {
	/**
	 * Set only when a provider was found, so a caller can check it right after construction.
	 */
	public boolean canGetLocation = false;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			return;
		}
		canGetLocation = true;
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			onLocationChanged(location);
		} else {
			locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
		}
	}

	/**
	 * Both the immediate and the later fix end up here.
	 */
	@Override
	public void onLocationChanged(Location location) {
		((pinball) pinball.getJavaActivity()).cb_getGpsPosition(location.getLatitude(), location.getLongitude());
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
