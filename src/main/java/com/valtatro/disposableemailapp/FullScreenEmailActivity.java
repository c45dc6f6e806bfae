/*
 * Displays whatever string the launching intent carries under "email" in a single TextView; it
 * keeps no state and returns no result.
 */
package com.valtatro.disposableemailapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the user part of the current address, passed as the extra "email", large. Back closes it.
 */
public class FullScreenEmailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which setText shows as empty text.
		setContentView(R.layout.activity_full_screen_email);
		((TextView) findViewById(R.id.full_screen_email)).setText(getIntent().getStringExtra("email"));
	}
}
