// Stand-in for Google Play billing (not rebuilt here): the result of a billing call.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	int mResponse;
	String mMessage;

	/**
	 * Keeps the message as given, whereas the real class appends a description of the response.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
