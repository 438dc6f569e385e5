// Stand-in for Google Play billing (not rebuilt here). The store's catalogue is filled by
// offer(); the account is unpaid and owns nothing unless a test's own call (setPaying, own) says
// otherwise. Calls answer at once, on the caller's thread.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
	static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	static boolean paying;

	int mRequestCode = -1;
	String mPurchasingSku;
	String mPayload;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static void offer(String sku, String title, String price) {
		catalogue.put(sku, new SkuDetails(title, price));
	}

	/** For a test's own call only. */
	public static void setPaying(boolean pays) {
		paying = pays;
	}

	/** For a test's own call only. */
	public static void own(String sku) {
		owned.put(sku, new Purchase(sku, ""));
	}

	public IabHelper(Activity act, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (String sku : moreSkus) {
			if (querySkuDetails && catalogue.containsKey(sku))
				inv.mSkuMap.put(sku, catalogue.get(sku));
			if (owned.containsKey(sku))
				inv.mPurchaseMap.put(sku, owned.get(sku));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		// The sample IabHelper asks the billing service for a buy intent and starts it with
		// startIntentSenderForResult; this stub starts a plain ACTION_PURCHASE activity carrying
		// the sku as an extra.
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode)
			return false;
		mRequestCode = -1;
		// The sample IabHelper reads the purchase data and signature from the result Intent and
		// verifies them; this stub ignores data and decides only by ownership and the paying flag.
		if (owned.containsKey(mPurchasingSku)) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
		} else if (resultCode == Activity.RESULT_OK && paying) {
			Purchase purchase = new Purchase(mPurchasingSku, mPayload);
			owned.put(mPurchasingSku, purchase);
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean wasOwned = owned.remove(purchase.mSku) != null;
		listener.onConsumeFinished(purchase, wasOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku)
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
	}
}
