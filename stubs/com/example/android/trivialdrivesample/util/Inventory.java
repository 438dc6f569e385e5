// Stand-in for Google Play billing (not rebuilt here): the products asked for and those owned.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
	/**
	 * Public and ordered, unlike the sample.
	 */
	public Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
