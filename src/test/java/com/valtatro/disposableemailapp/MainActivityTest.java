/*
 * Drives the account screen through the steps a user takes, against the local server that TestApp
 * starts once per run. Each test either signs up and confirms an address or seeds the registration
 * keys in default SharedPreferences. It then clicks views and reads Robolectric's record of
 * started activities and dialogs to check labels, visibility and the stored REMAINING and EMAIL
 * values. The server gives every new account 10 credits and keeps accounts for the whole run, so
 * counts start at 10 and drop by one per issued address.
 */
package com.valtatro.disposableemailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startStub() throws Exception {
		// Runs before every test; TestApp.start also makes AsyncTasks run inline, so a click's
		// network reply is handled before the click returns.
		TestApp.start();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// Message of the most recently shown AlertDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void firstStartShowsCountAndNoEmail() throws Exception {
		MainActivity main = TestApp.accountScreen("account@screen.example");

		// 10 is the credit the server gives every new account.
		assertEquals("10 addresses left. Buy more", text(main, R.id.buy_more_btn));
		assertEquals(main.getString(R.string.my_email_label_none), text(main, R.id.fldLabel1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.get_new_email_btn).getVisibility());
		// The count from the status reply is also stored under REMAINING.
		assertEquals(10, TestApp.prefs().getInt("REMAINING", -1));
	}

	@Test
	public void unknownKeyShowsAccountNotFound() {
		// The key differs from the one the server holds for this user, so the status call is
		// answered with a no-user error.
		TestApp.prefs().edit().putString("USERID", "account@screen.example").putString("REGKEY", "wrong")
				.putBoolean("REGISTRATIONCOMPLETE", true).commit();

		MainActivity main = TestApp.relaunch();

		assertTrue(dialogMessage().startsWith("Account not found."));
		// After that error the account screen sends the user back to signup.
		assertEquals(SignupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The account screen built again (as on rotation) opens one signup screen, and with no
		// status yet a tap on the address does nothing and buy more is hidden.
		main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(SignupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes what it returns, so null here proves only one signup
		// screen was started.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.current_email).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, main.findViewById(R.id.buy_more_btn).getVisibility());
	}

	@Test
	public void newAddressIsShownAndSavedWithOneCreditLess() throws Exception {
		MainActivity main = TestApp.accountScreen("new@address.example");
		main.findViewById(R.id.get_new_email_btn).performClick();
		// The button starts ActivityNewEmail for a result; the test builds that screen itself from
		// the same intent.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityNewEmail newEmail = Robolectric.buildActivity(ActivityNewEmail.class, request).setup().get();
		String address = text(newEmail, R.id.my_email);
		assertTrue(address, address.endsWith("@mailservice.example"));

		// Tapping the big address sets the result; receiveResult then hands its code and intent to
		// the account screen by hand, as the two activities were built separately.
		newEmail.findViewById(R.id.full_screen_new_email).performClick();
		shadowOf(main).receiveResult(request, shadowOf(newEmail).getResultCode(), shadowOf(newEmail).getResultIntent());

		// The address is split at '@': the user part goes to fldAccount, the '@' with the domain
		// to email_domain.
		assertEquals(address.substring(0, address.indexOf('@')), text(main, R.id.fldAccount));
		assertEquals("@mailservice.example", text(main, R.id.email_domain));
		// One issued address costs one credit: 10 becomes 9, both on screen and in preferences.
		assertEquals("9 addresses left. Buy more", text(main, R.id.buy_more_btn));
		assertEquals(address, TestApp.prefs().getString("EMAIL", null));
		assertEquals(9, TestApp.prefs().getInt("REMAINING", -1));
	}

	@Test
	public void spentCreditShowsOutOfTokensAndHidesNewAddressButton() throws Exception {
		MainActivity main = TestApp.accountScreen("spent@credit.example");
		// Spends all ten credits straight through NetworkInterface with the stored key, so the
		// server has none left while the screen still shows credit.
		NetworkInterface net = new NetworkInterface();
		for (int i = 0; i < 10; i++) {
			net.requestNewEmail("spent@credit.example", TestApp.prefs().getString("REGKEY", null));
		}

		main.findViewById(R.id.get_new_email_btn).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityNewEmail newEmail = Robolectric.buildActivity(ActivityNewEmail.class, request).setup().get();
		// The server's no-credit reply is shown in place of an address.
		assertEquals("Out of Tokens!", text(newEmail, R.id.my_email));
		assertEquals(View.VISIBLE, newEmail.findViewById(R.id.my_email).getVisibility());

		main = TestApp.relaunch();
		// A fresh status with count 0 hides the button for a new address.
		assertEquals("0 addresses left. Buy more", text(main, R.id.buy_more_btn));
		assertEquals(View.GONE, main.findViewById(R.id.get_new_email_btn).getVisibility());
	}

	@Test
	public void tapOnAddressShowsItsUserPartFullScreen() {
		// Registration is seeded directly, with a stored EMAIL and FIRSTTIME false, instead of
		// signing up.
		TestApp.prefs().edit().putString("USERID", "full@screen.example").putString("REGKEY", "k")
				.putBoolean("REGISTRATIONCOMPLETE", true).putBoolean("FIRSTTIME", false)
				.putString("EMAIL", "big@mailservice.example").commit();
		MainActivity main = TestApp.relaunch();

		main.findViewById(R.id.current_email).performClick();
		// The started intent carries only the user part of the stored address, which
		// FullScreenEmailActivity shows as given.
		Intent full = shadowOf(main).getNextStartedActivity();
		FullScreenEmailActivity screen = Robolectric.buildActivity(FullScreenEmailActivity.class, full).setup().get();

		assertEquals("big", text(screen, R.id.full_screen_email));
	}

	@Test
	public void buyMoreOpensWalletWithFirstTierPrice() throws Exception {
		MainActivity main = TestApp.accountScreen("buy@more.example");

		main.findViewById(R.id.buy_more_btn).performClick();
		// Runs the main-looper work the click posted, so the price and payment replies are handled
		// before the wallet intent is looked for.
		TestApp.idle();

		Intent wallet = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wallet.getAction());
		// The URI joins the server's payment address, a '1' and 33 word characters, with the first
		// price tier, 0.01.
		assertTrue(wallet.getDataString(), wallet.getDataString().matches("bitcoin:1\\w{33}\\?amount=0\\.01"));
	}

	@Test
	public void buyMoreWithoutWalletAppSaysSo() throws Exception {
		MainActivity main = TestApp.accountScreen("no@wallet.example");
		// With checkActivities on, starting an intent that no installed activity handles throws
		// ActivityNotFoundException; no wallet app is installed here, so the app's fallback
		// message must appear.
		shadowOf(main.getApplication()).checkActivities(true);

		main.findViewById(R.id.buy_more_btn).performClick();
		TestApp.idle();

		assertTrue(dialogMessage().startsWith("It does not appear that you have installed an app"));
	}

	@Test
	public void helpPrivacyAndLearnAreLinks() throws Exception {
		MainActivity main = TestApp.accountScreen("links@main.example");

		for (int id : new int[] {R.id.fldLearn, R.id.fldHelp, R.id.fldPrivacy}) {
			TextView link = main.findViewById(id);
			// Each of the three texts must hold exactly one URL span and a LinkMovementMethod,
			// without which the link would not respond to taps.
			assertEquals(1, link.getUrls().length);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		}
	}
}
