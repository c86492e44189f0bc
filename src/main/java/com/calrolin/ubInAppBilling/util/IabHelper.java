/*
 * Wraps Google Play's in-app billing service, version 3. It binds the service in startSetup, then
 * queries owned items, buys an item and consumes a purchase, all through the shared mService.
 * Inventory and consume calls run on new threads and post their results to the main looper through
 * mUiHandler. A purchase starts with launchPurchaseFlow, which saves its request code and
 * listener. The caller must later pass the activity result to handleActivityResult, which reads
 * and verifies the purchase and calls that listener once. Every reported purchase is checked by
 * verifyPurchase before the caller sees it as a success.
 */
package com.calrolin.ubInAppBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service, version 3, for UBBillingActivity. Every purchase
 * that the service reports must carry a SHA1withRSA signature of its JSON made with the key of
 * base64PublicKey. Listeners are called on the UI thread.
 */
public class IabHelper 
{
	/**
	 * Any response other than 0 counts as a failure in IabResult.isSuccess.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	
	// The helper's own failures, kept apart from the service's response codes.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	
	/**
	 * Passed as the first argument of every service call, and also used to check support in setup.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	
	public interface OnIabSetupFinishedListener 
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener 
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public interface OnIabPurchaseFinishedListener 
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeFinishedListener 
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	/**
	 * Holds the application context, so the helper does not keep a reference to the activity that
	 * created it.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	
	/**
	 * Volatile because the connection callbacks set it on the main thread, while the worker
	 * threads of queryInventoryAsync and consumeAsync read it.
	 */
	volatile IInAppBillingService mService;
	ServiceConnection mServiceConn;
	Handler mUiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Set by launchPurchaseFlow and read by handleActivityResult. Only one flow can be pending: a
	 * second launch overwrites both fields.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	
	public IabHelper(Context ctx, String base64PublicKey) 
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) 
	{
		mDebugLog = enable;
	}
	
	/**
	 * Binds the billing service and checks that it sells in-app items. Setup fails when no
	 * service connects.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) 
	{
		mServiceConn = new ServiceConnection() 
		{
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface yields null for a null binder, which is reported the same way as a
				// failed bind.
				if (mService == null) 
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
					return;
				}
				
				try 
				{
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// The service's own code is kept as the result code, so a caller can tell
					// which non-zero answer came back.
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 not supported."));
				} 
				catch (Exception e) 
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error checking for billing v3 support: " + e));
				}
			}
			
			public void onServiceDisconnected(ComponentName name) 
			{
				// After a disconnect, later calls throw NullPointerException inside their try
				// blocks. The query then reports IABHELPER_REMOTE_EXCEPTION and the launch reports
				// IABHELPER_SEND_INTENT_FAILED.
				mService = null;
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Android 5 and later reject implicit service intents, so the Play Store package is named.
		// When the bind succeeds, the listener is called later from onServiceConnected, not from
		// this method.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) 
		{
			// Cleared so that dispose does not unbind a connection that was never made.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}
	
	/**
	 * Lists the owned in-app items off the UI thread. A purchase with a bad signature fails the
	 * whole query.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) 
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				final Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try 
				{
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned);
					// The two lists are parallel: entry i of the signatures list belongs to entry
					// i of the purchase data list. If a list is missing, a NullPointerException
					// falls into the catch below.
					ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					if (response != BILLING_RESPONSE_RESULT_OK) 
					{
						result = new IabResult(response, "Error refreshing inventory.");
					}
					else 
					{
						for (int i = 0; i < purchases.size(); i++) 
						{
							Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
							if (!verifyPurchase(purchase)) 
							{
								result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
								// Purchases verified before the bad one stay in inv, but the
								// result is a failure.
								break;
							}
							inv.addPurchase(purchase);
						}
					}
				} 
				catch (Exception e) 
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				
				// The anonymous Runnable needs a final variable, and result is reassigned above.
				final IabResult finalResult = result;
				mUiHandler.post(new Runnable() 
				{
					public void run() 
					{
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Starts the store's buy screen for result. Its answer comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) 
	{
		try 
		{
			// extraData is sent as the purchase's developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) 
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Stored before the buy screen opens, so handleActivityResult can match its answer.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} 
		catch (Exception e) 
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}
	
	/**
	 * Reads the buy screen's answer. Returns false when the result is not for the purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A null listener means no flow is pending or its answer was already handled, so a
		// repeated result returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) 
			return false;
		
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so the listener fires at most once per flow.
		mPurchaseListener = null;
		
		if (resultCode == Activity.RESULT_CANCELED) 
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) 
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
			return true;
		}
		
		// Missing extras give a null bundle, which getResponseCode reads as success. The purchase
		// fields are then what decide the outcome.
		int response = getResponseCode(data.getExtras());
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) 
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		
		try 
		{
			// A purchase whose JSON does not parse lands in the catch and is reported as
			// IABHELPER_BAD_RESPONSE with no purchase.
			Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (!verifyPurchase(purchase)) 
			{
				// The unverified purchase is still handed to the listener along with the failure.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} 
		catch (Exception e) 
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data: " + e), null);
		}
		return true;
	}
	
	/**
	 * Releases the item off the UI thread, so it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) 
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				IabResult result;
				try 
				{
					// The service identifies the purchase by its token. After a successful
					// consume, a later getPurchases no longer lists it.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} 
				catch (Exception e) 
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
				}
				
				final IabResult finalResult = result;
				mUiHandler.post(new Runnable() 
				{
					public void run() 
					{
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}
	
	public void dispose() 
	{
		// Unbinds only when startSetup actually bound.
		if (mServiceConn != null) 
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
	
	/**
	 * The service sends RESPONSE_CODE as an Integer or a Long; no code at all means success.
	 */
	static int getResponseCode(Bundle b) 
	{
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) 
			return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Number) 
			return ((Number) o).intValue();
		// For example, a Long 7L gives 7, but a String value gives -1002.
		return IABHELPER_BAD_RESPONSE;
	}
	
	boolean verifyPurchase(Purchase purchase) 
	{
		try 
		{
			// The key is decoded again on each call. A malformed key, a null signature or bad
			// Base64 all throw here, and the method returns false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchase.getOriginalJson().getBytes("UTF-8"));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} 
		catch (Exception e) 
		{
			logDebug("Signature check failed: " + e);
			return false;
		}
	}
	
	void logDebug(String msg) 
	{
		if (mDebugLog) 
			Log.d(mDebugTag, msg);
	}
}
