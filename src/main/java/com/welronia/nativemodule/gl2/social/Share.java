package com.welronia.nativemodule.gl2.social;

import android.content.Context;

/**
 * Base of the social shares: keeps the Context they work in.
 */
public class Share {
	protected Context mContext;

	public Share(Context context) {
		// Held for the share's lifetime, so an activity given here stays reachable that long.
		mContext = context;
	}
}
