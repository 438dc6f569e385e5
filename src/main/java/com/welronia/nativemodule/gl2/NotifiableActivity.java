package com.welronia.nativemodule.gl2;

import android.app.Activity;

/**
 * An activity that the native module can ask, through JNIActivity, to set and cancel local
 * notifications.
 */
public abstract class NotifiableActivity extends Activity {
	/**
	 * JNIActivity casts its activity to this type, so the game's activity must extend it.
	 */
	public abstract void RegisterNotification(String notiID, long t, String message);
	public abstract void CancelNotification(String notiID);
}
