/*
 * Screen that asks the server for a new disposable address and hands the resulting account status
 * back to the caller. onCreate reads the stored user ID and registration key, falling back to
 * "nope", and starts a background task. The task stores the reply in mAccountStatus and turns it
 * into a result word, which onPostExecute uses to show the address, an out-of-tokens note or an
 * error dialog. The caller gets the status in a RESULT_OK Intent when the user taps the screen or
 * presses Back.
 */
package com.valtatro.disposableemailapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class ActivityNewEmail extends Activity {
    private String regkey = null;
	private String userid = null;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread afterwards;
	 * null until the fetch returns.
	 */
	AccountStatus mAccountStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_mail);

		Context context = getApplicationContext();
		 // Restore preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        regkey = settings.getString(SharedSettingStrings.PREF_RegistrationKey, "nope");
        userid = settings.getString(SharedSettingStrings.PREF_UserID, "nope");
        
        new FetchEmailBackgroundTask(userid,regkey).execute();
	}
	
	private class FetchEmailBackgroundTask extends AsyncTask<Void, Void, String> {
        
        private String mRegKey = null;
        private String mUserID = null;
        FetchEmailBackgroundTask(String user, String key){
        	mRegKey = key;
        	mUserID = user;
        }

        @Override
        protected String doInBackground(Void... unused) {
            
            NetworkInterface net = new NetworkInterface();
            mAccountStatus = net.requestNewEmail(mUserID, mRegKey);
            // Checked before isErrorResponse because a credit error is also an error response and
            // would otherwise show as "Error".
            if (mAccountStatus.getError() == GenericResponse.Error.NO_MORE_CREDIT) {
                return "Empty";
            }
            return mAccountStatus.isErrorResponse()?"Error":"SUCCESS";
            
        }

        @Override
        protected void onPostExecute(String result) {
        	findViewById(R.id.prgBar).setVisibility(View.GONE);
        	if (result.equals("SUCCESS")){
	            ((TextView) findViewById(R.id.my_email)).setText(mAccountStatus.getWholeEmail());
	            findViewById(R.id.my_email).setVisibility(View.VISIBLE);
        	}
        	else if("Empty".equals(result)){
        		((TextView) findViewById(R.id.my_email)).setText("Out of Tokens!");
        		findViewById(R.id.my_email).setVisibility(View.VISIBLE);
        	}
        	else{
        		popDialog("Server is down for maintenance, unable to fetch a new email for you.");
        	}
        	
        		
        	// The tap-to-return listener is set only once the fetch has finished, whatever the
        	// outcome, so an error status is returned too.
        	findViewById(R.id.full_screen_new_email).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

		    		Intent returnIntent = AccountStatus.toIntent(mAccountStatus);
		    		setResult(RESULT_OK,returnIntent);
					finish();
				}
			});

        }

        @Override
        protected void onPreExecute() {
            // Hides the address view and shows the progress bar while the request runs;
            // onPostExecute reverses this.
            findViewById(R.id.my_email).setVisibility(View.GONE);
        	findViewById(R.id.prgBar).setVisibility(View.VISIBLE);
        }

    }
	
	private void popDialog(String text){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(text);
		// OK only dismisses the dialog; the activity stays open until the user taps the screen or
		// presses Back.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Back also returns RESULT_OK. Before the fetch ends the status may be null, and toIntent then
	 * gives an Intent without the account extra.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Intent returnIntent = AccountStatus.toIntent(mAccountStatus);
				setResult(RESULT_OK,returnIntent);
				finish();   
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
