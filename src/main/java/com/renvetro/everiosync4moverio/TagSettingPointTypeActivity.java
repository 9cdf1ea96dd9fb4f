/*
 * First step of point-button setup, where tapping one of four buttons picks a count of 1 to 4 and
 * launches TagSettingPointActivity with that count. When that screen returns RESULT_OK, this
 * activity passes the result and data back to its caller and finishes. Any other result leaves it
 * open so the user can pick again.
 */
package com.renvetro.everiosync4moverio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;

public class TagSettingPointTypeActivity extends Activity {
    private static final boolean        D = false;
    private static final String         TAG = "EVERIO TagSettingPointTypeActivity";
    
    //=========================================================================
    // region Constants
    private static final int            REQCODE_SUBMENU = 0;
    // endregion Constants
    
    //=========================================================================
    // region Life cycle
    @Override    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_pointtype);
        setTitle(R.string.SS312);	// ボタン設定
    }
    
    @Override
    public void onResume() {
        super.onResume();
        IgnoreSleepPreference.setKeepScreen(this);
    }
    // endregion Life cycle
    
    //=========================================================================
    // region Event handlers
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled or backed-out submenu leaves this screen open for another choice.
    	if (requestCode == REQCODE_SUBMENU && resultCode == RESULT_OK) {
    		setResult(resultCode, data);
    		finish();
    	}
    }
    
    public void onClick(View v) {
		// ボタンの押下処理
    	int numOfButtons = 0;
    	// Ids other than the four count buttons leave 0, so nothing is launched.
    	switch (v.getId())
		{
		case	R.id.Button_Nob01:
			numOfButtons = 1;
			break;
		case	R.id.Button_Nob02:
			numOfButtons = 2;
			break;
		case	R.id.Button_Nob03:
			numOfButtons = 3;
			break;
		case	R.id.Button_Nob04:
			numOfButtons = 4;
			break;
		}
    	if (numOfButtons != 0) {
    		Intent intent = new Intent(this, TagSettingPointActivity.class);
    		intent.putExtra(TagSettingPointActivity.EXTRAKEY_NUMOFBUTTONS, numOfButtons);
    		startActivityForResult(intent, REQCODE_SUBMENU);
    	}
    }
    // endregion Event handlers
}
