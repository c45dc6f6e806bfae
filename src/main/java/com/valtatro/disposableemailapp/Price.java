/*
 * Models one price option, made of a price string and a quantity, and turns the server's JSON
 * price list into a list of them. Errors are carried as a one-element list whose single Price was
 * built from the message, so callers always get a non-null list.
 */
package com.valtatro.disposableemailapp;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Price extends GenericResponse
{
	private String price;
	private int quantity;
	public Price()
	{
	}
	public Price(String msg)
	{
		super(msg);
	}
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * Wraps err in a Price made with the message constructor and returns it as the only element.
	 */
	public static List<Price> generateError(String err)
	{
		List<Price> errorresult = new ArrayList<Price>();
		Price price = new Price(err);
		errorresult.add(price);
		return errorresult;		
	}
	
	
	/**
	 * Reads a JSON array of objects such as [{"PRICE":"0.01","QTY":10}], where each object adds
	 * one Price; that example yields one Price with price "0.01" and quantity 10. Missing fields
	 * default to "" and 0, unknown fields are skipped, and an empty array gives an empty list.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static List<Price> parse(InputStream is)
	{
        List<Price> result = new ArrayList<Price>();
        //use a JsonReader object to parse the stream. 
        InputStreamReader in = new InputStreamReader(is);
        JsonReader jsonreader = new JsonReader(in);
        
        try
        {
	        jsonreader.beginArray(); //parse array of objects
	        while(jsonreader.hasNext())
	        {
	            jsonreader.beginObject(); 	//parse single object 
		        Price price = new Price();	
		        String bitcoins="";
		        int quantity = 0;
		        while(jsonreader.hasNext())
		        {
		        	String propertyName = jsonreader.nextName();
		        	if(propertyName.equals("PRICE"))
		        	{
		        		bitcoins = jsonreader.nextString();		     
		        	}
		        	else if (propertyName.equals("QTY"))
		        	{
		        		// nextInt throws if QTY is not a whole number, and that sends the whole
		        		// parse to the error list.
		        		quantity = jsonreader.nextInt();
		        	}
		        	else if(propertyName.equals("ERROR"))
		        	{
		        		String err = jsonreader.nextString();
				        jsonreader.endObject(); //finish parsing single object	
				        jsonreader.endArray(); //finish parsing array of prices	
				        // The finally block still runs after this return and closes the reader
				        // again, inside its own catch.
				        jsonreader.close();
				        
		        		return generateError(err);

		        	}
		        	else
		        	{
		        		jsonreader.skipValue();
		        	}
		        	
		        }	        
		        jsonreader.endObject(); //finish parsing single object	            
		        price.setPrice(bitcoins);
		        price.setQuantity(quantity);
		        result.add(price);
	        }
	        jsonreader.endArray(); //finish parsing array of objects		
        }catch(Exception ex)
        {
			// Any parse or stream failure replaces the whole result with the exception message.
			return generateError(ex.getMessage());
        }finally
        {
	        try
	        {
	        	jsonreader.close();
	        }catch(Exception ex)
	        {
	        	//closing the stream is best effort.  We attempted, but can't do anything about it if it fails.  
	        }
        }

		return result;
	}	
}
