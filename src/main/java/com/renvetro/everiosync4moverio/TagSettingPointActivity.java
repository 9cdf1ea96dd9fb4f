/*
 * Edits the point value of each button in a TagPointButtonsView and, on OK, writes the button
 * count and those values to TagPreferenceManager. Clicking a button records it as the target and
 * shows the managed POINT dialog. createDialogPoint builds the dialog's EditText,
 * prepareDialogPoint fills it from the target's ButtonTag before each showing, and the positive
 * button writes the clamped value back to the view. The target's view id is saved across
 * recreation so that a restored dialog still refers to its button.
 */
package com.renvetro.everiosync4moverio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;
import com.renvetro.everiosync4moverio.platform.preference.TagPreferenceManager;
import com.renvetro.everiosync4moverio.platform.widget.TagPointButtonsView;

public class TagSettingPointActivity extends Activity implements TagPointButtonsView.OnPointButtonClickListener {
	private static final boolean D = false;
	private static final String TAG = "EVERIO TagSettingPointActivity";
	
	//=========================================================================
	// region Constants
	// ボタン数
	public static final String EXTRAKEY_NUMOFBUTTONS = "TagSettingPointActivity.NumOfButtons";
	// 編集中ボタンのView id (再生成時の復元用)
	private static final String STATEKEY_TARGETVIEWID = "TagSettingPointActivity.TargetViewId";
	// endregion Constants
	
	//=========================================================================
	// region Members
	private TagPointButtonsView mPvPoints;
	// region Members(Dialogs)
	private EditText mDlg_EtPoint;
	/**
	 * Button whose point is being edited. Its ButtonTag supplies the index and current point, and
	 * it is shared by the click handler, dialog preparation, the positive listener and saved
	 * state.
	 */
	private View mDlg_targetView;
	// endregion Members(Dialogs)
	// endregion Members
	
	//=========================================================================
	// region Interfaces
	private interface DialogId {
		int POINT = 0;
	}
	// endregion Interfaces

	//=========================================================================
	// region Life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_pointbuttonssetting);
		setTitle(R.string.SS312);	// ボタン設定

		Intent intent = getIntent();
		// Count is clamped to 1..NUM_OF_POINTBUTTON; a missing extra gives the maximum, and 0 or a
		// negative value gives 1.
		int numOfButtons = intent.getIntExtra(EXTRAKEY_NUMOFBUTTONS, TagPointButtonsView.NUM_OF_POINTBUTTON);
		if (numOfButtons < 1) numOfButtons = 1;
		else if (TagPointButtonsView.NUM_OF_POINTBUTTON < numOfButtons) numOfButtons = TagPointButtonsView.NUM_OF_POINTBUTTON;
		mPvPoints = (TagPointButtonsView)findViewById(R.id.TagPointButtonsView_Point);
		mPvPoints.setOnPointButtonClickListener(this);
		mPvPoints.setNumOfButtons(numOfButtons);
		// Editing always starts from the values 1, 2, 3 and 4 for indices 0 to 3, not from
		// previously saved preferences.
		mPvPoints.setPoint(0, 1);
		mPvPoints.setPoint(1, 2);
		mPvPoints.setPoint(2, 3);
		mPvPoints.setPoint(3, 4);
		// A point dialog restored after recreation is prepared for the button it was opened for.
		if (savedInstanceState != null) {
			// If no id was saved, the lookup uses View.NO_ID, which findViewById answers with
			// null, so the target stays unset.
			mDlg_targetView = mPvPoints.findViewById(savedInstanceState.getInt(STATEKEY_TARGETVIEWID, View.NO_ID));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a button has been clicked, since before that there is no dialog target.
		if (mDlg_targetView != null) {
			outState.putInt(STATEKEY_TARGETVIEWID, mDlg_targetView.getId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the keep-screen setting each time the screen returns to the foreground.
		IgnoreSleepPreference.setKeepScreen(this);
	}
	// endregion Life cycle
	
	//=========================================================================
	// region Event handlers
	public void onClick_Ok(View v) {
		// Only the first numOfButtons points are stored: with 2 buttons, indices 0 and 1 are
		// written and slots 2 and 3 keep their old preference values.
		int numOfButtons = mPvPoints.getNumOfButtons();
		TagPreferenceManager.setNumOfPointButtons(this, numOfButtons);
		if (1 <= numOfButtons) TagPreferenceManager.setPoint(this, 0, mPvPoints.getPoint(0));
		if (2 <= numOfButtons) TagPreferenceManager.setPoint(this, 1, mPvPoints.getPoint(1));
		if (3 <= numOfButtons) TagPreferenceManager.setPoint(this, 2, mPvPoints.getPoint(2));
		if (4 <= numOfButtons) TagPreferenceManager.setPoint(this, 3, mPvPoints.getPoint(3));
		// RESULT_OK also makes TagSettingPointTypeActivity finish, so both setting screens close
		// together.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onPointButtonClick(View v, int point, int parentViewId) {
		// Stored before showDialog because prepareDialogPoint and the positive listener read the
		// target's tag.
		mDlg_targetView = v;
		showDialog(DialogId.POINT);
	}
	// endregion Event handlers
	
	//=========================================================================
	// region Private methods(Dialogs)
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DialogId.POINT:
			dialog = createDialogPoint();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DialogId.POINT:
			prepareDialogPoint(dialog);
			break;
		}
	}
	
	private Dialog createDialogPoint() {
		mDlg_EtPoint = new EditText(this);
		// Two-character limit with numeric input keeps typed values within 0..99 before clamping.
		mDlg_EtPoint.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(2)
		});
		mDlg_EtPoint.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDlg_EtPoint.setGravity(Gravity.CENTER_HORIZONTAL);
		
		OnShowListener onShowListener = new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
		    	// 表示後にソフトウェアキーボードを強制的に表示
		    	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mDlg_EtPoint, 0);
			}
		};
		
		OnClickListener positiveListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty or unparsable text leaves 0, which the clamp raises to 1: "" becomes 1,
				// "0" becomes 1, and "45" stays 45.
				int newPoint = 0;
				try {
					newPoint = Integer.valueOf(mDlg_EtPoint.getText().toString());
				}
				catch (NumberFormatException ex) {
				}
				if (newPoint < 1) newPoint = 1;
				if (99 < newPoint) newPoint = 99;
				// The tag's id is the button index passed to setPoint.
				final TagPointButtonsView.ButtonTag tag = (TagPointButtonsView.ButtonTag)mDlg_targetView.getTag();
				mPvPoints.setPoint(tag.id, newPoint);
			}
		};
		
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.SS308)
				.setView(mDlg_EtPoint)
				.setPositiveButton(R.string.SS322, positiveListener)
				.setNeutralButton(R.string.SS17, null)
				.create();
		// The soft keyboard can only be requested once the dialog is shown, so it is done in this
		// listener.
		dialog.setOnShowListener(onShowListener);
		
		return dialog;
	}

	private void prepareDialogPoint(Dialog dialog) {
		final TagPointButtonsView.ButtonTag tag = (TagPointButtonsView.ButtonTag)mDlg_targetView.getTag();
		// Shows the button's current point and selects all of it, so that typing replaces it
		// instead of appending.
		mDlg_EtPoint.setText(String.valueOf(tag.point));
		mDlg_EtPoint.requestFocus();
		mDlg_EtPoint.selectAll();
	}
	// endregion Private methods(Dialogs)
}
