/*
 * Hosts the native game module. onCreate fills an AppConfig with ad, analytics and store settings
 * and on/off feature switches, then passes it to a new JNIActivity. Lifecycle, menu, key, focus
 * and activity-result callbacks are all forwarded to that JNIActivity. The activity also schedules
 * and cancels local notifications by setting alarms that broadcast to NotificationAlarm. Every
 * forwarding method dereferences jniActivity, so they all depend on onCreate having run.
 */
package com.welronia.outpost;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.welronia.nativemodule.gl2.AppConfig;
import com.welronia.nativemodule.gl2.JNIActivity;
import com.welronia.nativemodule.gl2.NotifiableActivity;

public class MainActivity extends NotifiableActivity {
NotificationAlarm alarm =null;
public JNIActivity jniActivity;
AppConfig config;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// All config fields are set before super.onCreate, and the finished config is only handed
    	// over in jniActivity.onCreate at the end.
    	alarm = new NotificationAlarm();
    	config = new AppConfig();
    	config.splashScreenResID = R.drawable.splash;
    	config.GOOGLEPLAY_LICENSEKEY = "YOUR_GOOGLEPLAY_LICENSE_KEY";
    	config.CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
    	config.CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
    	config.PH_TOKEN = "YOUR_PLAYHAVEN_TOKEN";
    	config.PH_SECRET = "YOUR_PLAYHAVEN_SECRET";
    	config.ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    	config.ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    	config.FLURRY_FULLSCREEN_ADSPACE = "YOUR_FLURRY_FULLSCREEN_ADSPACE";
    	config.FLURRY_BANNER_ADSPACE = "YOUR_FLURRY_BANNER_ADSPACE";
    	config.SMATOO_PUBLISHER_ID = 0;
    	config.SMATOO_ADSPACE_ID = 0;
    	config.WAPSTART_APP_ID = 0;
    	config.SMARTMAD_APP_ID = "YOUR_SMARTMAD_APP_ID";
    	config.MM_BANNER_PHONE_APID = "YOUR_MM_BANNER_PHONE_APID";
    	config.MM_BANNER_TABLET_APID = "YOUR_MM_BANNER_TABLET_APID";

    	config.kGameAnalyticsGameKey = "YOUR_GAMEANALYTICS_GAME_KEY";
    	config.kGameAnalyticsSecretKey = "YOUR_GAMEANALYTICS_SECRET_KEY";
    	config.APPNAME_IN_STORE = "com.welronia.outpost";
    	config.TAG = "outpost";
    	config.FACEBOOKAPPID = "YOUR_FACEBOOK_APP_ID";
    	config.FACEBOOK_LIKE_ID = "";
    	config.FACEBOOOK_ACCESS_POST = false;
    	config.FLURRY_ID = "YOUR_FLURRY_ID";
    	config.GOOGLE_TRACKING_ID = "UA-XXXYYYZZ-Z";
    	config.DEBUGRESOURCE = false;
    	config.USEOBB = true;
    	config.ISLANDSCAPE = true;
    	config.TSTOREVERSION = false;
    	config.INAPPPURCHASE = true;
    	config.KINDLEVERSION = false;
    	config.USEGAMEANALYTICS = true;
    	config.USEGOOGLEANALYTICS = false;
    	config.USEPLAYHAVEN = false;
    	config.USEADCOLONY = false;
    	config.USEADCOLONYVIDEO = false;
    	config.USEMILLENIAL = false;
    	config.USEWAPSTART = false;
    	config.USESMARTMAD = false;
    	config.USEADMOB = false;
    	config.USESMAATO = false;
    	config.USEFLURRYAD = false;
    	config.USECHARTBOOST = false;
    	config.obbName = "";
        // jniActivity is created only after super.onCreate returns, and it receives this activity
        // together with the saved state.
        super.onCreate(savedInstanceState);
        jniActivity = new JNIActivity();
        jniActivity.onCreate(this, savedInstanceState, config);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The native side's answer is returned as is; the superclass handler is never consulted.
		return jniActivity.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
       // Start is forwarded after the framework call, while stop and destroy are forwarded before
       // theirs, so the native side starts last and shuts down first.
       jniActivity.onStart();
	}
	@Override
	public void onStop()
	{
		jniActivity.onStop();
		super.onStop();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		jniActivity.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		jniActivity.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		jniActivity.onSaveInstanceState(outState);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The native side sees every key, but its result is ignored and the framework's default
		// handling still decides the return value.
		jniActivity.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy()
	{
		jniActivity.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called, so the back key does not finish the activity here;
		// JNIActivity alone handles it.
		jniActivity.onBackPressed();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		jniActivity.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass sees the result only when jniActivity returns false.
		if (!jniActivity.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void RegisterNotification(String notiID,long t,String message) {
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), NotificationAlarm.class);
		intent.putExtra("message", message);
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(notiID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long firstTime = System.currentTimeMillis();
		firstTime +=t;
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
	}
	@Override
	public void CancelNotification(String notiID) {
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 Intent intent = new Intent(getApplicationContext(), NotificationAlarm.class);
		 // A PendingIntent matches on component and request code, not on extras, so this intent
		 // without the message still finds and cancels the registered alarm.
		 PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(notiID), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 am.cancel(sender);
	}
}
