/*
 * Application subclass whose onCreate only logs the instance after default setup.
 */
package com.welronia.nativemodule.gl2;

import android.util.Log;

public class Application extends android.app.Application 
{
	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.d("application", "On Create" + this);
	}
}
