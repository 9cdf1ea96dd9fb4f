package com.renvetro.everiosync4moverio;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Toast;

/**
 * Shown while the service connects in CamState's mode. On 6 it opens the Monitor and returns
 * RESULT_OK; on -2 it shows the error and finishes.
 */
public class StartingActivity extends CustomActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.starting;
	}

	@Override
	protected View getBackgroundView() {
		return null;
	}

	@Override
	protected void actionServiceConnected() {
		registerBroadcastReceiver(new IntentFilter(CameraService1.ACTION));
		serviceConnect();
	}

	@Override
	protected void actionServiceDisconnected() {
	}

	@Override
	protected void actionBroadcastReceived(Intent intent) {
		switch (intent.getIntExtra(MainService.KEY_MESSAGE, -1)) {
		case 6:
			startActivity(new Intent(getApplicationContext(), MonitorActivity.class));
			setResult(RESULT_OK);
			finish();
			break;
		case -2:
			Toast.makeText(this, R.string.starting_error, Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
	}
}
