/*
 * Keys under which the app's default SharedPreferences store registration state; classes that
 * implement this interface use them unqualified.
 */
package com.valtatro.disposableemailapp;

public interface SharedSettingStrings
{
	String PREF_Remaining = "REMAINING";
	String PREF_UserID = "USERID";
	String PREF_RegistrationKey = "REGKEY";
	String PREF_Email = "EMAIL";
	String PREF_FirstTime = "FIRSTTIME";
	String PREF_RegistrationComplete = "REGISTRATIONCOMPLETE";		
}
