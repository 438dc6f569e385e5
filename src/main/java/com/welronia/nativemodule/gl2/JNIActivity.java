/*
 * Bridges an Android activity and the native library "game". The hosting activity passes its
 * lifecycle, key, menu and result callbacks to the instance methods, which hand them on to native
 * code. The native code calls the static methods back for notifications, purchases, sound, Twitter
 * and asset files. onCreate must run first: it sets the static activity, config, purchase and
 * sound player that the other methods read, and it loads the library that the native methods need.
 * A second onCreate replaces all of them.
 */
package com.welronia.nativemodule.gl2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;

import com.welronia.nativemodule.gl2.social.TwitterShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Java side of the native module: the activity hands its lifecycle on to it, it hands that on to
 * the native game, and the native game calls its static methods for purchases, sound, Twitter and
 * notifications.
 */
public class JNIActivity {
	/**
	 * Static so that the static methods called from native code can reach the activity; it stays
	 * null until onCreate sets it.
	 */
	public static Activity mActivity;
	static AppConfig config;
	static IPurchaseInterface purchase;
	static SoundPlayer soundPlayer;

	public void onCreate(Activity activity, Bundle savedInstanceState, AppConfig _config) {
		mActivity = activity;
		config = _config;
		if (config.ISLANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ImageView splash = new ImageView(activity);
		splash.setImageResource(config.splashScreenResID);
		activity.setContentView(splash);
		// Null when in-app purchase is off; onStart, onResume and onActivityResult check for that.
		purchase = config.INAPPPURCHASE ? new GooglePlay(activity, config.GOOGLEPLAY_LICENSEKEY) : null;
		soundPlayer = new Cocos2dxSound(activity);
		new TwitterShare(activity);
		// The library must load before nativeOnCreate, or the native call throws
		// UnsatisfiedLinkError. purchase and soundPlayer are already set, so native code can use
		// them from its first call.
		System.loadLibrary("game");
		nativeOnCreate();
	}

	public void onStart() {
		if (purchase != null)
			purchase.OnStart();
		nativeOnStart();
	}

	public void onStop() {
		nativeOnStop();
	}

	public void onPause() {
		soundPlayer.pauseAllEffects();
		nativeOnPause();
	}

	public void onResume() {
		soundPlayer.resumeAllEffects();
		if (purchase != null)
			purchase.OnResume();
		nativeOnResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		nativeOnSaveInstanceState();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		nativeOnWindowFocusChanged(hasFocus);
	}

	public void onDestroy() {
		soundPlayer.end();
		nativeOnDestroy();
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		nativeOnKeyDown(keyCode);
	}

	public void onBackPressed() {
		nativeOnBackPressed();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return nativeOnOptionsItemSelected(item.getItemId());
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// False when purchases are off or the billing side did not take the result, telling the
		// caller it was not handled here.
		return purchase != null && purchase.onActivityResult(requestCode, resultCode, data);
	}

	// Called by the native module.

	public static void RegisterNotification(String notiID, long t, String message) {
		((NotifiableActivity) mActivity).RegisterNotification(notiID, t, message);
	}

	public static void CancelNotification(String notiID) {
		((NotifiableActivity) mActivity).CancelNotification(notiID);
	}

	public static void GetProductList() {
		// runOnUiThread runs the call at once when already on the UI thread and otherwise queues
		// it there, so the billing call always runs on the UI thread whatever thread native code
		// calls from.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				purchase.GetProductList();
			}
		});
	}

	public static void StartPurchase(final String productId) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				purchase.StartPurchase(productId);
			}
		});
	}

	public static void StartRestore(final String productId) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				purchase.StartRestore(productId);
			}
		});
	}

	public static SoundPlayer GetSoundPlayer() {
		return soundPlayer;
	}

	public static void TwitterShare(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				TwitterShare.twitterShare.share(message, "");
			}
		});
	}

	public static void TwitterFollow(final String screenName) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				TwitterShare.twitterShare.Follow(screenName);
			}
		});
	}

	/**
	 * An APK asset, or with USEOBB the entry of that path in the expansion file, copied out to the
	 * cache folder so that it has a file descriptor of its own. Null when it can't be found.
	 */
	public static AssetFileDescriptor GetAssetFile(String path) {
		// Any failure, such as a missing asset, a missing expansion file or a failed copy, gives
		// null through the catch below.
		try {
			// Without an expansion file, openFd returns a descriptor into the APK itself, which
			// works only for assets stored uncompressed.
			if (!config.USEOBB)
				return mActivity.getAssets().openFd(path);
			// An empty config name selects the default; for example, revision 100 and package
			// com.welronia.outpost give main.100.com.welronia.outpost.obb in the app's OBB folder.
			String obbName = config.obbName.isEmpty()
					? "main." + BuildInfo.revisionNumber + "." + mActivity.getPackageName() + ".obb"
					: config.obbName;
			ZipFile obb = new ZipFile(new File(mActivity.getObbDir(), obbName));
			try {
				ZipEntry entry = obb.getEntry(path);
				// A path that is not in the archive gives null; the finally still closes the
				// archive.
				if (entry == null)
					return null;
				// The copy keeps the entry's relative path under the cache folder, so sfx/hit.ogg
				// becomes cache/sfx/hit.ogg, and mkdirs creates sfx first; a copy from an earlier
				// call is overwritten.
				File copy = new File(mActivity.getCacheDir(), path);
				copy.getParentFile().mkdirs();
				InputStream in = obb.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(copy);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				// Closing the output before opening the descriptor puts the whole entry on disk,
				// so copy.length() is its full size, for example 5 for a five-byte entry.
				out.close();
				in.close();
				// Unlike openFd, whose descriptor points into the APK at an offset, this one
				// covers the copied file from offset 0 to its end.
				return new AssetFileDescriptor(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY), 0, copy.length());
			} finally {
				obb.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolved in the library that onCreate loads; calling any of them earlier throws
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeOnCreate();
	private static native void nativeOnStart();
	private static native void nativeOnStop();
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeOnSaveInstanceState();
	private static native void nativeOnWindowFocusChanged(boolean hasFocus);
	private static native void nativeOnDestroy();
	private static native void nativeOnKeyDown(int keyCode);
	private static native void nativeOnBackPressed();
	private static native boolean nativeOnOptionsItemSelected(int itemId);

	/**
	 * Entry points into the game, public so that code outside this class can report results back.
	 */
	public static native void ProductListReceived(Object[] productList);
	public static native void PurchaseFinished(String productId, int state);
	public static native void RestoreFinished(String productId, int state);
	public static native void SendUserEvent(int event);
}
