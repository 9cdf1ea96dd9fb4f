/*
 * Shows the index help text resource in a single TextView that fills the screen, with no layout
 * file.
 */
package com.renvetro.everiosync4moverio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Plain screen: one text.
 */
public class HelpIndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_index_text);
		setContentView(text);
	}
}
