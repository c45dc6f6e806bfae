package com.valtatro.disposableemailapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.valtatro.disposableemailapp.AccountStatus.StatusCategory;

import java.net.URLEncoder;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements SharedSettingStrings {

	@InjectView(R.id.current_email)
	LinearLayout currentEmail;
	@InjectView(R.id.fldAccount)
	TextView currentEmailAddress;
	@InjectView(R.id.email_domain)
	TextView emailDomain;
	@InjectView(R.id.get_new_email_btn)
	Button newEmailBtn;
	@InjectView(R.id.buy_more_btn)
	Button buyMoreBtn;
	/**
	 * Request code matched in onActivityResult to pick out the new email screen's result.
	 */
	private static final int REQ_NEW_EMAIL = 11;
	private String regkey = null, userid = null;
	private AccountStatus accountStatus = null;
	private boolean firstTime = true;// used to determine if you need to update
										// the status on the server
										// the very first time it gets an email
										// for you(this is always when
										// everything is 10
										// on the phone and it just
										// needs to tell the server hello)
	private boolean outOfTokens = false;
	private List<Price> prices = null;
	private PaymentInfo pi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		// Injection must follow setContentView so the bound views already exist.
		ButterKnife.inject(this);
		TextView txtFld = (TextView) findViewById(R.id.fldLearn);
		txtFld.setText(Html.fromHtml("To learn more about Bitcoin go to <a href=\"https://bitcoin.org\"><u>https://bitcoin.org</u><a/>"));
		txtFld.setClickable(true);
		txtFld.setMovementMethod(LinkMovementMethod.getInstance());
		txtFld = (TextView) findViewById(R.id.fldHelp);
		txtFld.setText(Html.fromHtml("<a href=\"mailto:support@mailservice.example\"><u>Help</u><a/>"));
		txtFld.setClickable(true);
		txtFld.setMovementMethod(LinkMovementMethod.getInstance());
		txtFld = (TextView) findViewById(R.id.fldPrivacy);
		txtFld.setText(Html.fromHtml("<a href=\"http://www.mailservice.example/index.cfm?controller=home&action=privacy\"><u>Privacy</u><a/>"));
		txtFld.setClickable(true);
		txtFld.setMovementMethod(LinkMovementMethod.getInstance());
		loadPrefsAndCheckStatus();

	}

	/**
	 * Merges a status into the current one; a null status is ignored and the first non-null one is
	 * taken as is. An error reply only changes the current one's category. A reply without a new
	 * email keeps the address already shown.
	 */
	public void setAccountStatus(AccountStatus status) {
		if (status != null) {
			if (accountStatus == null) {
				accountStatus = status;
			} else {
				if (status.isErrorResponse()) {
					accountStatus.setCategory(status.getCategory());
					return;
				}
				if (!status.containsNewEmail() && accountStatus != null) {
					status.setWholeEmail(accountStatus.getWholeEmail());
				}
				accountStatus = status;
			}

		}

	}

	public void setPrices(List<Price> newlist) {
		prices = newlist;
	}

	public void setWalletAddress(PaymentInfo info) {
		// pi is created lazily by whichever of the address or amount arrives first.
		if (pi == null) {
			pi = new PaymentInfo();
		}
		pi.setAddress(info.getAddress());
	}

	public void setPriceChoice(String price) {
		if (pi == null) {
			pi = new PaymentInfo();
		}
		pi.setAmount(price);
	}

	private void updateStatusAffectedFields() {
		switch (accountStatus.getCategory()) {
		case Activated_Empty:
			// show buy more button
			buyMoreBtn.setVisibility(View.VISIBLE);
			break;
		case Registered_Unactivated:
		case Unregistered:
			// start the signup activity
			updateRegistrationStatus(false);
			navigateToRegistrationScreen();
			break;
		default:
			break;
		}

		if (accountStatus.getEmailUserName() != null
				&& accountStatus.getEmailUserName().trim().length() > 0) {
			currentEmailAddress.setText(accountStatus.getEmailUserName());
			
			emailDomain.setText("@" + accountStatus.getEmailServerName());
			TextView emailTitle = (TextView) findViewById(R.id.fldLabel1);
			emailTitle.setText(R.string.my_email_label);

		} else {
			TextView emailTitle = (TextView) findViewById(R.id.fldLabel1);
			emailTitle.setText(R.string.my_email_label_none);
		}

		int remainingCount = accountStatus.getRemainingTokens();
		// label the button with the remaining count
		String remaining = getResources().getQuantityString(
				R.plurals.remaining_email_addresses, remainingCount,
				remainingCount);
		buyMoreBtn.setText(remaining);
		// Worked numbers: 15 hides buy more with the ok background; 5 shows it with the warning
		// background; 10 shows it with the ok background; 0 shows it with the error background and
		// hides the new email button.
		if (remainingCount > 10) {
			buyMoreBtn.setVisibility(View.GONE);

		} else {
			buyMoreBtn.setVisibility(View.VISIBLE);
		}
		if (remainingCount > 0 && remainingCount < 10) {
			buyMoreBtn.setBackgroundResource(R.drawable.btn_warning_bg);
			newEmailBtn.setVisibility(View.VISIBLE);
		} else if (remainingCount == 0) {
			buyMoreBtn.setBackgroundResource(R.drawable.btn_error_bg);
			newEmailBtn.setVisibility(View.GONE);
		} else {
			buyMoreBtn.setBackgroundResource(R.drawable.btn_ok_bg);
			newEmailBtn.setVisibility(View.VISIBLE);
		}
	}

	public void navigateToRegistrationScreen() {
		Intent intent = new Intent(this, SignupActivity.class);

		startActivity(intent);
	}

	/**
	 * Missing REGKEY or USERID read back as the sentinel "nope". The server is asked for status
	 * only while FIRSTTIME is true; otherwise the status is rebuilt from cached prefs, with 10
	 * remaining when none was stored.
	 */
	public void loadPrefsAndCheckStatus() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String registration_key = prefs.getString(PREF_RegistrationKey, "nope");
		boolean regkeyExists = true;
		if (registration_key.equals("nope")) {
			regkeyExists = false;
		} else {
			regkey = registration_key;
		}
		String userid = prefs.getString(PREF_UserID, "nope");
		boolean emailExists = true;
		if (userid.equals("nope")) {
			emailExists = false;
		} else {
			this.userid = userid;
		}
		boolean registrationComplete = prefs.getBoolean(
				PREF_RegistrationComplete, false);
		if (!registrationComplete) {
			navigateToRegistrationScreen();
		}
		firstTime = prefs.getBoolean(PREF_FirstTime, true);
		// With no saved email, the default holds a blank user name, which counts as no email when
		// the fields are updated.
		String email = prefs.getString(PREF_Email, " @mailservice.example");
		int remaining = prefs.getInt(PREF_Remaining, 10);

		// All three must hold; any one missing sends the user to signup.
		if (emailExists && regkeyExists && registrationComplete) {
			if (firstTime) {
				this.fetchAccountStatusInBackground(this.userid, regkey);
			} else {
				// set accountStatus
				accountStatus = AccountStatus.getRegistrationCompleteStatus();
				accountStatus.setRemainingTokens(remaining);
				accountStatus.setWholeEmail(email);
				updateStatusAffectedFields();
			}
		} else if (registrationComplete) {
			navigateToRegistrationScreen();
		}
	}

	public void savePrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		Editor editor = prefs.edit();
		// Nothing is written until a status exists, so an empty start cannot overwrite the cached
		// email or count.
		if (accountStatus != null) {
			editor.putString(PREF_Email, accountStatus.getWholeEmail());
			editor.putInt(PREF_Remaining, accountStatus.getRemainingTokens());
			editor.putBoolean(PREF_FirstTime, firstTime);
			// Registration counts as complete for every category except Registered_Unactivated.
			editor.putBoolean(PREF_RegistrationComplete, !(accountStatus
					.getCategory() == StatusCategory.Registered_Unactivated));
		}
		// commit writes synchronously, so the values are on disk before the next read.
		editor.commit();
	}

	// records whether signup has been completed
	public void updateRegistrationStatus(boolean status) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_RegistrationComplete, status);
		editor.commit();
	}

	@OnClick(R.id.buy_more_btn)
	public void onBuyMoreBtnClicked() {
		fetchPricesInBackground(userid, regkey);
	}

	private void handlePriceChoice(Price price) {
		// The amount is stored before the address is fetched, because launchWalletIntent needs
		// both on the same PaymentInfo.
		setPriceChoice(price.getPrice());
		fetchPaymentAddress(userid, regkey);
	}

	private void launchWalletIntent() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Example: address A and amount 0.01 give "bitcoin:A?amount=0.01".
			String bitcoinURI = "bitcoin:";
			bitcoinURI += this.pi.getAddress();
			bitcoinURI += "?";
			bitcoinURI += "amount=" + URLEncoder.encode(this.pi.getAmount(), "UTF-8");
			intent.setData(Uri.parse(bitcoinURI));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			popDialog("It does not appear that you have installed an app capable of handling bitcoin transaction URIs");
		} catch (Exception e) {
			// Any other failure, such as no address or amount being set yet, is shown with its
			// message.
			popDialog(e.getMessage());
		}
	}

	@OnClick(R.id.get_new_email_btn)
	public void onNewEmailBtnClicked() {
		Intent intent = new Intent(this, ActivityNewEmail.class);
		startActivityForResult(intent, REQ_NEW_EMAIL);
	}

	@OnClick(R.id.current_email)
	public void currentEmailClicked() {
		// No address to show until a status exists.
		if (accountStatus == null) {
			return;
		}

		Intent intent = new Intent(this, FullScreenEmailActivity.class);
		// Only the user name part is passed; the domain is not included.
		intent.putExtra("email", accountStatus.getEmailUserName());
		startActivity(intent);
	}

	private void fetchNewEmailInBackground(String userid, String regkey) {
		FetchEmailBackgroundTask task = new FetchEmailBackgroundTask();
		task.execute(new String[] { userid, regkey });
	}

	private void fetchAccountStatusInBackground(String userid, String regkey) {
		UpdateAccountStatusNoEmailBackgroundTask task = new UpdateAccountStatusNoEmailBackgroundTask();
		task.execute(new String[] { userid, regkey });
	}

	private void fetchPricesInBackground(String userid, String regkey) {
		GetPricesBackgroundTask task = new GetPricesBackgroundTask();
		task.execute(new String[] { userid, regkey });
	}

	private void fetchPaymentAddress(String userid, String regkey) {
		GetWalletBackgroundTask task = new GetWalletBackgroundTask();
		task.execute(new String[] { userid, regkey });
	}

	@SuppressWarnings("deprecation")
	private void popDialog(String text) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(text);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	private void popPriceChoice(List<Price> prices) {
		String[] priceList = new String[prices.size()];
		int position = 0;
		for (Price p : prices) {
			priceList[position] = p.getQuantity() + " emails for "
					+ p.getPrice();
			position++;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(priceList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is looked up in the prices field, not the parameter, so that field
				// must hold the same list, in the same order, as the one the items were built
				// from.
				handlePriceChoice(MainActivity.this.prices.get(which));
				dialog.dismiss();
			}
		});
		builder.setTitle("Prices:");
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Prices");
		alertDialog.show();

	}

	private void handleError(GenericResponse.Error error) {
		switch (error) {
		case NO_MORE_CREDIT:
			// This only sets a flag; no dialog is shown for running out of credit.
			this.outOfTokens = true;
			break;
		case PROTOCOL_ERROR:
			popDialog("Protocol error- server did not understand request. Try updating your app.");
			break;
		case REGISTRATION_INCOMPLETE:
			popDialog("Registration not complete. Check the email you signed up with for a confirmation email.");
			break;
		case USER_NOT_FOUND:
			popDialog("Account not found. Either you have managed to reach this screen without registering, or data on the phone has become corrupt and you should clear it via the Manage Apps screen.");
			break;
		case UNKNOWN_ERROR:
			popDialog("An unknown error has occured. Likely the server is down for maintenance.");
		default:
			break;
		}
	}

	/**
	 * 
	 * Writes data to and receives data from the network to fetch the new email
	 * asynch.
	 */
	private class FetchEmailBackgroundTask extends
			AsyncTask<String, Integer, String> {

		@Override
		// runs on background thread here
		protected String doInBackground(String... params) {
			NetworkInterface net = new NetworkInterface();
			String email = params[0];
			String regkey = params[1];
			AccountStatus response = net.requestNewEmail(email, regkey);
			setAccountStatus(response);
			// The error or success string is checked by onPostExecute on the UI thread.
			if (response.getError() == GenericResponse.Error.NO_MORE_CREDIT) {
				return "Empty";
			}
			return response.isErrorResponse() ? "Error" : "SUCCESS";
		}

		@Override
		// executes immediately on UI thread before doing above
		protected void onPreExecute() {
			// must fire event on UI thread- otherwise it won't show
			setProgressBarIndeterminateVisibility(true);
			newEmailBtn.setText(getString(R.string.get_new_email_label_working));
			newEmailBtn.setEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("SUCCESS")) {
				// After a successful fetch, FIRSTTIME is saved as false, so later launches skip
				// the server check.
				firstTime = false;
				savePrefs();
			} else if ("Empty".equals(result)) {
				outOfTokens = true;
			} else {
				popDialog("Server is down for maintenance, unable to fetch a new email for you.");
			}
			// must fire event on UI thread- otherwise it won't hide
			setProgressBarIndeterminateVisibility(false);
			updateStatusAffectedFields();
			newEmailBtn.setText(getString(R.string.get_new_email_label));
			newEmailBtn.setEnabled(true);
		}

	}

	/**
	 * 
	 * Writes data to and receives data from the network to update status from
	 * the server
	 * 
	 */
	private class UpdateAccountStatusNoEmailBackgroundTask extends
			AsyncTask<String, Integer, String> {

		private GenericResponse response = null;

		// runs on background thread here
		protected String doInBackground(String... params) {
			NetworkInterface net = new NetworkInterface();
			String email = params[0];
			String regkey = params[1];
			AccountStatus response = net.getAccountStatus(email, regkey);
			this.response = response;
			setAccountStatus(response);
			// response stays null only if doInBackground does not finish, and onPostExecute
			// reports that case as the server being down.
			return response.isErrorResponse() ? "Error" : "SUCCESS";
		}

		@Override
		// executes immediately on UI thread before doing above
		protected void onPreExecute() {
			// must fire event on UI thread- otherwise it won't show
			setProgressBarIndeterminateVisibility(true);
			newEmailBtn.setText(getString(R.string.get_new_email_label_working));
			newEmailBtn.setEnabled(false);
		}

		protected void onPostExecute(String result) {
			// must fire event on UI thread - otherwise it won't hide

			if (result.equals("SUCCESS")) {
				savePrefs();
			} else if ("Empty".equals(result)) {
				outOfTokens = true;
			} else {
				// A null response means no reply object was kept; otherwise its error code picks
				// the dialog.
				if (response == null) {
					popDialog("Server is down for maintenance, unable to retrieve account status from server.");
				} else {
					handleError(response.getError());
				}
			}
			setProgressBarIndeterminateVisibility(false);
			updateStatusAffectedFields();
			newEmailBtn.setText(getString(R.string.get_new_email_label));
			newEmailBtn.setEnabled(true);
		}

	}

	/**
	 * 
	 * Fetches the prices from the server and starts the payment with the
	 * first one
	 * 
	 */
	private class GetPricesBackgroundTask extends
			AsyncTask<String, Integer, String> {

		private GenericResponse response = null;

		// runs on background thread here
		protected String doInBackground(String... params) {
			NetworkInterface net = new NetworkInterface();
			List<Price> newlist = net.requestPrices();
			// Errors arrive as the first list element, so requestPrices must return at least one
			// element. response is set before the check so onPostExecute can report the error.
			response = newlist.get(0);
			// in case of error, the error will be added as the first item by
			// network- the caller must handle the intermingling of error data
			// coming in and legit
			// response here
			String result;
			if (newlist.get(0).isErrorResponse()) {
				result = "Error";
			} else {
				setPrices(newlist);
				result = "SUCCESS";
			}
			return result;
		}

		@Override
		// executes immediately on UI thread before doing above
		protected void onPreExecute() {
			// must fire event on UI thread- otherwise it won't show
			setProgressBarIndeterminateVisibility(true);
			// Disabled while the request runs so repeated taps do not start overlapping price
			// requests.
			buyMoreBtn.setEnabled(false);

		}

		protected void onPostExecute(String result) {
			// must fire event on UI thread - otherwise it won't hide
			setProgressBarIndeterminateVisibility(false);
			updateStatusAffectedFields();
			buyMoreBtn.setEnabled(true);
			if (result.equals("SUCCESS")) {
				// the first price is used without asking the user
				handlePriceChoice(MainActivity.this.prices.get(0));
			} else {
				if (response == null) {
					popDialog("Server is down for maintenance, unable to get prices from server.");
				} else {
					handleError(response.getError());
				}
			}
		}
	}

	
	/**
	 * 
	 * Fetches a bitcoin payment address from the server and opens the wallet
	 * 
	 */
	private class GetWalletBackgroundTask extends
			AsyncTask<String, Integer, String> {

		private GenericResponse response = null;

		// runs on background thread here
		protected String doInBackground(String... params) {
			NetworkInterface net = new NetworkInterface();
			String email = params[0];
			String regkey = params[1];
			PaymentInfo pi = net.requestBitCoinWalletAddress(email, regkey);
			response = pi;
			String result;
			if (pi.isErrorResponse()) {
				result = "Error";
			} else {
				setWalletAddress(pi);
				result = "SUCCESS";
			}
			return result;
		}

		@Override
		// executes immediately on UI thread before doing above
		protected void onPreExecute() {
			// must fire event on UI thread- otherwise it won't show
			setProgressBarIndeterminateVisibility(true);
			// Disabled until the wallet address arrives, so only one payment request runs at a
			// time.
			buyMoreBtn.setEnabled(false);

		}

		protected void onPostExecute(String result) {
			// must fire event on UI thread - otherwise it won't hide
			setProgressBarIndeterminateVisibility(false);
			updateStatusAffectedFields();
			buyMoreBtn.setEnabled(true);
			if (result.equals("SUCCESS")) {
				launchWalletIntent();
			} else {
				if (response == null) {
					popDialog("Server is down for maintenance, unable to get payment code from server.");
				} else {
					handleError(response.getError());
				}
			}
		}

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_NEW_EMAIL) {
			try {
				// Any exception from reading the result leaves the current status and prefs as
				// they were.
				AccountStatus a = AccountStatus.fromIntent(data);
				setAccountStatus(a);
				// From here on, startup uses cached prefs instead of asking the server.
				firstTime = false;
				savePrefs();
				updateStatusAffectedFields();
			} catch (Exception ex) {
				// don't care
			}

		}
	}
}
