// Stand-in for Google Play billing (not rebuilt here): a product that the account owns.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	String mSku;
	String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	/** 0: purchased; an owned purchase stays so until it is consumed. */
	public int getPurchaseState() {
		// Fixed; the sample parses it.
		return 0;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
