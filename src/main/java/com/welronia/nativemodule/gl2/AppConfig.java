/*
 * Holds per-build settings as public instance fields: flags that switch each ad, analytics, store
 * and expansion-file option on or off, plus the keys and ids those options use. Nothing in the
 * class assigns the non-final fields, so each one starts at Java's default (false, 0 or null)
 * until other code sets it on an instance.
 */
package com.welronia.nativemodule.gl2;

public class AppConfig {

	public String TAG;
	public boolean USECHARTBOOST;
	public boolean USESMAATO;
	public boolean USEFLURRYAD;
	public boolean USEADCOLONY;
	public boolean USEADMOB;
	public boolean USESMARTMAD;
	public boolean USEWAPSTART;
	public boolean USEMILLENIAL;
	public boolean USEPLAYHAVEN;
	public boolean USEGAMEANALYTICS;
	public boolean USEGOOGLEANALYTICS;
	public boolean ISLANDSCAPE;
	public boolean USEOBB;
	public String obbName;
	public boolean DEBUGRESOURCE;

	public String GOOGLEPLAY_LICENSEKEY;
	public boolean INAPPPURCHASE;
	public boolean KINDLEVERSION;
	public boolean TSTOREVERSION;

	public String APPNAME_IN_STORE;
	public String GOOGLE_TRACKING_ID;
	public String FACEBOOKAPPID;
	public String FACEBOOK_LIKE_ID;
	public boolean FACEBOOOK_ACCESS_POST;

	public int splashScreenResID;
	public String kGameAnalyticsSecretKey;
	public String kGameAnalyticsGameKey;

	public int SMATOO_PUBLISHER_ID;
	public int SMATOO_ADSPACE_ID;
	public String SMARTMAD_APP_ID;

	public String CHARTBOOST_APP_ID;
	public String CHARTBOOST_APP_SIGNATURE;

	public String PH_TOKEN;
	public String PH_SECRET;

	public int WAPSTART_APP_ID;

	public boolean USEADCOLONYVIDEO;
	public String ADCOLONY_ZONE_ID;
	public String ADCOLONY_APP_ID;

	public String FLURRY_ID;
	public String FLURRY_BANNER_ADSPACE;
	public String FLURRY_FULLSCREEN_ADSPACE;

	public String MM_BANNER_PHONE_APID;
	public String MM_BANNER_TABLET_APID;

	/**
	 * These four fields are final and set inline, so every instance carries the same values and no
	 * caller can change them.
	 */
	public final String AG_UNIFIED_PUSH_URL = "https://push.example/ag-push/";
	public final String AG_VARIANT_ID = "DUMMY";
	public final String AG_SECRET = "DUMMY";
	public final String GCM_SENDER_ID = "DUMMY";	
}
