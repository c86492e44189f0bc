/*
 * Holds the owned purchases that IabHelper reports, looked up by sku.
 */
package com.calrolin.ubInAppBilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, by sku.
 */
public class Inventory 
{
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	
	public boolean hasPurchase(String sku) 
	{
		return mPurchaseMap.containsKey(sku);
	}
	
	public Purchase getPurchase(String sku) 
	{
		return mPurchaseMap.get(sku);
	}
	
	/**
	 * A second purchase with the same sku replaces the first.
	 */
	void addPurchase(Purchase p) 
	{
		mPurchaseMap.put(p.getSku(), p);
	}
}
