/*
 * Shared helpers for the activity tests: start launches the local server process once per JVM and
 * records its address in a system property, and confirm reads the links it prints from console.
 * The flows run in the order signUp, confirm, then the confirm click; relaunch and accountScreen
 * return the MainActivity built from whatever intent SignupActivity started. Default
 * SharedPreferences are what both the app and the tests read and seed.
 */
package com.valtatro.disposableemailapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app against stubs/AliasMailStub.java, started once per test run as its own process, as
 * a user would: the flows start from SignupActivity and follow the activities it starts.
 */
class TestApp {
	/**
	 * Every line the server prints after its first; the reader thread writes it while confirm
	 * reads it, hence the synchronized list.
	 */
	private static final List<String> console = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the stub unless it runs, points NetworkInterface at it, runs AsyncTasks in place. */
	static void start() throws Exception {
		// Set before the early return so it holds on every call, not only the one that starts the
		// server.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The property doubles as the already-started flag for later tests in the same JVM.
		if (System.getProperty("aliasmail.server") != null) {
			return;
		}
		// Port 0 lets the OS pick a free port; the java launcher runs the single source file
		// directly, and stderr is merged so one stream carries all output.
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/AliasMailStub.java", "0").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		// The first line announces the port; reading it blocks until the server is listening, so
		// no request can come too early.
		String first = out.readLine();
		// From a line ending in localhost:51234 this keeps localhost:51234.
		System.setProperty("aliasmail.server", first.substring(first.indexOf("localhost:")));
		// Drains the rest of the output so the server never blocks on a full pipe and its
		// confirmation lines reach console.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					console.add(line);
				}
			} catch (Exception ignored) {
			}
		});
		// Daemon, so the thread does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Follows the confirmation link that the stub printed for this email, as its owner would. */
	static void confirm(String email) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 seconds, since the line is printed by another
		// process and read on another thread.
		for (int wait = 0; wait < 100; wait++) {
			// Iterates over a copy so the reader thread can keep adding lines meanwhile.
			for (String line : new ArrayList<>(console)) {
				if (line.startsWith("confirm " + email + ": ")) {
					// Opening the stream sends the GET that confirms the account; the body is not
					// needed.
					new URL(line.substring(line.indexOf("http"))).openStream().close();
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no confirmation link for " + email);
	}

	static void idle() {
		// Runs every task queued on the paused main looper, such as work posted by finished
		// network calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Launches the app, types the email and taps signup_btn. */
	static SignupActivity signUp(String email) {
		return signUp(Robolectric.setupActivity(SignupActivity.class), email);
	}

	static SignupActivity signUp(SignupActivity signup, String email) {
		((EditText) signup.findViewById(R.id.email_input)).setText(email);
		signup.findViewById(R.id.signup_btn).performClick();
		// Idles so the signup reply is handled before the caller checks the screen or preferences.
		idle();
		return signup;
	}

	/** Launches the app again and opens the account screen that SignupActivity starts. */
	static MainActivity relaunch() {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		// SignupActivity decides from stored preferences what to start; its recorded intent is
		// turned into a real MainActivity.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(signup).getNextStartedActivity()).setup().get();
	}

	/** Signs up, confirms and opens the account screen that the confirmation starts. */
	static MainActivity accountScreen(String email) throws Exception {
		SignupActivity signup = signUp(email);
		confirm(email);
		signup.findViewById(R.id.signup_confirmed_btn).performClick();
		idle();
		// Confirming makes the click start MainActivity, whose intent is taken from the record.
		Intent main = shadowOf(signup).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
