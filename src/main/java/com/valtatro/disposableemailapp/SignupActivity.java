/*
 * Walks a user through signing up for the alias-mail service and decides, on each start, whether
 * they still need to. On creation it reads the stored registration key, user id and completion
 * flag from the default SharedPreferences. A complete registration goes straight to MainActivity,
 * a partial one is rechecked with the server in the background, and no registration shows the
 * sign-up form and the intro. Signing up posts the email in an AsyncTask, pulls a key out of the
 * reply, stores it and shows the confirmation panel; the confirm button rechecks the status. The
 * accountStatus field is shared between the background tasks and updateStatusAffectedFields, which
 * maps each status category to a screen or a navigation.
 */
package com.valtatro.disposableemailapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupActivity extends Activity implements SharedSettingStrings{

    @InjectView(R.id.signup_form)
    LinearLayout signupForm;
    @InjectView(R.id.signup_confirmation)
    LinearLayout confirmation;
    @InjectView(R.id.signup_prompt)
    TextView signupPrompt;
    @InjectView(R.id.signup_confirmed_label)
    TextView confirmedLabel;
    @InjectView(R.id.signup_next_steps_label)
    TextView nextStepsLabel;    	
	@InjectView(R.id.progress_indicator)
    ProgressBar progressBar;
	@InjectView(R.id.email_input)
	EditText emailInput;
	@InjectView(R.id.signup_btn)
	Button signupBtn;
	@InjectView(R.id.signup_confirmed_btn)
	Button signupConfirmedBtn;	

	/**
	 * The registration key and user id mirror the values saved under PREF_RegistrationKey and
	 * PREF_UserID. Both stay null until they are loaded or set by handleResultKey.
	 */
	private String regkey = null;
	/**
	 * Must be set before updateStatusAffectedFields or handleResultKey run. It is set by
	 * loadPrefsAndCheckStatus and by the status task.
	 */
	private AccountStatus accountStatus;
	private String userid = null;
	private boolean firstTime = true;		
	private boolean regComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_signup);
        // Injection must follow setContentView so that the views exist, and must come before
        // loadPrefsAndCheckStatus, which may touch them.
        ButterKnife.inject(this);

        loadPrefsAndCheckStatus();
    }

    public void loadPrefsAndCheckStatus()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean regkeyExists = false;
        // "nope" is the default that means nothing is stored, so a saved key counts as present
        // only when it differs from it.
        String registration_key = prefs.getString(PREF_RegistrationKey, "nope");
        if(!(registration_key.equals("nope")))
        {
            regkey = registration_key;
            regkeyExists = true;
        }
        boolean emailExists = false;
        String userid = prefs.getString(PREF_UserID, "nope");
        if(!(userid.equals("nope")))
        {
            emailExists = true;
            this.userid = userid;
        }

        regComplete = prefs.getBoolean(PREF_RegistrationComplete, false);

        // Both values are needed to query the server, so a stored key without a user id, or a user
        // id without a key, is treated like no registration at all.
        if(emailExists && regkeyExists)
        {
            if(regComplete)
            {
                navigateToRetreiveEmailActivity();
            }else
            {
                updateStatusInBackground();
            }
        }else
        {
            // Setting an unregistered status here lets updateStatusAffectedFields show the form
            // and launch MyIntro.
            this.accountStatus = AccountStatus.getUnregisteredStatus(); //force values to be set in uninit state.
            updateStatusAffectedFields();
        }
    }

    /**
     * Applies accountStatus to the screen. Either activated category saves completion and leaves
     * for MainActivity, an unactivated account shows the confirmation panel in place of the form,
     * and an unregistered one shows the form and starts MyIntro on top. Any other category leaves
     * the screen as it is.
     */
    public void updateStatusAffectedFields()
    {
        switch(accountStatus.getCategory())
        {
            case Activated_Empty: //registration completed, but out of emails
                firstTime = true;
                regComplete = true;
                // The preferences are written before navigating because
                // navigateToRetreiveEmailActivity finishes this activity; the next launch then
                // skips sign-up.
                writePrefsOnRegComplete();
                navigateToRetreiveEmailActivity();
                break;
            case Registered_Unactivated:
                signupForm.setVisibility(View.GONE);
                confirmation.setVisibility(View.VISIBLE);
                break;
            case Activated_Full:
                firstTime = true;
                regComplete = true;
                writePrefsOnRegComplete();
                navigateToRetreiveEmailActivity();
                break;
            case Unregistered:
                signupForm.setVisibility(View.VISIBLE);
                confirmation.setVisibility(View.GONE);
                Intent intent = new Intent(this, MyIntro.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Saves the current key and user id with both flags set to true. commit writes synchronously,
     * so the values are stored before the activity finishes.
     */
    public void writePrefsOnRegComplete()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor editor = prefs.edit();
        editor.putString(PREF_RegistrationKey,regkey);
        editor.putString(PREF_UserID,userid);
        editor.putBoolean(PREF_FirstTime,true);
        editor.putBoolean(PREF_RegistrationComplete, true);
        editor.commit();
    }

    public void navigateToRetreiveEmailActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the sign-up screen so that the back button does not return to it.
        finish();
    }

    @OnClick(R.id.signup_btn)
    public void onSignupBtnClicked(){
        // The text is read on the UI thread and passed in as the task parameter, so the worker
        // never touches the EditText.
        new RegisterAccountBackgroundTask().execute(emailInput.getText().toString());
    }
    @OnClick(R.id.signup_confirmed_btn)
    public void onConfirmationBtnClicked(){
         // showCheckEmailPrompt is set only here, so the dialog about an unfinished registration
         // appears after a button press but not after the automatic check at start-up.
         RegistrationFinishedBackgroundTask task = new RegistrationFinishedBackgroundTask();
        task.showCheckEmailPrompt = true;
        task.execute(userid, regkey);
    }
    private class RegisterAccountBackgroundTask extends AsyncTask<String, Integer, String>  {
    
		/**
		 * Runs on a worker thread. registerNewUser never throws, so the result is always a string,
		 * either the reply or the error text.
		 */
		protected String doInBackground(String... params) {          
        	String emailstring = params[0];
            NetworkInterface net = new NetworkInterface();
            String response = net.registerNewUser(emailstring);            
            return response; 
        }
        
        
    	@Override
    	protected void onPreExecute () {
    		setProgressBarIndeterminateVisibility(true);

    		emailInput.setEnabled(false);
            signupBtn.setEnabled(false);
    		signupBtn.setText(getString(R.string.signup_btn_working));
            signupPrompt.setVisibility(View.GONE);
    		progressBar.setVisibility(View.VISIBLE);
    	}

    	
 
        @Override
        protected void onPostExecute(String result) {
    		setProgressBarIndeterminateVisibility(false);
            progressBar.setVisibility(View.GONE);
            signupPrompt.setVisibility(View.VISIBLE);
            signupBtn.setText(getString(R.string.signup_btn));
    		signupBtn.setEnabled(true);
    		emailInput.setEnabled(true);
    		// Called after the controls are restored, so an error dialog appears over a usable
    		// form.
    		handleResultKey(result);
        }
    }

    private class RegistrationFinishedBackgroundTask extends AsyncTask<String, Integer, String>  {

        private boolean showCheckEmailPrompt = false;

        /**
         * params are the user id and the registration key, in that order.
         */
        protected String doInBackground(String... params) {
            String emailstring = params[0];
            String regkeystring = params[1];
            NetworkInterface net = new NetworkInterface();
            AccountStatus status = net.getAccountStatus(emailstring, regkeystring);
            accountStatus = status;//thread safety is ensured by aysncTask.  post-execute is called AFTER this method, but in the UI thread.
            return "";
        }


        @Override
        protected void onPreExecute () {
            setProgressBarIndeterminateVisibility(true);
            confirmedLabel.setVisibility(View.GONE);
            nextStepsLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            signupConfirmedBtn.setEnabled(false);
            signupConfirmedBtn.setText(getString(R.string.signup_confirmed_btn_working));
        }



        @Override
        protected void onPostExecute(String result) {

            setProgressBarIndeterminateVisibility(false);
            // Runs first: if the account is activated, this starts MainActivity and finishes this
            // activity, and the view updates below still run on the finishing activity.
            updateStatusAffectedFields();
            progressBar.setVisibility(View.GONE);
            confirmedLabel.setVisibility(View.VISIBLE);
            nextStepsLabel.setVisibility(View.VISIBLE);
            signupConfirmedBtn.setEnabled(true);
            signupConfirmedBtn.setText(getString(R.string.signup_confirmed_btn));

            if(accountStatus.getCategory() == AccountStatus.StatusCategory.Registered_Unactivated
                    && showCheckEmailPrompt)
            {
                new AlertDialog.Builder(SignupActivity.this)
                        .setTitle(getString(R.string.registration_unfinished_title))
                        .setMessage(getString(R.string.registration_unfinished_msg))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

	
	/**
	 * Runs the status check without the check-email prompt, as done at start-up.
	 */
	public void updateStatusInBackground()
	{
		new RegistrationFinishedBackgroundTask().execute(userid, regkey);
	}
    /**
     * Treats result as a successful registration if a key-shaped run can be found anywhere in it.
     * The key is stored together with the email currently in the input box, so text edited there
     * after sending is what gets saved.
     */
    public void handleResultKey(String result)
    {
        String regkey = getKeyFromNonDeterminateString(result);
        String email = emailInput.getText().toString();

        if(regkey!= null)
        {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	Editor editor = prefs.edit();
        	editor.putString(PREF_RegistrationKey,regkey);
        	this.regkey = regkey;
        	editor.putString(PREF_UserID,email);
        	this.userid = email;
        	editor.putBoolean(PREF_FirstTime,true);
			firstTime = true;
        	this.regComplete = false;
			editor.putBoolean(PREF_RegistrationComplete, false);
        	editor.commit();
        	// Relies on accountStatus already being set; the category is changed on that object
        	// instead of being fetched again over the network.
        	accountStatus.setCategory(AccountStatus.StatusCategory.Registered_Unactivated); //set status directly, rather than re-network.
            updateStatusAffectedFields();
        }else
        {
	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle("Registration Error");
	    	// Shows the raw response, which on failure is the maintenance notice or a stack trace
	    	// from registerNewUser.
	    	alertDialog.setMessage("Error is as follows: \n\n" + result);
	    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        alertDialog.hide();
	    	    }
	    	});    	
	    	alertDialog.show();        	
        }
    }
    
    /**
     * Returns the first run of hex-digit groups of 8, 4, 4 and 16 digits joined by hyphens, or
     * null if there is none. For a reply that is "key=" followed by such a run and then '\r', only
     * the 35 characters of the run come back, with their case kept as received.
     */
    private String getKeyFromNonDeterminateString(String str)
    {
    	String uuidRegex = "[A-Fa-f0-9]{8}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{16}";
    	Pattern pattern = Pattern.compile(uuidRegex);
    	Matcher matcher = pattern.matcher(str);
    	if(matcher.find()) {
    	    return matcher.group(0);
    	} else {
    	    return null;
    	}    	
    }
}
