/*
 * Acts as the top screen of a CustomActivity: it labels three monitor buttons and routes the user
 * once the service connects. actionServiceConnected reads the service state code and either stays,
 * opens the EULA, demo or monitor screen, or finishes. Broadcasts carrying the CameraService1
 * action finish the screen for certain message codes, and any other action asks the service to
 * exit and finishes. Each monitor button stores a mode in the CamState singleton and then starts
 * StartingActivity for a result, and any result that comes back finishes this screen.
 */
package com.renvetro.everiosync4moverio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TopScreenActivity extends CustomActivity {

	private static final boolean D = false;
	private static final String TAG = "EVERIO TopScreenActivity";

	/* UI */
	private TextView direct_text;
	private TextView inside_text;
	private TextView outside_text;

	private interface DialogId {
		/**
		 * エラーダイアログを表示後に本アクティビティを終了する場合に指定するID。
		 */
		public static final int ERROR_EXIT = 1;
		/**
		 * エラーダイアログを表示後に本アクティビティを終了する場合に指定するID。
		 */
		public static final int ERROR_ILLEGAL_EXIT = 2;
		/**
		 * エラーダイアログを表示後に本アクティビティを終了する場合に指定するID。
		 */
		public static final int ERROR_DISCONNECT_EXIT = 3;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		direct_text = (TextView) findViewById(R.id.topDirectText);
		if (direct_text != null) {
			// Each label joins two string resources with a single space between them.
			String direct_txt = getText(R.string.SS249) + " " + getText(R.string.SS272);
			if (direct_txt != null) {
				direct_text.setText(direct_txt);
			}
		}
		inside_text = (TextView) findViewById(R.id.topInsideText);
		if (inside_text != null) {
			String inside_txt = getText(R.string.SS239) + " " + getText(R.string.SS236);
			if (inside_txt != null) {
				inside_text.setText(inside_txt);
			}
		}
		outside_text = (TextView) findViewById(R.id.topOutsideText);
		if (outside_text != null) {
			String outside_txt = getText(R.string.SS245) + " " + getText(R.string.SS235);
			if (outside_txt != null) {
				outside_text.setText(outside_txt);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.top_screen;
	}

	@Override
	protected View getBackgroundView() {
		return null;
	}

	@Override
	protected void actionServiceConnected() {
		// Codes 1 and 11 keep this screen open, 2 opens EulaActivity, 7 opens DemoActivity and 9
		// opens MonitorActivity. Any other code finishes this screen.
		switch (serviceGetState()) {
		case 1:
		case 11:
			break;
		case 2:
			{
				Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
				startActivity(intent);
			}
			break;
		case 7:
			{
				Intent intent = new Intent(getApplicationContext(), DemoActivity.class);
				startActivity(intent);
			}
			break;
		case 9:
			{
				Intent intent = new Intent(getApplicationContext(), MonitorActivity.class);
				startActivity(intent);
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void actionServiceDisconnected() {
		// ここではfinish()を呼ばないようにする

	}

	@Override
	protected void actionBroadcastReceived(Intent intent) {
		/* スーパークラスのBroadcastReceiver */
		super.actionBroadcastReceived(intent);

        String action = null;
        if (intent != null)
        {
        	action = intent.getAction();
        }

        if (action != null)
        {
        	/* インテントのアクションの種類によって分岐 */
        	if (true == CameraService1.ACTION.equals(action))
        	{
        		/* メッセージの種類を取得(エラー等) */
                int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
                // Codes -2, 6 and 101 finish the screen. The default of -1, used when the extra is
                // missing, falls through and does nothing.
                switch (message)
                {
                case -2:
                	finish();
                	break;
                case 6:
                	finish();
                	break;
                case 101:
                	finish();
                	break;
                default:
                	break;
                }

        	}
        	else
        	{
        		/* 異常終了 */
				serviceSetExit();
				finish();
        	}
        }
	}

	public void onBackPressed() {
		// The service is told to exit before the default back handling closes this screen.
		serviceSetExit();
		super.onBackPressed();
	}

	public void onClickDirect(View v) {
		// The monitor mode must be set on the shared CamState before StartingActivity starts. The
		// direct, outside and inside buttons differ only in which mode they set.
		CamState.getStateInstance().setDirectMonitor();
		Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
		this.startActivityForResult(intent, 999);
	}

	public void onClickOutside(View v) {
		CamState.getStateInstance().setOutsideMonitor();

		Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
		this.startActivityForResult(intent, 999);
	}

	public void onClickInside(View v) {
		CamState.getStateInstance().setInsideMonitor();
		Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
		this.startActivityForResult(intent, 999);
	}

	public void onClickHelp(View v) {
		Intent intent = new Intent(getApplicationContext(),
									HelpIndexActivity.class);
		startActivity(intent);
	}

	public void onClickDemo(View v) {
		Intent intent = new Intent(getApplicationContext(), DemoActivity.class);
		startActivity(intent);
	}

	public void onClickSetting(View v) {

		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(intent);

	}

	/**
	 * StartingActivityから戻ってきた場合。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code or result, returning here closes the top screen.
		finish();
	}

}
