/*
 * Holds the server's payment reply for an account: a wallet address, an amount, and the error
 * state inherited from GenericResponse. parse reads the first object of a JSON array from the
 * response stream and fills in either the address or the error.
 */
package com.valtatro.disposableemailapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

public class PaymentInfo extends GenericResponse
{
	private String address;
	private String amount;
	public PaymentInfo(String msg)
	{
		super(msg);
	}
	public PaymentInfo()
	{
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String generatePaymentURI(){
		return "";
	}
	/**
	 * Expects a stream like [{"ADDRESS":"..."}], and only the first object is read. An "ERROR"
	 * property sets the error and stops at once, leaving the address unset, while any other
	 * property is skipped. Malformed JSON or a stream failure also becomes the error, using the
	 * exception message.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void parse(InputStream is)
	{
        //use a JsonReader object to parse the stream. 
        InputStreamReader in = new InputStreamReader(is);
        JsonReader jsonreader = new JsonReader(in);
        
        try
        {
	        String address="";
	        jsonreader.beginArray(); //parse array of objects
	        jsonreader.beginObject();
	        
	        while(jsonreader.hasNext())
	        {
	        	String propertyName = jsonreader.nextName();
	        	if(propertyName.equals("ADDRESS"))
	        	{
	        		address = jsonreader.nextString();		     
	        	}	        	
	        	else if(propertyName.equals("ERROR"))
	        	{
	        		String err = jsonreader.nextString();
	        		setError(err);
	        		return;
	        	}	
	        	else
	        	{
	        		jsonreader.skipValue();
	        	}

	        }
	        
	        jsonreader.endObject();
	        
	        jsonreader.endArray(); //finish parsing array of objects	
	        
	        // The address is stored only after the object and array have closed cleanly, so a
	        // partial read never sets it. A reply without ADDRESS stores "".
	        setAddress(address);
        }catch(Exception ex)
        {
        	setError(ex.getMessage());
        }finally
        {
	        try
	        {
	        	// Runs on every path, including the early ERROR return, and also closes the
	        	// underlying stream.
	        	jsonreader.close();
	        }catch(Exception ex)
	        {
	        	//best effort, ignore any errors
	        }
        }
	}	
}
