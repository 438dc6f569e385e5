/*
 * Logs a user into Twitter by OAuth in a WebView dialog and keeps the access token and screen name
 * in the private "twitter" preferences, which the constructor reads back so that a stored login is
 * reused. authorize fetches a request token on a background thread and shows the login page. The
 * page then redirects to CALLBACK_URL with a verifier, and fetchAccessToken trades it for the
 * access token on another background thread. Results from those threads reach the listener through
 * mHandler, and setListener must be called before authorize.
 */
package com.welronia.nativemodule.gl2.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter login by OAuth 1.0a in a WebView dialog; the access token and screen name are kept in
 * SharedPreferences so that a later launch is already logged in.
 */
public class TwitterApp {
	public Twitter mTwitter;
	private Context mContext;
	private SharedPreferences mPrefs;
	private TwDialogListener mListener;
	private RequestToken mRequestToken;
	/**
	 * new Handler() binds to the constructing thread's Looper, so this object must be built on a
	 * thread that has one, such as the UI thread.
	 */
	private Handler mHandler = new Handler();

	static final String CALLBACK_URL = "twitterapp://connect";
	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";
	private static final String USER_NAME = "user_name";

	public interface TwDialogListener {
		public void onComplete(String value);
		public void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mContext = context;
		mPrefs = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		if (hasAccessToken())
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(TOKEN, null), mPrefs.getString(TOKEN_SECRET, null)));
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mPrefs.getString(TOKEN, null) != null;
	}

	public String getUsername() {
		return mPrefs.getString(USER_NAME, "");
	}

	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	public void authorize() {
		new Thread() {
			public void run() {
				try {
					// The network calls stay off the UI thread, where Android throws
					// NetworkOnMainThreadException; the token is kept in a field for
					// fetchAccessToken.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mHandler.post(new Runnable() {
						public void run() {
							showLoginDialog(mRequestToken.getAuthorizationURL());
						}
					});
				} catch (Exception e) {
					fail("Failed to get request token: " + e.getMessage());
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mContext);
		WebView webView = new WebView(mContext);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs, including the login page's own links, load in the WebView as usual.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null)
					fail("Authorization denied");
				else
					fetchAccessToken(verifier);
				// Returning true keeps the WebView from trying to load the custom scheme.
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				mListener.onError("Cancelled");
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(url);
	}

	private void fetchAccessToken(final String verifier) {
		new Thread() {
			public void run() {
				try {
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// commit finishes before onComplete is posted, so getUsername there returns
					// the new screen name.
					mPrefs.edit().putString(TOKEN, accessToken.getToken())
							.putString(TOKEN_SECRET, accessToken.getTokenSecret())
							.putString(USER_NAME, accessToken.getScreenName()).commit();
					mHandler.post(new Runnable() {
						public void run() {
							mListener.onComplete(getUsername());
						}
					});
				} catch (Exception e) {
					fail("Failed to get access token: " + e.getMessage());
				}
			}
		}.start();
	}

	private void fail(final String reason) {
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onError(reason);
			}
		});
	}
}
