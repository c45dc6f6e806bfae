/*
 * Feeds hand-written JSON replies to AccountStatus, Price and PaymentInfo and checks the values,
 * error codes and status categories they derive, with no server running. AccountStatus is also
 * sent through an Intent and read back. Robolectric supplies the Android classes these parsers and
 * Intents use.
 */
package com.valtatro.disposableemailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtatro.disposableemailapp.AccountStatus.StatusCategory;
import com.valtatro.disposableemailapp.GenericResponse.Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

	private static InputStream json(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	private static AccountStatus status(String reply) {
		AccountStatus status = new AccountStatus();
		status.parse(json(reply));
		return status;
	}

	@Test
	public void accountStatusReadsCountAndEmail() {
		// The unknown key X is ignored; only COUNT and EMAIL are read.
		AccountStatus status = status("[{\"COUNT\":3,\"EMAIL\":\"abc@mailservice.example\",\"X\":1}]");
		assertFalse(status.isErrorResponse());
		assertEquals(3, status.getRemainingTokens());
		// EMAIL is split at '@', and the server name comes without the '@'.
		assertEquals("abc", status.getEmailUserName());
		assertEquals("mailservice.example", status.getEmailServerName());
		// A count above zero with no error maps to Activated_Full.
		assertEquals(StatusCategory.Activated_Full, status.getCategory());

		// A count of 0 maps to Activated_Empty even without an ERROR field.
		assertEquals(StatusCategory.Activated_Empty, status("[{\"COUNT\":0}]").getCategory());
	}

	@Test
	public void accountStatusMapsEachErrorText() {
		// Each row holds the ERROR text the server sends, the Error constant it maps to and the
		// category that follows; text matching none of the known messages falls to UNKNOWN_ERROR
		// and category Unknown.
		String[][] cases = {
				{"No more credit, please purchase", "NO_MORE_CREDIT", "Activated_Empty"},
				{"This account is not registered", "REGISTRATION_INCOMPLETE", "Registered_Unactivated"},
				{"No user found", "USER_NOT_FOUND", "Unregistered"},
				{"Invalid Parameters", "PROTOCOL_ERROR", "Unknown"},
				{"Something else", "UNKNOWN_ERROR", "Unknown"}};
		for (String[] c : cases) {
			AccountStatus status = status("[{\"ERROR\":\"" + c[0] + "\"}]");
			assertTrue(status.isErrorResponse());
			assertEquals(c[0], status.getErrorString());
			assertEquals(Error.valueOf(c[1]), status.getError());
			assertEquals(StatusCategory.valueOf(c[2]), status.getCategory());
		}
		// Input that is not JSON is reported as UNKNOWN_ERROR instead of throwing.
		AccountStatus broken = status("not json");
		assertTrue(broken.isErrorResponse());
		assertEquals(Error.UNKNOWN_ERROR, broken.getError());
	}

	@Test
	public void accountStatusSurvivesIntentRoundTrip() {
		AccountStatus sent = status("[{\"COUNT\":0,\"EMAIL\":\"abc@mailservice.example\"}]");
		// The category is set against the count, which alone gives Activated_Empty, so the check
		// below proves the Intent carries the stored category rather than recomputing it.
		sent.setCategory(StatusCategory.Activated_Full);

		AccountStatus received = AccountStatus.fromIntent(AccountStatus.toIntent(sent));

		assertEquals(0, received.getRemainingTokens());
		// The whole address and its user part both survive the trip.
		assertEquals("abc@mailservice.example", received.getWholeEmail());
		assertEquals("abc", received.getEmailUserName());
		assertEquals(StatusCategory.Activated_Full, received.getCategory());
	}

	@Test
	public void priceReadsTiersOrOneError() {
		// PRICE stays a string; QTY is read as an int.
		List<Price> prices = Price.parse(json("[{\"PRICE\":\"0.01\",\"QTY\":20},{\"PRICE\":\"0.04\",\"QTY\":100}]"));
		assertEquals(2, prices.size());
		assertEquals("0.04", prices.get(1).getPrice());
		assertEquals(100, prices.get(1).getQuantity());

		// An error reply still gives a list, holding one Price that carries the error.
		prices = Price.parse(json("[{\"ERROR\":\"No user found\"}]"));
		assertEquals(1, prices.size());
		assertEquals(Error.USER_NOT_FOUND, prices.get(0).getError());
	}

	@Test
	public void paymentInfoReadsAddressOrError() {
		PaymentInfo info = new PaymentInfo();
		// Extra fields are ignored; only ADDRESS is read.
		info.parse(json("[{\"ADDRESS\":\"1abc\",\"X\":\"y\"}]"));
		assertFalse(info.isErrorResponse());
		assertEquals("1abc", info.getAddress());

		info = new PaymentInfo();
		info.parse(json("[{\"ERROR\":\"This account is not registered\"}]"));
		assertEquals(Error.REGISTRATION_INCOMPLETE, info.getError());
	}
}
