/*
 * Converts amounts written in mBTC to bitcoin and, using a rate set through setDollarsPerBTC, to
 * dollars, remembering when that rate was set.
 */
package com.valtatro.disposableemailapp;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitCoinUtils {
	private Pattern amountParserPattern = Pattern.compile("(.*)mBTC");
	private BigDecimal USDperBitcoin;
	private Date lastUpdated;
	
	
	public void init(){
		
	}

	public void shutdown(){
		
	}
	

	private void updateExchangeRate(){
		
	}
	
	public BigDecimal parseAmount(String string) {
		Matcher m = amountParserPattern.matcher(string);
		if(m.find()){
			// "2.5mBTC" yields 2.5 / 1000 = 0.0025; dividing by 1000 always terminates, so divide
			// needs no rounding mode. Text without "mBTC" gives -1.
			BigDecimal parsedamount = new BigDecimal(m.group(1));
			return parsedamount.divide(new BigDecimal(1000));
		}
		else{
			return new BigDecimal("-1");
		}
		
	}
	public void setDollarsPerBTC(BigDecimal dollarsPerBTC){
		USDperBitcoin = dollarsPerBTC;
		lastUpdated = new Date();
		
	}


	public BigDecimal getAmountInDollars(BigDecimal amount) {
		
		// Needs setDollarsPerBTC to have been called first.
		return amount.multiply(USDperBitcoin);
	}


	public String getLastDateUpdated(Context context) {
		String res = null;
		try{
			res = DateFormat.getMediumDateFormat(context).format(lastUpdated);
		}catch(Exception e){}
		return res ;
	}

}
