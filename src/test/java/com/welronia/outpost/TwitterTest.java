/*
 * Robolectric tests of the Twitter share and follow paths, run against a local TwitterServer that
 * configureTwitter4j sets up. Each path logs in through the WebView dialog when no token is
 * stored, then reports its outcome to the game as a single SendUserEvent. The tests expect 1 for a
 * post, 2 for a failed post, 3 for a follow and 4 for a failed follow.
 */
package com.welronia.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welronia.nativemodule.gl2.JNIActivity;
import com.welronia.stub.NativeModule;
import com.welronia.stub.TwitterServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * Started once for the class, so its statuses and follows carry across tests.
	 */
	private static final TwitterServer server = startServer();
	private final List<String> calls = NativeModule.calls;

	private static TwitterServer startServer() {
		try {
			TwitterServer server = new TwitterServer();
			server.configureTwitter4j();
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void launch() {
		Robolectric.buildActivity(MainActivity.class).setup();
		calls.clear();
	}

	/**
	 * Polls every 10 ms for up to 10 seconds, idling the main looper each time so that runnables
	 * posted by TwitterApp's background threads can run.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void awaitEvent(int event) throws Exception {
		await(() -> calls.contains("SendUserEvent [" + event + "]"));
		// The event must be the only native call logged since the last clear.
		assertEquals(1, calls.size());
		calls.clear();
	}

	private static WebView awaitLoginPage() throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The user approves on the login page; the page's redirect goes to the WebView's client. */
	private static void approve(WebView login, String screenName) throws Exception {
		String page = shadowOf(login).getLastLoadedUrl();
		// Turns the authorize URL into the test server's approve URL for the given user and reads
		// its redirect without following it.
		HttpURLConnection approval = (HttpURLConnection) new URL(page.replace("/oauth/authorize?", "/oauth/approve?")
				+ "&screen_name=" + screenName).openConnection();
		approval.setInstanceFollowRedirects(false);
		assertEquals(302, approval.getResponseCode());
		// The redirect goes to the callback URL. The shadow WebView loads no pages, so the URL is
		// handed to the client directly, which must claim it.
		assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, approval.getHeaderField("Location")));
	}

	@Test
	public void shareLogsInThenPostsAndRefusesARepeat() throws Exception {
		JNIActivity.TwitterShare("Holding the outpost");
		approve(awaitLoginPage(), "commander");
		awaitEvent(1);
		assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());

		JNIActivity.TwitterShare("Reinforcements arrived");
		// The stored login skips the login page; a progress dialog shows instead.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		awaitEvent(1);
		assertEquals(Arrays.asList("Holding the outpost", "Reinforcements arrived"), server.statuses.get("commander"));

		// The server is expected to refuse a duplicate status, giving event 2.
		JNIActivity.TwitterShare("Reinforcements arrived");
		awaitEvent(2);
		assertEquals("Post to Twitter failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followLogsInThenFollowsOnce() throws Exception {
		JNIActivity.TwitterFollow("outpost_game");
		approve(awaitLoginPage(), "scout");
		awaitEvent(3);
		assertEquals(Collections.singleton("outpost_game"), server.following.get("scout"));

		JNIActivity.TwitterFollow("outpost_game");
		// Following the same account again is expected to fail with event 4.
		awaitEvent(4);
	}

	@Test
	public void cancelledOrDeniedLoginReportsFailure() throws Exception {
		JNIActivity.TwitterShare("Holding the outpost");
		awaitLoginPage();
		ShadowDialog.getLatestDialog().cancel();
		awaitEvent(2);

		JNIActivity.TwitterFollow("outpost_game");
		WebView login = awaitLoginPage();
		// The callback has no oauth_verifier, so the login counts as denied.
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "twitterapp://connect?denied=token");
		awaitEvent(4);
	}
}
