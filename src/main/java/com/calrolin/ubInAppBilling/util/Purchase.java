package com.calrolin.ubInAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: its original JSON, the signature of that
 * JSON, and the fields read from it.
 */
public class Purchase 
{
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;
	String mDeveloperPayload;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException 
	{
		// Kept unchanged, because the signature was made over this exact string.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string for a missing field, so only malformed JSON throws here.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}
	
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
