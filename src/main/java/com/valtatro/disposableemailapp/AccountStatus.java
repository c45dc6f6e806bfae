/*
 * Holds one account's state from the server: a status category, a remaining token count and a
 * disposable address split into user and server parts. parse fills it from JSON, and error text
 * goes through setError, which the base class turns into an Error code and this class then maps to
 * a category. toStringArray and the String[] constructor carry tokens, address and category, in
 * that order, through an Intent extra.
 */
package com.valtatro.disposableemailapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountStatus extends GenericResponse{

	public enum StatusCategory {Unregistered,Registered_Unactivated,Activated_Empty,Activated_Full,Unknown};
	
	
	/**
	 * Extra key under which setToIntent stores the array and fromIntent reads it back.
	 */
	static final String TAG_ACCOUNT = "TAG_ACCOUNT";
	
	private StatusCategory category;
	
	
	public AccountStatus(){
	    
	}
	
	public AccountStatus(String error){
	    setError(error);
	}
	
	public static AccountStatus getUnregisteredStatus(){
	    AccountStatus res = new AccountStatus();
	    res.setCategory(StatusCategory.Unregistered);
	    return res;
	}
	
	public static AccountStatus getRegistrationCompleteStatus(){
		AccountStatus res = new AccountStatus();
		res.setCategory(StatusCategory.Activated_Full);
		return res;
	}
	
	public StatusCategory getCategory() {
		return category;
	}
	public void setCategory(StatusCategory category) {
		this.category = category;
	}

	/**
	 * Set only when setWholeEmail finds an '@' in the address; nothing in this class sets it back
	 * to false.
	 */
	private boolean containsNewEmail = false;
	private int remainingTokens;
	private String wholeEmail;
	private String emailUserName;
	private String emailServerName;

	
	public boolean containsNewEmail(){
		return containsNewEmail;
	}
	
	public int getRemainingTokens() {
		return remainingTokens;
	}


	/**
	 * Counts below 1, such as 0 or -2, force Activated_Empty; larger counts leave the category as
	 * it was.
	 */
	public void setRemainingTokens(int remainingTokens) {
		this.remainingTokens = remainingTokens;
		if(remainingTokens<1){
			setCategory(StatusCategory.Activated_Empty);
		}
	}


	public String getWholeEmail() {
	    if(wholeEmail == null){
	        return " @mail.example";
	    }
	    else return wholeEmail;
	}


	
	public void setWholeEmail(String wholeEmail) {
		this.wholeEmail = wholeEmail;
		
		// The greedy first group splits at the last '@', so "a@b@c" gives user "a@b" and server
		// "c". Without an '@' the stored address changes but both parts and the flag keep their
		// old values.
		Pattern p = Pattern.compile("(.*)@(.*)");
		Matcher m = p.matcher(wholeEmail);
		if(m.find()){
			emailUserName = m.group(1);
			emailServerName = m.group(2);
			containsNewEmail = true;
		}
	}

	public AccountStatus(String[] fromIntent){
		int i = 0;
		setRemainingTokens(Integer.parseInt(fromIntent[i++]));
		setWholeEmail(fromIntent[i++]);
		// Category is applied last so the stored value wins over the Activated_Empty that
		// setRemainingTokens sets for a count of 0.
		setCategory(StatusCategory.valueOf(fromIntent[i++]));
	}
	
	
	@Override
	public void setError(String error){
		super.setError(error);
		// The base call has already turned the text into an Error code; for example "No user
		// found" becomes USER_NOT_FOUND and then Unregistered here.
		switch(getError()){
			case NO_MORE_CREDIT: setCategory(StatusCategory.Activated_Empty); break;
			case PROTOCOL_ERROR: setCategory(StatusCategory.Unknown); break;
			case REGISTRATION_INCOMPLETE: setCategory(StatusCategory.Registered_Unactivated); break;
			case UNKNOWN_ERROR: setCategory(StatusCategory.Unknown); break;
			case USER_NOT_FOUND: setCategory(StatusCategory.Unregistered); break;
		}
	}

	public String getEmailUserName() {
		return emailUserName;
	}


	public String getEmailServerName() {
		return emailServerName;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void parse(InputStream jsonFromServer){


		InputStreamReader reader = new InputStreamReader(jsonFromServer);
		JsonReader jsonreader = new JsonReader(reader);
		try {
			int numres = 10;
			String email = " @ ";

			// Expects an array holding a single object; any other shape makes the reader throw,
			// and the exception message becomes the error.
			jsonreader.beginArray();

			jsonreader.beginObject();
			while (jsonreader.hasNext()) {
				String name = jsonreader.nextName();
				if (name.equals("COUNT")) {
					numres = jsonreader.nextInt();
				} else if (name.equals("EMAIL")) {
					email = jsonreader.nextString();
				} else if (name.equals("ERROR")) {
					String errorStr = jsonreader.nextString();
					setError(errorStr);
					// An ERROR key ends parsing at once and leaves the category to setError; the
					// finally block still closes the reader.
					return;
				} else {
					jsonreader.skipValue();
				}
			}
			jsonreader.endObject();

			jsonreader.endArray();
			setWholeEmail(email);
			// COUNT 3 gives Activated_Full with 3 tokens; COUNT 0 gives Activated_Empty, which
			// setRemainingTokens below sets again.
			if(numres>0){
				setCategory(StatusCategory.Activated_Full);
			}
			else{
				setCategory(StatusCategory.Activated_Empty);
			}

			setRemainingTokens(numres);
		} catch (Exception e) {
			setError(e.getMessage());
		} finally {
			try {
				jsonreader.close();
			} catch (Exception e) {
			}
		}


	}


	public String[] toStringArray() {
		String[] res = {
				""+remainingTokens,wholeEmail,category.toString()
		};
		return res;
	}
	public static void setToIntent(Intent intent,AccountStatus accountStatus){
		intent.putExtra(AccountStatus.TAG_ACCOUNT, accountStatus.toStringArray());
	}
	public static Intent toIntent(AccountStatus accountStatus){
		Intent res = new Intent();
		if(accountStatus != null){
			AccountStatus.setToIntent(res,accountStatus);
		}
		return res;
	}
	/**
	 * The Intent must carry the TAG_ACCOUNT extra; toIntent(null) builds one without it.
	 */
	public static AccountStatus fromIntent(Intent res){
		return new AccountStatus(res.getStringArrayExtra(AccountStatus.TAG_ACCOUNT));
	}

}
