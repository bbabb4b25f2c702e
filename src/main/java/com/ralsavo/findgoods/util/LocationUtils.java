/*
 * Finds the user's city once. startLocation asks the network provider for a single fix delivered
 * on the main looper, reverse-geocodes it to one address and passes that address's locality to the
 * listener. started stays true from the request until a fix arrives or the request is refused for
 * lack of permission. Callers can therefore check isStarted before asking again.
 */
package com.ralsavo.findgoods.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * 定位当前所在城市
 */
public class LocationUtils {

	/** 收到定位到的城市 */
	public interface LocationListener {
		void onCity(String city);
	}

	private Context context;
	private LocationListener listener;
	private boolean started;

	public LocationUtils(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	public void startLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Set before the request so isStarted is already true when the call returns.
		started = true;
		try {
			manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Cleared as soon as a fix arrives, even if geocoding then fails, so a new
					// request can be made.
					started = false;
					try {
						List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						// If no address is found the listener is not called at all. getLocality
						// itself may pass null.
						if (list != null && !list.isEmpty()) {
							listener.onCity(list.get(0).getLocality());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without location permission requestSingleUpdate throws SecurityException. The flag
			// is reset and the listener never hears back.
			started = false;
		}
	}
}
