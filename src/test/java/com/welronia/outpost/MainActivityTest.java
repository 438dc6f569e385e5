/*
 * Robolectric tests that launch MainActivity and read the static NativeModule.calls log. They
 * check that lifecycle, key, back and menu events reach the native module in order. They also
 * check that notifications registered through JNIActivity become alarms, which post a notification
 * when fired and can be cancelled. The log is shared, so it is cleared before each test.
 */
package com.welronia.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welronia.nativemodule.gl2.Application;
import com.welronia.nativemodule.gl2.JNIActivity;
import com.welronia.stub.NativeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void clearCalls() {
		NativeModule.calls.clear();
	}

	@Test
	public void launchShowsSplashAndStartsTheGame() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.getApplication() instanceof Application);
		// JNIActivity.onCreate sets an ImageView as the whole content view, so it is the content
		// frame's first child.
		ImageView splash = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		List<String> calls = NativeModule.calls;
		int create = calls.indexOf("nativeOnCreate []");
		// indexOf gives -1 for a missing call, so the create >= 0 check and the strict order also
		// fail the test if start or resume is absent.
		assertTrue(create >= 0 && create < calls.indexOf("nativeOnStart []") && calls.indexOf("nativeOnStart []") < calls.indexOf("nativeOnResume []"));
	}

	@Test
	public void lifecycleKeysAndBackReachTheNativeModule() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Clears the launch calls so the list below holds only what this test triggers.
		NativeModule.calls.clear();

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onBackPressed();
		// Back goes to the native side instead of finishing the activity.
		assertFalse(activity.isFinishing());
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(42)));
		// The expected list follows the order of the calls above; KEYCODE_MENU is 82, and the menu
		// item id 42 arrives unchanged.
		controller.windowFocusChanged(false).pause().resume().pause().saveInstanceState(new Bundle()).stop().destroy();

		assertEquals(Arrays.asList("nativeOnKeyDown [82]", "nativeOnBackPressed []", "nativeOnOptionsItemSelected [42]",
				"nativeOnWindowFocusChanged [false]", "nativeOnPause []", "nativeOnResume []", "nativeOnPause []",
				"nativeOnSaveInstanceState []", "nativeOnStop []", "nativeOnDestroy []"), NativeModule.calls);
	}

	@Test
	public void notificationIsSetFiredAndCancelled() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		long now = System.currentTimeMillis();

		JNIActivity.RegisterNotification("7", 60000, "The outpost is under attack");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// t is taken as a delay: the alarm should be due about 60000 ms after now, within 5
		// seconds.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

		alarms.fireAlarm(alarm);
		// Idling the main looper runs queued work, so the notification is posted before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("The outpost is under attack", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Outpost", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// After registering 7 again and then 8, cancelling 7 must leave one alarm, whose
		// PendingIntent request code is 8, the id as a number.
		JNIActivity.RegisterNotification("7", 60000, "The outpost is under attack");
		JNIActivity.RegisterNotification("8", 120000, "Supplies have arrived");
		JNIActivity.CancelNotification("7");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(8, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
	}
}
