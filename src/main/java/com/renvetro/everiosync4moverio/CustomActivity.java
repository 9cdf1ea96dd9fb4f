package com.renvetro.everiosync4moverio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;

/**
 * Base of the screens that work with MainService. The layout comes from getContentViewId(); the
 * service is started and bound from onResume() to onPause(), and actionServiceConnected() runs
 * once it is bound. A receiver registered with registerBroadcastReceiver() hands the service's
 * broadcasts to actionBroadcastReceived() until onPause().
 */
public abstract class CustomActivity extends Activity {

	private MainService service;
	private boolean bound;
	private BroadcastReceiver receiver;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A connection that arrives after onPause() is dropped.
			if (bound) {
				service = ((MainService.LocalBinder) binder).getService();
				actionServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			actionServiceDisconnected();
		}
	};

	protected abstract int getContentViewId();

	/** The view whose background is released when the screen is destroyed (may be null). */
	protected abstract View getBackgroundView();

	protected abstract void actionServiceConnected();

	protected abstract void actionServiceDisconnected();

	protected void actionBroadcastReceived(Intent intent) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		IgnoreSleepPreference.setKeepScreen(this);
		Intent intent = new Intent(this, MainService.class);
		// Started as well as bound, so the session outlives the change of screens until
		// serviceSetExit().
		startService(intent);
		bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		if (null != receiver) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (bound) {
			unbindService(connection);
			bound = false;
		}
		service = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		View background = getBackgroundView();
		if (null != background) {
			background.setBackground(null);
		}
		super.onDestroy();
	}

	/** Registers (again) the receiver of this screen for the filter's actions. */
	protected void registerBroadcastReceiver(IntentFilter filter) {
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actionBroadcastReceived(intent);
			}
		};
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** The header's title (the TopScreenHeaderView of the layout). */
	protected void setTitleText(int resId) {
		TextView title = (TextView) findViewById(R.id.top_header_title);
		if (null != title) {
			title.setText(resId);
		}
	}

	protected void clearTitleImage() {
		View image = findViewById(R.id.top_header_image);
		if (null != image) {
			image.setVisibility(View.GONE);
		}
	}

	/** The service's state; 0 (kept by no screen) while unbound. */
	protected int serviceGetState() {
		return null != service ? service.getState() : 0;
	}

	protected DataBundle serviceGetCameraFeature() {
		return null != service ? service.getCamera().getFeature() : new DataBundle();
	}

	protected DataBundle serviceGetCameraStatus() {
		return null != service ? service.getCamera().getStatus() : new DataBundle();
	}

	protected ConnectInfo serviceGetConnectInfo() {
		return null != service ? service.getCamera().getConnectInfo() : null;
	}

	/** Asks the service to connect in CamState's mode (answered by 6 or -2). */
	protected void serviceConnect() {
		if (null != service) {
			service.getCamera().connect();
		}
	}

	protected boolean serviceStartMonitor() {
		return null != service && service.getCamera().startMonitor();
	}

	protected void serviceStopMonitor() {
		if (null != service) {
			service.getCamera().stopMonitor();
		}
	}

	protected void session_finish() {
		if (null != service) {
			service.getCamera().sessionFinish();
		}
	}

	protected void serviceSetExit() {
		if (null != service) {
			service.setExit();
		}
	}

	protected boolean serviceIsLocationValid() {
		return null != service && service.getLocation().isValid();
	}

	protected boolean serviceIsErrorOfLocation() {
		return null != service && service.getLocation().isError();
	}

	protected void serviceClearErrorOfLocation() {
		if (null != service) {
			service.getLocation().clearError();
		}
	}
}
