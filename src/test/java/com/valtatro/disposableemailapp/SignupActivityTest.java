/*
 * Tests the signup screen's paths against the local server: first launch, a rejected address,
 * confirming by following the printed link, and the two relaunch cases decided by the stored
 * REGKEY, USERID and REGISTRATIONCOMPLETE preferences. Signups go through TestApp, which types the
 * email, clicks and idles the main looper in that order.
 */
package com.valtatro.disposableemailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

	@Before
	public void startStub() throws Exception {
		TestApp.start();
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsFormAndIntroThenSignsUp() {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_form).getVisibility());
		// With nothing stored, the form stays visible and the intro is opened over it.
		assertEquals(MyIntro.class.getName(), started(shadowOf(signup).getNextStartedActivity()));

		TestApp.signUp(signup, "first@launch.example");

		// The stored key has the shape the server generates: 8, 4, 4 and 16 hex digits joined by
		// dashes.
		assertTrue(TestApp.prefs().getString("REGKEY", "").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16}"));
		assertEquals("first@launch.example", TestApp.prefs().getString("USERID", null));
		// After a successful signup the form is swapped for the confirmation panel.
		assertEquals(View.GONE, signup.findViewById(R.id.signup_form).getVisibility());
		assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_confirmation).getVisibility());
	}

	@Test
	public void emptyEmailShowsRegistrationErrorAndStoresNothing() {
		// An empty address must leave REGKEY and USERID unset and show a dialog that stays open.
		TestApp.signUp("");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Registration Error", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		assertNull(TestApp.prefs().getString("REGKEY", null));
		assertNull(TestApp.prefs().getString("USERID", null));
	}

	@Test
	public void confirmsRegistrationOnceTheLinkIsFollowed() throws Exception {
		SignupActivity signup = TestApp.signUp("confirm@me.example");
		// Before the link is followed the server answers that the account is not registered,
		// giving the unfinished dialog and no REGISTRATIONCOMPLETE.
		signup.findViewById(R.id.signup_confirmed_btn).performClick();
		TestApp.idle();
		assertEquals(signup.getString(R.string.registration_unfinished_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(TestApp.prefs().getBoolean("REGISTRATIONCOMPLETE", false));

		// Follows the link the server printed for this address, which marks the account confirmed.
		TestApp.confirm("confirm@me.example");
		signup.findViewById(R.id.signup_confirmed_btn).performClick();
		TestApp.idle();

		assertTrue(TestApp.prefs().getBoolean("REGISTRATIONCOMPLETE", false));
		// Once confirmed, the same button stores REGISTRATIONCOMPLETE, opens the account screen
		// and finishes signup, so Back does not return to it.
		assertEquals(MainActivity.class.getName(), started(shadowOf(signup).getNextStartedActivity()));
		assertTrue(signup.isFinishing());
	}

	@Test
	public void relaunchAfterRegistrationGoesStraightToAccountScreen() {
		// Seeding REGISTRATIONCOMPLETE is enough for signup to forward at once.
		TestApp.prefs().edit().putString("USERID", "back@again.example").putString("REGKEY", "k")
				.putBoolean("REGISTRATIONCOMPLETE", true).commit();

		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);

		assertEquals(MainActivity.class.getName(), started(shadowOf(signup).getNextStartedActivity()));
		assertTrue(signup.isFinishing());
	}

	@Test
	public void relaunchUnconfirmedAsksServerWithoutDialog() {
		TestApp.signUp("not@yet.example");
		// Clears the dialogs recorded during signup, so the null check below sees only those from
		// the relaunch.
		ShadowAlertDialog.reset();

		// A key is stored but REGISTRATIONCOMPLETE is not, so the relaunch shows the confirmation
		// panel and stays open.
		SignupActivity relaunched = Robolectric.setupActivity(SignupActivity.class);

		assertEquals(View.VISIBLE, relaunched.findViewById(R.id.signup_confirmation).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(relaunched.isFinishing());
	}
}
