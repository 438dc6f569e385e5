/*
 * Wraps the IabHelper in-app billing helper for the native game layer. It sets up the helper,
 * queries a fixed list of seven product ids, and reports prices, purchase outcomes and restores
 * back through static JNIActivity calls. DownloadInventoryIfNeeded is the entry point from
 * OnStart, OnResume and GetProductList, and purchases and restores are ignored until
 * mGotInventoryListener fills downloadedInventory. A purchase runs through _StartPurchase, then
 * the store result routed through onActivityResult, then mPurchaseFinishedListener, which consumes
 * the item so that mConsumeFinishedListener can report success. The inventoryDownloadInProcess and
 * isPurchaseOngoing flags are shared by these callbacks to hold off overlapping queries and
 * purchases.
 */
package com.welronia.nativemodule.gl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

public class GooglePlay implements IPurchaseInterface {	
	/**
	 * Passed to each new IabHelper and set only by the constructor.
	 */
	String base64EncodedPublicKey = "";
	Activity activity = null;
	String TAG = "GPLAYINAPP";
	IabHelper mHelper;
	static final int RC_REQUEST = 10001;
	/**
	 * Null until an inventory query succeeds. While it is null, StartPurchase and StartRestore
	 * return without doing anything.
	 */
	Inventory downloadedInventory = null;
	/**
	 * encodedSku is the lower-cased id sent to the store. originalSku is the caller's id as given,
	 * and every JNIActivity report uses it.
	 */
	String encodedSku;
	String originalSku;
	boolean inventoryDownloadInProcess = false;
	boolean isPurchaseOngoing;
	boolean isTransactionOngoing;
	boolean isRestoreHappening;
	/**
	 * Random token from the latest _StartPurchase. A returned purchase must carry exactly this
	 * value to pass verifyDeveloperPayload.
	 */
	private String developerPayload = "";
	
	/**
	 * Status codes passed to JNIActivity.PurchaseFinished. The purchase listener also passes a
	 * literal 3 for one error response.
	 */
	private static final int PURCHASE_PURCHASED = 0;
	private static final int PURCHASE_CANCELLED = 1;
	private static final int PURCHASE_REFUNDED = 2;
	
	public GooglePlay(Activity _act, String key) 
	{
		base64EncodedPublicKey = key;
		activity = _act;
	}
	
	void complain(String message) 
	{
		alert("Error: " + message);
	}	
	void alert(String message) 
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	public void OnStart()
	{
		Log.d(TAG, "Creating IAB helper.");
		// Clears the flag before checking, so a query left marked as running cannot make
		// DownloadInventoryIfNeeded spin or return early.
		inventoryDownloadInProcess = false;
		Log.d(TAG, "Starting setup.");
		DownloadInventoryIfNeeded();
	}


	


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory _inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				// The flag must be cleared on every exit, or later DownloadInventoryIfNeeded calls
				// stay in their wait loop.
				inventoryDownloadInProcess = false;
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				inventoryDownloadInProcess = false;
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			downloadedInventory = _inventory;

			int counter = 0;
			// Four slots per product, filled by _AddProduct. For example, seven entries in mSkuMap
			// give 28 slots.
			Object[] productList = new Object[downloadedInventory.mSkuMap.size() * 4];

			for (String sku : downloadedInventory.mSkuMap.keySet()) 
			{
				SkuDetails details = downloadedInventory.getSkuDetails(sku);
				// Ids go to the native side in upper case, and StartPurchase lower-cases them back
				// to match the store ids.
				counter = _AddProduct(productList, counter, sku.toUpperCase(), details.getTitle(), details.getPrice());
			}

