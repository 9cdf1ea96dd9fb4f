/*
 * Shows the EULA text resource in a single TextView that fills the screen, with no layout file.
 */
package com.renvetro.everiosync4moverio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Plain screen: one text.
 */
public class EulaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.eula_text);
		setContentView(text);
	}
}
