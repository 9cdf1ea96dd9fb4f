package com.renvetro.everiosync4moverio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service the screens share. It owns the camera session (CameraService1) and the
 * location updates (LocationService); its state is the camera session's: 1 idle, 9 connected,
 * 10 ending.
 */
public class MainService extends Service {

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_MONITOR_MJPEG = "mjpeg";
	public static final String KEY_MONITOR_LPCM = "lpcm";

	private final IBinder binder = new LocalBinder();
	private CameraService1 camera;
	private LocationService location;

	public class LocalBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		camera = new CameraService1(this);
		location = new LocationService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		setExit();
		super.onDestroy();
	}

	public int getState() {
		return camera.state;
	}

	CameraService1 getCamera() {
		return camera;
	}

	LocationService getLocation() {
		return location;
	}

	/** State 10: the push and the location stop, and the service ends. */
	void setExit() {
		camera.exit();
		location.stop();
		stopSelf();
	}
}
