package com.calrolin.ubInAppBilling.util;

/**
 * The outcome of a billing operation: the billing service's response code, or one of IabHelper's
 * own negative codes, with a message. Only response 0 is a success.
 */
public class IabResult 
{
	int mResponse;
	String mMessage;
	
	public IabResult(int response, String message) 
	{
		mResponse = response;
		mMessage = message;
	}
	
	public boolean isSuccess() 
	{
		// Every other code fails, including IabHelper's negative ones.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure() 
	{
		return !isSuccess();
	}
	
	public String toString() 
	{
		// For example: "IabResult: User canceled. (response -1005)".
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
