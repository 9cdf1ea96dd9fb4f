package com.renvetro.everiosync4moverio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Location fixes for MainService (a plain class, not an Android service): the platform's
 * LocationManager at the period set under KEY_PREF_LOC_PERIOD (seconds, 0 = off), restarted on
 * each change of that setting while the session lasts. Each change of the fix goes out as a broadcast of ACTION_LOCATION with KEY_MESSAGE 1 (fix), 2 (lost) or 3 (error).
 */
public class LocationService implements LocationListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String ACTION_LOCATION = "com.renvetro.everiosync4moverio.ACTION_LOCATION";
	public static final String KEY_MESSAGE = MainService.KEY_MESSAGE;

	private final Context context;
	private final LocationManager manager;
	private final SharedPreferences prefs;
	private boolean valid;
	private boolean error;

	LocationService(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** (Re)starts the updates at the period set now, off when it is 0, and follows the setting. */
	void start() {
		stop();
		prefs.registerOnSharedPreferenceChangeListener(this);
		int period = prefs.getInt(context.getString(R.string.KEY_PREF_LOC_PERIOD), 0);
		if (0 < period) {
			try {
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, period * 1000L, 0, this,
						Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission (SecurityException) or no such provider
				error = true;
				send(3);
			}
		}
	}

	/** Stops the updates and no longer follows the setting (the session ends). */
	void stop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		manager.removeUpdates(this);
		valid = false;
	}

	boolean isValid() {
		return valid;
	}

	boolean isError() {
		return error;
	}

	void clearError() {
		error = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (context.getString(R.string.KEY_PREF_LOC_PERIOD).equals(key)) {
			start();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		valid = true;
		send(1);
	}

	@Override
	public void onProviderDisabled(String provider) {
		valid = false;
		send(2);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	private void send(int message) {
		context.sendBroadcast(new Intent(ACTION_LOCATION).putExtra(KEY_MESSAGE, message)
				.setPackage(context.getPackageName()));
	}
}
