// Stand-in for Google Play billing (not rebuilt here): a product that the store offers.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
	String mTitle;
	String mPrice;

	SkuDetails(String title, String price) {
		mTitle = title;
		mPrice = price;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}
