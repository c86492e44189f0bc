/*
 * Runs one consumable in-app purchase for a SKU passed in a "bundle" extra, then reports it to a
 * server. onCreate reads the SKU, payload, callback URL and public key and starts IabHelper setup;
 * when setup succeeds, QueryPay checks the inventory and either consumes a purchase already owned
 * or launches the purchase flow. A finished purchase is consumed, and after consumption its signed
 * data, signature and payload are posted to the callback URL, then the activity finishes. Errors
 * show an alert that finishes the activity when dismissed. All listeners share mHelper, which
 * onDestroy disposes and sets to null.
 */
package com.calrolin.ubInAppBilling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.calrolin.ubInAppBilling.util.IabHelper;
import com.calrolin.ubInAppBilling.util.IabResult;
import com.calrolin.ubInAppBilling.util.Inventory;
import com.calrolin.ubInAppBilling.util.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UBBillingActivity extends Activity 
{
	/**
	 * Request code for launchPurchaseFlow; onActivityResult passes each result to mHelper first.
	 */
	static final int RC_REQUEST = 10001; // 请求标识

	
	/**
	 * Created in onCreate, disposed and nulled in onDestroy; callbacks that find it null finish
	 * instead of using it.
	 */
	IabHelper mHelper;
	
	/**
	 * rechargeId is the SKU bought and consumed; callBackInfo travels as the developer payload.
	 */
	String rechargeId;
	String callBackInfo;
	
	/**
	 * Server address that HttpRequest posts the purchase data to.
	 */
	String callBackUrl = null;
	
	String Tag = "UBBilling";
	

	
	@Override
	public void onCreate(Bundle savedInstance) 
	{
		super.onCreate(savedInstance);
		
		Intent   intent   =   getIntent();  
		// The launching intent must carry a "bundle" extra with these keys; getBundleExtra returns
		// null without it.
		Bundle   extras   =   intent.getBundleExtra     ("bundle");

		rechargeId = extras.getString("rechargeId");
		callBackInfo = extras.getString("callBackInfo");
		callBackUrl = extras.getString("callBackUrl");
		 
		String base64PublicKey = extras.getString("base64PublicKey");
		 
		mHelper = new IabHelper(UBBillingActivity.this, base64PublicKey); 
		mHelper.enableDebugLogging(true); 
		
		
		Log.e(Tag, rechargeId);
	    
		   
	    // Setup is asynchronous; the listener below runs once it ends, and only a successful setup
	    // goes on to QueryPay.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
		    public void onIabSetupFinished(IabResult result) 
		    {
	            Log.d(Tag, "Setup finished.");

	            if (!result.isSuccess()) 
	            {
	                complain("Problem setting up in-app billing: " + result);
	                return;
	            }

	            
	            
	            // Null here means onDestroy ran while setup was still in progress.
	            if (mHelper == null) 
		    	{
	            	finish();
	            	return;
		    	}
	            
	            
	            QueryPay(rechargeId, callBackInfo);

	            Log.d(Tag, "Setup successful. Querying inventory.");
	         
	         
	        }
	    });	
	    
		
	}
	
	
	

	private void QueryPay(final String sku,final String developerPayload) 
	{
		 runOnUiThread(new Runnable() 
		 {
		        public void run() 
		        {
		    		try
		    		{
			           
		    			// The inventory result decides the next step: a failure finishes, an owned
		    			// SKU is consumed, anything else starts a purchase.
		    			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
		    		 	{
			    		    public void onQueryInventoryFinished(IabResult result,Inventory inventory)
			    		    {
			    		        if (result.isFailure()) 
			    		        {
			    		        	Log.e(Tag, "failure:"+result.toString());
			    		        	// handle error
			    		        	UBBillingActivity.this.finish();
			    		        	
			    		        	return;
			    		        }
			    		        else if (inventory.hasPurchase(sku))
			    		        {
			    		        	// An owned, unconsumed copy of the SKU can't be bought again,
			    		        	// so it is consumed and reported like a new purchase; no new
			    		        	// purchase flow starts in this case.
			    		        	Purchase ownedPurchase = inventory.getPurchase(sku);
			    		        	if (ownedPurchase != null) 
			    		            { 
			    		        		
			    		        		Log.d(Tag, "We have hehe. Consuming it.");
			    		        		
			    	    			    mHelper.consumeAsync(ownedPurchase,mConsumeFinishedListener);
			    	    			}  
			    		        	
			    		        }  
			    		        else
			    		        {
			    		        	// developerPayload comes back in the Purchase and is sent to the server.
			    		        	mHelper .launchPurchaseFlow(UBBillingActivity.this, sku, RC_REQUEST,mPurchaseFinishedListener,developerPayload);
			    		        }
			    		    
			    		    }
		    		 	});
		 	    	}
	    		 	catch (Exception e) 
	    		 	{
	    		 		Log.d(Tag, "mHelper.queryInventoryAsync "+ e);
	    		 	}
		    	}
			});
	}
	
	
	
	

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	    // Runs after the purchase screen returns through onActivityResult; a success is consumed
	    // at once so the same SKU can be bought again.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        Log.d(Tag, "Purchase finished: " + result + ", purchase: " + purchase);
	        
	        if (mHelper == null) 
	    	{
	        	finish();
        		return;
	    	}

	        // On failure the alert is the only way out, and dismissing it finishes the activity.
	        if (result.isFailure()) 
	        {
	            complain("Error purchasing: " + result);
	            return;
	        }
	        
	        Log.d(Tag, "Purchase successful.");
	        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        
	    }
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
	    // Only a successful consumption sends data to the server; a failed one shows the alert
	    // instead.
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	        Log.d(Tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        if (mHelper == null) 
	    	{
	        	finish();
        		return;
	    	}

	        if (result.isSuccess()) 
	        {
	            
	        	 JSONObject jsObj = new JSONObject();

	             try 
	             {
	                 // The JSON text and signature are URL-encoded here because HttpRequest joins
	                 // values into the form body as they are; the payload is put in unencoded.
	                 jsObj.put("signedData", URLEncoder.encode(purchase.getOriginalJson(),"utf-8"));
	                 jsObj.put("signature", URLEncoder.encode(purchase.getSignature(),"utf-8"));
	                 jsObj.put("developerPayload", purchase.getDeveloperPayload());
	                 
	                 // The activity stays open until the request ends; onPostExecute finishes it.
	                 HttpRequest(callBackUrl, jsObj.toString());
	             } 
	             catch (Exception ex) 
	             {
	            	 Log.e(Tag, ex.toString());
	            	 finish();
	             }

	        } 
	        else 
	        {
	            complain("Error while consuming: " + result);
	        }

	        Log.d(Tag, "End consumption flow.");
	    }
	};
	
	
	
	
	void complain(String message) 
	{
	     Log.d(Tag, "**** UBBilling Error: " + message);
	     alert("Error: " + message);
	}
	
	/**
	 * OK and a cancel of the dialog both finish the activity, so every error path ends it.
	 */
	@SuppressLint("NewApi") void alert(String message) 
	{
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() 
        {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
				
			}
		});
        
        
        bld.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				
				finish();
			}
		});
        
        
        Log.d(Tag, "Showing alert dialog: " + message);
        bld.create().show();
    }
	
		
	void HttpRequest(String callbackUrl,String data)
	{
		// doInBackground runs the POST off the UI thread and onPostExecute runs back on it with
		// the body, or null.
		new AsyncTask<String, Void, String>()
		{

			@Override
			protected String doInBackground(String... params) 
			{ 
				 try 
	             {
					 URL url = new URL(params[0]);
					
	                 JSONObject jo    =   new JSONObject(params[1]);
	                 Iterator<String> keys = jo.keys();
	                  
	                 // Builds a form body such as "signedData=a&signature=b&developerPayload=c",
	                 // in the order JSONObject's keys iterate; the substring below drops the
	                 // trailing "&".
	                 String data = "";
	                 
	                  
	                 while (keys.hasNext()) 
	                 {
	                 	String key = keys.next();
	                 	data += key + "=" + jo.getString(key)+"&";
	                   
	                 } 
	                  
	                 data = data.substring(0,data.length()-1);
	                  
	                 Log.e("Log","HttpRequest : "+data);
	                  
	                 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	                  
	                 // Connect and read each get 5 seconds; a timeout is an IOException, so the
	                 // method returns null.
	                 urlConnection.setConnectTimeout(5000);
	                 urlConnection.setReadTimeout(5000);
	                 urlConnection.setRequestMethod("POST");
	                 urlConnection.setDoOutput(true);
	                  
	                 OutputStream out = urlConnection.getOutputStream();
	                 // getBytes uses the platform default charset, which is UTF-8 on Android.
	                 out.write(data.getBytes());
	                 out.flush();
	                 out.close();
	                 // getOutputStream has already connected, so this call has no further effect.
	                 urlConnection.connect();   // 连接服务端
	                 int code = urlConnection.getResponseCode();
	                  
	                 // Only a 200 response body is read; any other code is logged and null is
	                 // returned.
	                 if( code == HttpURLConnection.HTTP_OK )
	                 {
	                 	InputStream inputStream = urlConnection.getInputStream();
	                 	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                 	StringBuffer buffer = new StringBuffer();
	                 	String readerline;
	                 	while ((readerline = reader.readLine()) != null) 
	                 	{
	                  
	                 		buffer.append(readerline);
	                  
	                 	}
	                  
	                 	// Lines are joined without their line breaks.
	                 	return buffer.toString();
	                 	 
	                 } 
	                 else 
	                 {
	                 	Log.e(Tag,"return code : "+code);
	                 }
	             } 
	             catch (IOException e) 
	             {
	                  e.printStackTrace();
	             } catch (JSONException e) 
	             {
						e.printStackTrace();
				}  
	             
	             return null;
			}
			
			
			@Override
			protected void onPostExecute(String result) 
			{
				// result is null on any failure; the activity finishes either way.
				Log.d(Tag, String.valueOf(result));
				
				UBBillingActivity.this.finish();
			}
			
		}.execute(callbackUrl,data);
	}
	
	

	/**
	 * Results that mHelper does not handle go to the default Activity handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // 用于检测内购返回的信息
	    
	    if (!mHelper.handleActivityResult(requestCode,resultCode, data)) 
	    {    
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * Empty body: Back does nothing, so the activity closes only through its own finish() calls.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();  
		
	    
		// Nulling after dispose makes any listener that fires later take its finish() branch.
		mHelper.dispose();
	    mHelper = null;
	}
	
	
}
