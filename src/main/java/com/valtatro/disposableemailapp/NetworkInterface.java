/*
 * Sends form-encoded POST requests to the alias-mail server's API endpoints and turns each reply
 * into an app object. Every public method builds a URL-encoded body, hands it to getURLStream, and
 * then either passes the response stream to a parser (AccountStatus, PaymentInfo or Price) or, for
 * registration, reads it as text. Failures never escape to the caller: each public method catches
 * any exception and returns an error-carrying object or string instead. The host and the scheme
 * come from two static fields that are read once, when the class loads.
 */
package com.valtatro.disposableemailapp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class NetworkInterface
{
	// -Daliasmail.server=host:port points every call at that server over plain HTTP, such as the
	// stand-in in stubs/; without it the calls go to aliasmail.example over HTTPS.
	private static String host = System.getProperty("aliasmail.server", "aliasmail.example");
	/**
	 * HTTPS is used only when no server override property is set, so any override always means
	 * plain HTTP.
	 */
	private static boolean useSSL = System.getProperty("aliasmail.server") == null;
	private InputStream getURLStream(String domain, String data) throws Exception
	{
		InputStream responseStream;
		try
		{
			HttpURLConnection connection;
			if(useSSL)
			{
				URL url = new URL("https://" + domain);
				connection = (HttpsURLConnection) url.openConnection(); 
			}else
			{
				URL url = new URL("http://" + domain);
				connection = (HttpURLConnection) url.openConnection();
			}
			// setFollowRedirects is static, so this turns on redirect following for every
			// HttpURLConnection in the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
	
	
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
			   "application/x-www-form-urlencoded"); 			
			connection.setRequestProperty("charset", "utf-8");			
			// The body is URL-encoded ASCII, so the number of chars that writeBytes sends equals
			// this byte count. For example, "email=a%40b.c&id=k" gives Content-Length 18, and the
			// empty price body gives 0.
			connection.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");   
			
			connection.setUseCaches(false);			

			// Send request
			   DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
			   wr.writeBytes(data);
				wr.flush();
			  	wr.close();
	  
			  	// Getting the input stream completes the request, and an HTTP error status
			  	// surfaces here as an exception.
			  	responseStream = connection.getInputStream();	
		}catch(Exception ex)
		{
			throw ex;
		}
		return responseStream;
	}	  
	
	/**
	 * Asks the count endpoint for the account's state. Any network or parse failure becomes an
	 * AccountStatus built from the exception message.
	 */
	public AccountStatus getAccountStatus(String emailaddress, String key)
	{
		InputStream is;
		AccountStatus status;
		try
		{
			String domain = host + "/index.cfm/api/count";
			String data = "email=" + URLEncoder.encode(emailaddress,"UTF-8");
			data += "&id=" + URLEncoder.encode(key,"UTF-8");
			is = getURLStream(domain,data);		 
			status = new AccountStatus();
			status.parse(is);		
		}catch(Exception ex)
		{
			status = new AccountStatus(ex.getMessage());			
		}		
		return status;		
	} 	

	/**
	 * Sends the same body as getAccountStatus, but to the "one" endpoint, and parses the reply the
	 * same way.
	 */
	public AccountStatus requestNewEmail(String emailaddress, String key)
	{
		InputStream is;
		AccountStatus status;
		try
		{
			String domain = host + "/index.cfm/api/one";
			String data = "email=" + URLEncoder.encode(emailaddress,"UTF-8");
			data += "&id=" + URLEncoder.encode(key,"UTF-8");
			is = getURLStream(domain,data);	
			status = new AccountStatus();
			status.parse(is);			
		}catch(Exception ex)
		{
			status = new AccountStatus(ex.getMessage());			
		}		
		return status;		
	}	
	
	public PaymentInfo requestBitCoinWalletAddress(String emailaddress, String key)
	{
		InputStream is;
		PaymentInfo info;
		try
		{
			String domain = host + "/index.cfm/api/payment";
			String data = "email=" + URLEncoder.encode(emailaddress,"UTF-8");
			data += "&id=" + URLEncoder.encode(key,"UTF-8");
			// Besides the account fields, the payment request sends a fixed label and message.
			data += "&label=" + URLEncoder.encode("aliasmail.example","UTF-8");
			data += "&message=" + URLEncoder.encode("Email+Aliases","UTF-8");
			
			is = getURLStream(domain,data);	
			info = new PaymentInfo();
			info.parse(is);			
		}catch(Exception ex)
		{
			info = new PaymentInfo(ex.getMessage());			
		}		
		return info;		
	}		

	/**
	 * Fetches the price list with an empty body. On failure the list holds a single error Price,
	 * so it is never empty because of an error and never null.
	 */
	public List<Price> requestPrices()
	{
		InputStream is;
		List<Price> prices;
		try
		{
			String domain = host + "/index.cfm/api/price";
			String data = "";
			is = getURLStream(domain,data);	 
			prices = Price.parse(is);			
		}catch(Exception ex)
		{
			prices = Price.generateError(ex.getMessage());			
		}		
		return prices;		
	}		
	/**
	 * Returns the raw reply text with each line ending in '\r', which SignupActivity searches for
	 * a registration key. On failure it returns a maintenance notice or the full stack trace text
	 * instead.
	 */
	public String registerNewUser(String emailaddress)
	{
		InputStream is;
		try
		{
			String domain = host + "/index.cfm/api/new";
			String data = "email=" + URLEncoder.encode(emailaddress,"UTF-8");
			is = getURLStream(domain,data);	
			String line;
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			StringBuffer response = new StringBuffer();
			while((line = rd.readLine()) != null) {
			  response.append(line);
			  response.append('\r');
			}
			rd.close();	
			return response.toString();			
		}catch(Exception ex)
		{
			// HttpURLConnection throws FileNotFoundException from getInputStream when the server
			// answers 404 or 410, and this case is reported as maintenance.
			if(ex instanceof FileNotFoundException)
			{
				return "Server currently undergoing maintenance.";
			}
			else
			{
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				return sw.toString();		
			}
		}
		
	}		
}