			JNIActivity.ProductListReceived(productList);
			inventoryDownloadInProcess = false;
			setWaitScreen(false);

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				// Reported under originalSku, the caller's spelling, not the lower-cased store id.
				JNIActivity.PurchaseFinished(originalSku, PURCHASE_PURCHASED); 
			} else {
				JNIActivity.PurchaseFinished(originalSku, PURCHASE_CANCELLED);
				complain("Error while consuming: " + result);
			}

			setWaitScreen(false);
			// Clearing this lets the next StartPurchase or StartRestore through its guard.
			isPurchaseOngoing = false;                        
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) 
			{
				JNIActivity.PurchaseFinished(originalSku, PURCHASE_CANCELLED); 
				isPurchaseOngoing = false;
				return;
			}
			if (result.isFailure()) 
			{
				//already purchased item, let's consume it
				if(result.getResponse() == 7)
				{
					// Consumes the already-owned copy from the cached inventory so the flow still
					// ends in mConsumeFinishedListener. If the cache has no purchased copy (state
					// 0), control reaches the shared cleanup without any PurchaseFinished call.
					if(downloadedInventory != null && 
							downloadedInventory.hasPurchase(encodedSku) && 
							downloadedInventory.getPurchase(encodedSku).getPurchaseState() == 0)
					{
						Purchase prev_purchase = downloadedInventory.getPurchase(encodedSku);
						Log.d(TAG, "already purchased item, lets consume it");

						mHelper.consumeAsync(prev_purchase, mConsumeFinishedListener);
						return;
					}
				}
				else if(result.getResponse() == -1005)
				{
					// Reported with status 3, a value outside the PURCHASE_* constants.
					JNIActivity.PurchaseFinished(originalSku, 3);
				}
				else
				{
					JNIActivity.PurchaseFinished(originalSku, PURCHASE_CANCELLED);
					complain("Error purchasing: " + result);
				}
				isPurchaseOngoing = false;
				setWaitScreen(false);
				return;
			}
			// On a payload mismatch, only the flags are reset and an alert is shown. No
			// PurchaseFinished call is made.
			if (!verifyDeveloperPayload(purchase)) {
				isPurchaseOngoing = false;
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			Log.d(TAG, "consumable moka");
			// Every successful purchase is consumed, so each product can be bought again.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * Returns true when inventory is already cached. Otherwise it starts helper setup and an
	 * inventory query and returns false at once, and the result arrives later in
	 * mGotInventoryListener.
	 */
	boolean  DownloadInventoryIfNeeded()
	{
	    //check if a new downloadedinventory query is already in progress
	    boolean wasInProgress = false;
	    if(downloadedInventory == null)
	    {
            // Waits in 10 ms steps while another query is marked running. Only the setup and
            // inventory callbacks clear the flag, so the calling thread stays blocked until one of
            // them runs.
            while(inventoryDownloadInProcess)
            {
                wasInProgress = true;
                try
                {
                    Thread.sleep(10,0);
                }
                catch(Exception e)
                {
                    Log.d(TAG, "waiting for product list ex: " + e.getMessage());
                }
            }
            if(mHelper == null)
            {
                isPurchaseOngoing = false;
                mHelper = new IabHelper(activity, base64EncodedPublicKey);
                mHelper.enableDebugLogging(true);    			
            }
            else if(downloadedInventory != null)
            {
                return true;
            }
            else
            {
                // A query that just ended without inventory makes this call return instead of
                // starting another one right away.
                if(downloadedInventory == null && wasInProgress)
                {
                    return false;
                }
                isPurchaseOngoing = false;
                // Replaces the existing helper with a fresh one before retrying setup.
                mHelper = new IabHelper(activity, base64EncodedPublicKey);
                mHelper.enableDebugLogging(true); // TODO: COMMENT OUT DEBUG PRINT FOR FINAL !
            }
            // Set before startSetup so that later callers wait instead of starting a second setup.
            inventoryDownloadInProcess = true;

	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
    	            Log.d(TAG, "Setup finished.");
    	
    	            if (!result.isSuccess()) 
    	            {
    	                complain("Problem setting up in-app billing: " + result);
    	                inventoryDownloadInProcess = false;
    	                return;
    	            }
    	        
    	            if (mHelper == null) 
    	            {
    	                inventoryDownloadInProcess = false;
    	                return;
    	            }
    	        
    	            Log.d(TAG, "Setup successful. Querying inventory.");
    	            
    	            // Fixed lower-case store ids, which StartPurchase matches by lower-casing
    	            // caller ids.
    	            Vector<String> skus = new Vector<String>();
    	            skus.add("cryst_pack1");
    	            skus.add("cryst_pack2");
    	            skus.add("cryst_pack3");
    	            skus.add("cryst_pack4");
    	            skus.add("cryst_pack5");
    	            skus.add("special1");
    	            skus.add("special2");

                    mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
                }
            });
    	    	
	        return false;
	    }
		return true;
	}

	boolean  verifyDeveloperPayload(Purchase purchase)
	{
		// Compares against the stored payload, so a null payload on the purchase gives false.
		if(developerPayload.equals(purchase.getDeveloperPayload()))
		 return true;
		else
		 return false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass on the activity result to the helper for handling
		if (mHelper != null)
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		// False tells the caller that this billing code did not handle the result.
		return false;
	}

	public void OnResume() {
		DownloadInventoryIfNeeded();
	}

	/**
	 * Writes one product into four consecutive slots and returns the next free index. For example,
	 * idx 4 fills slots 4 to 7 and returns 8. The third slot is always an empty string.
	 */
	private int _AddProduct(Object[] productList, int idx, String id, String title, String price)
	{
		productList[idx] = id.toUpperCase();
		productList[idx + 1] = title;
		productList[idx + 2] = "";
		productList[idx + 3] = price;    			
		return idx + 4;
	}

	public void GetProductList() {
		DownloadInventoryIfNeeded();
	}

	void _StartPurchase(String sku)
	{
		sku = sku.toLowerCase();

		isPurchaseOngoing = true;
		setWaitScreen(true);
				
		Log.d(TAG, "Launching purchase flow .");

		SecureRandom random = new SecureRandom();
		// 130 random bits printed in base 32 give a token of at most 26 characters.
		String _developerPayload = new BigInteger(130, random).toString(32);
		developerPayload = _developerPayload;
		encodedSku = sku;
		// Relies on mHelper from DownloadInventoryIfNeeded. StartPurchase and StartRestore reach
		// this call only after inventory, and so the helper, exists.
		mHelper.launchPurchaseFlow(activity, encodedSku, RC_REQUEST, mPurchaseFinishedListener, _developerPayload);                 
	}

	public void StartPurchase(String sku) 
	{
		// Returns with no callback until inventory is cached and no purchase is running.
		if((downloadedInventory == null) || (isTransactionOngoing == true) || (isPurchaseOngoing == true))
			return;
		isRestoreHappening = false;
		Log.d(TAG, "StartPurchase " + sku);

		if (downloadedInventory != null)
		{
			originalSku = sku;
			sku = sku.toLowerCase();

			Log.d(TAG, "Checking previously fetched purchases");

			// An owned copy still in purchased state (0) is consumed instead of bought again, and
			// the consume listener reports it as purchased.
			if (downloadedInventory.hasPurchase(sku) && downloadedInventory.getPurchase(sku).getPurchaseState() == 0) 
			{
				Purchase inappPurchase = downloadedInventory.getPurchase(sku);
				if (inappPurchase != null) 
				{
					Log.d(TAG, "A consumable product that is already bought, starting to consume...");
					mHelper.consumeAsync(inappPurchase, mConsumeFinishedListener);
					return;
				}	
				else
				{
					_StartPurchase(sku);
				}
			} 
			else
			{
				Log.d(TAG, "No purchase available for the given sku / account");                        
				_StartPurchase(sku);
			}
		}
		else
		{
			_StartPurchase(sku);
		}
	}

	public void StartRestore(String sku) 
	{
		if((downloadedInventory == null) || (isTransactionOngoing == true) || (isPurchaseOngoing == true))
			return;
		Log.d(TAG, "StartRestore " + sku);

		isRestoreHappening = true;

		if (downloadedInventory != null)
		{
			originalSku = sku;
			sku = sku.toLowerCase();

			Log.d(TAG, "Checking previously fetched purchases");
				
			if (downloadedInventory.hasPurchase(sku) && downloadedInventory.getPurchase(sku).getPurchaseState() == 0) 
			{
				Log.d(TAG, "Purchase already fetched, and available, so restoring");
				// Status 4 means the cached inventory already holds a purchased copy. Otherwise
				// the restore falls back to a full purchase flow.
				JNIActivity.RestoreFinished(originalSku, 4);
			} 
			else
			{
				Log.d(TAG, "No purchase available for the given sku / account");                        
				_StartPurchase(sku);
			}
		}
		else
		{
			_StartPurchase(sku);
		}		
	}

	void setWaitScreen(boolean set)
	{
		// Only logs and changes no UI.
		Log.d(TAG, "setWaitScreen " + set);	
	}
}
