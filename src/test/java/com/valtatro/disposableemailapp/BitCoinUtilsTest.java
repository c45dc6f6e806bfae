/*
 * Checks BitCoinUtils' amount parsing and dollar pricing on plain instances, with Robolectric
 * supplying the Context for the update date.
 */
package com.valtatro.disposableemailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BitCoinUtilsTest {

	@Test
	public void parseAmountReadsMilliBitcoins() {
		BitCoinUtils utils = new BitCoinUtils();
		// 12.5 mBTC is 12.5 / 1000 = 0.0125 BTC; compareTo ignores scale, which equals would not.
		assertEquals(0, new BigDecimal("0.0125").compareTo(utils.parseAmount("12.5mBTC")));
		// Without the mBTC suffix the result is -1 rather than an exception.
		assertEquals(new BigDecimal("-1"), utils.parseAmount("12.5"));
	}

	@Test
	public void ratePricesAmountsAndRecordsItsDate() {
		BitCoinUtils utils = new BitCoinUtils();
		assertNull(utils.getLastDateUpdated(RuntimeEnvironment.getApplication()));

		utils.setDollarsPerBTC(new BigDecimal("40000"));

		// 0.0125 BTC × 40000 dollars per BTC = 500 dollars.
		assertEquals(0, new BigDecimal("500").compareTo(utils.getAmountInDollars(new BigDecimal("0.0125"))));
		String today = DateFormat.getMediumDateFormat(RuntimeEnvironment.getApplication()).format(new Date());
		// Setting the rate records the date, in the device's medium date format.
		assertEquals(today, utils.getLastDateUpdated(RuntimeEnvironment.getApplication()));
	}
}
