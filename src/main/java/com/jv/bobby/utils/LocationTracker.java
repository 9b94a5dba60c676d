/*
 * Singleton that fetches one location fix at a time. requestLocation registers it with the enabled
 * GPS and network providers and arms a timeout; the first fix or the timeout then reports to the
 * callback and unregisters. init must run before requestLocation or stopUpdates, since it sets the
 * context, location manager and handler. The last fix is kept across requests and is read
 * elsewhere through getLastLocation.
 */
package com.jv.bobby.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LocationTracker implements LocationListener {

	public interface LocationCallback {

		public void onLocationFound(Location location);

		public void onTimeoutWithLocation(Location bestResult);

		public void onTimeoutWithoutLocation();

		public void onProvidersDisabled();
	}

	/**
	 * The what value of the delayed timeout message.
	 */
	private static final int MSG_STOP_LOCATION = 5001;
	private static LocationTracker instance;
	private Location lastLocation;
	private LocationCallback callback;
	private LocationManager locationManager;
	private Handler handler;
	private Context context;

	public static LocationTracker getInstance() {

		if (instance == null) {
			instance = new LocationTracker();
		}

		return instance;
	}

	public void init(Context context) {

		this.context = context;
		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);

		// A Handler built without a looper argument binds to the looper of the thread that calls
		// init, so the timeout runs on that thread.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				boolean result = false;

				switch (msg.what) {
				case MSG_STOP_LOCATION:
					// Timeout: report the best location found so far, then stop listening
					result = true;
					if (callback != null) {
						if (lastLocation != null) {
							callback.onTimeoutWithLocation(lastLocation);
						}
						else {
							callback.onTimeoutWithoutLocation();
						}
					}
					stopUpdates();
					break;
				default:
					break;
				}

				return result;
			}
		});
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	public void requestLocation(LocationCallback callback, long timeoutms) {

		this.callback = callback;

		// Needs both a connected network and at least one enabled provider; otherwise only
		// onProvidersDisabled is called and no timeout is armed.
		if (AppUtils.isNetworkAvailable(context)
				&& (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			if (locationManager.getAllProviders().contains(
					LocationManager.GPS_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// A minimum time and distance of zero ask for updates as soon as the provider has
				// them.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			if (locationManager.getAllProviders().contains(
					LocationManager.NETWORK_PROVIDER)
					&& locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}

			// Clearing any pending timeout first means a repeated request restarts the timer
			// instead of firing two timeouts.
			handler.removeMessages(MSG_STOP_LOCATION);
			handler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, timeoutms);
		}
		else {
			if (this.callback != null) {
				this.callback.onProvidersDisabled();
			}
		}
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void stopUpdates() {

		// Clearing the callback ends reporting for this request; a new request must supply its
		// own.
		callback = null;
		handler.removeMessages(MSG_STOP_LOCATION);

		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		// The first non-null fix ends the request.
		if (location != null) {
			lastLocation = location;
			if (callback != null) {
				callback.onLocationFound(location);
			}

			stopUpdates();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
