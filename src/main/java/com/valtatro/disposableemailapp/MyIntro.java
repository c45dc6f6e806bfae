/*
 * Only inflates activity_intro; it reads no intent extras, keeps no state and returns nothing to
 * the signup screen that opened it.
 */
package com.valtatro.disposableemailapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown over the signup form to an unregistered user: what the app does. Back closes it.
 */
public class MyIntro extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
	}
}
