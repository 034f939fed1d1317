/*
 * Gets one position fix and passes its latitude and longitude to the callback. requestLocation
 * first reports the newest last known location from any provider. Failing that, it registers one
 * listener with every enabled non-passive provider on the caller's looper, or the main looper, and
 * sets a 60 second timeout. The first fix or the timeout runs stopLocate, which unregisters the
 * listener and cancels the timeout, so at most one live fix is delivered per request.
 */
package com.garrilix.androidgaodelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 单次定位：有已知位置时直接回调最新的一个；否则向可用的定位源请求更新，取到第一个位置后回调并停止。
 * 使用 android.location.LocationManager（需要定位权限，没有权限或没有定位源时不回调）。
 */
public class GaoDeLocate {

	// 等待定位结果的最长时间（毫秒），超时后停止定位
	private static final long LOCATE_TIMEOUT = 60 * 1000;

	private Context context;
	private GaoDeLocateCallback gaoDeLocateCallback;
	private LocationManager locationManager;
	private Handler handler;
	/**
	 * True only between registering for updates and stopLocate; blocks overlapping requests and
	 * fixes that arrive late.
	 */
	private boolean isLocating = false;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				finishLocate(location);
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
	};

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			stopLocate();
		}
	};

	public GaoDeLocate(Context context, GaoDeLocateCallback gaoDeLocateCallback) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.gaoDeLocateCallback = gaoDeLocateCallback;
	}

	/**
	 * 开始定位，结果通过 GaoDeLocateCallback.uploadLocation 返回（主线程）
	 */
	public void requestLocation() {
		// A request made while one is running is ignored.
		if (isLocating) {
			return;
		}
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			Location lastLocation = getNewestLastKnownLocation();
			if (lastLocation != null) {
				gaoDeLocateCallback.uploadLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
				return;
			}
			List<String> providers = locationManager.getProviders(true);
			if (providers == null || providers.isEmpty()) {
				return;
			}
			// Updates arrive on this looper; a thread without a looper falls back to the main one.
			Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
			handler = new Handler(looper);
			isLocating = true;
			for (String provider : providers) {
				// The passive provider is skipped because it only relays fixes that others
				// request.
				if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					continue;
				}
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener, looper);
			}
			// If no fix arrives within 60 seconds, stopLocate ends the request and the callback is
			// never called.
			handler.postDelayed(timeoutRunnable, LOCATE_TIMEOUT);
		} catch (SecurityException e) {
			// 没有定位权限
			e.printStackTrace();
			// Unregisters whatever was registered before the exception and clears isLocating, so a
			// later request can run.
			stopLocate();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopLocate();
		}
	}

	private Location getNewestLastKnownLocation() {
		Location newest = null;
		List<String> providers = locationManager.getAllProviders();
		if (providers == null) {
			return null;
		}
		for (String provider : providers) {
			Location location = null;
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
			// Keeps the fix with the largest timestamp; of two fixes with times 1000 and 5000, the
			// second wins.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	private void finishLocate(Location location) {
		if (!isLocating) {
			return;
		}
		// Stopping before the callback means a fix arriving afterwards finds isLocating false and
		// is dropped.
		stopLocate();
		gaoDeLocateCallback.uploadLocation(location.getLatitude(), location.getLongitude());
	}

	private void stopLocate() {
		isLocating = false;
		if (handler != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (SecurityException e) {
			}
		}
	}

	/**
	 * 定位结果回调
	 */
	public interface GaoDeLocateCallback {
		void uploadLocation(double latitude, double longitude);
	}
}
