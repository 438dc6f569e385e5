/*
 * Posts a message as a Twitter status update or follows a screen name, and authorizes first when
 * no access token is stored. share and Follow store the text and the mode in shared fields, build
 * a TwitterApp with the login listener, then either start authorization or call DoTwitterFunction
 * directly. After a successful login the listener calls DoTwitterFunction itself.
 * DoTwitterFunction picks postToTwitter or followOnTwitter; each runs its network call on a new
 * thread and reports 0 or 1 to mHandler. The handler turns that code into a user event for
 * JNIActivity and dismisses any progress dialog.
 */
package com.welronia.nativemodule.gl2.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welronia.nativemodule.gl2.JNIActivity;

import twitter4j.Relationship;
import twitter4j.User;

public class TwitterShare extends Share {
	private TwitterApp mTwitter;

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Set by the constructor to the most recently built instance; DoTwitterFunction reads its
	 * mMessage and calls its methods, so an instance must exist first.
	 */
	public static TwitterShare twitterShare;
	/**
	 * True after share and false after Follow; DoTwitterFunction, mHandler and onError all read it
	 * to choose the action and the event code.
	 */
	public static boolean twitterFunctionIsPost;
	private String mMessage;
	private String username = "";
	/**
	 * Created only when DoTwitterFunction gets true, which happens when a token already exists;
	 * mHandler or onError dismisses it and clears it on the UI thread.
	 */
	public static ProgressDialog pd;

	public TwitterShare(Context context) {
		super(context);
		twitterShare = this;
	}

	/**
	 * onComplete passes false, so no dialog is shown after the login flow.
	 */
	public static void DoTwitterFunction(boolean showProgress) {
		if (showProgress) {
			JNIActivity.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					pd = ProgressDialog.show(JNIActivity.mActivity, "",
							"Connecting. Please wait...", true);
				}
			});
		}
		if (twitterFunctionIsPost) {
			twitterShare.postToTwitter(twitterShare.mMessage);
		} else {
			twitterShare.followOnTwitter(twitterShare.mMessage);
		}
	}

	public void share(final String message, final String title) {
		mMessage = message;
		// Each call builds a new TwitterApp, so mTwitter is replaced every time and the worker
		// threads use whichever instance is current.
		mTwitter = new TwitterApp(mContext, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		twitterFunctionIsPost = true;
		if (!mTwitter.hasAccessToken()) {
			mTwitter.authorize();
		} else {
			DoTwitterFunction(true);
		}
	}

	public void Follow(String screenName) {
		mMessage = screenName;
		mTwitter = new TwitterApp(mContext, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		twitterFunctionIsPost = false;
		if (!mTwitter.hasAccessToken()) {
			mTwitter.authorize();
		} else {
			DoTwitterFunction(true);
		}
	}

	/**
	 * A what of 0 means success and any other value means failure, so post success sends event 1,
	 * post failure 2, follow success 3 and follow failure 4.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TwitterShare.twitterFunctionIsPost) {
				String text = msg.what == 0 ? "Posted to Twitter"
						: "Post to Twitter failed";
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				if (msg.what == 0) {
					JNIActivity.SendUserEvent(1);
				} else {
					JNIActivity.SendUserEvent(2);
				}
			} else {
				if (msg.what == 0) {
					JNIActivity.SendUserEvent(3);
				} else {
					JNIActivity.SendUserEvent(4);
				}
			}
			// The dialog was created through runOnUiThread, so it is dismissed the same way.
			JNIActivity.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}
				}
			});

		}
	};

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		public void onComplete(String value) {
			username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;
			DoTwitterFunction(false);
		}

		// A failed authorization sends the same failure event as a failed action, but shows no
		// toast.
		public void onError(String value) {
			if (twitterFunctionIsPost) {
				JNIActivity.SendUserEvent(2);
			} else {
				JNIActivity.SendUserEvent(4);
			}
			JNIActivity.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}
				}
			});
		}
	};

	public void postToTwitter(final String review) {
		final Thread t = new Thread() {
			public void run() {
				int what = 0;
				try {
					mTwitter.updateStatus(review);
				} catch (Exception e) {
					what = 1;
				}
				// The message is sent on both success and failure, so the dialog is always
				// dismissed.
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		};
		t.start();
	}

	/**
	 * The result is failure (1) when the relationship lookup returns null, when this account
	 * already follows the target, when createFriendship returns null, or when any exception is
	 * thrown.
	 */
	public void followOnTwitter(final String screenName) {
		final Thread t = new Thread() {
			public void run() {
				int what = 0;
				try {
					// The account's own screen name is needed so showFriendship can test whether
					// it already follows the target.
					String myScreenName = mTwitter.mTwitter.getScreenName();
					Relationship rel = mTwitter.mTwitter.showFriendship(
							myScreenName, screenName);
					if (rel == null) {
						// Something went wrong, like ID not found
						what = 1;
					} else {
						boolean alreadyFriend = rel.isSourceFollowingTarget();

						if (alreadyFriend) {
							// Already friends with this person
							what = 1;
						} else {
							// Follow
							User u = mTwitter.mTwitter.createFriendship(
									screenName, true);
							if (u == null)
							{
								what = 1;
							}
						}
					}
				} catch (Exception e) {
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		};
		t.start();
	}
}
