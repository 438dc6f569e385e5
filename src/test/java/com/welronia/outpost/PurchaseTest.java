/*
 * Robolectric tests of the purchase path from JNIActivity to the billing helper and back to the
 * native callbacks. The store's catalogue, payment and ownership are set through IabHelper's
 * offer, setPaying and own, and native results are read from the shared NativeModule log.
 */
package com.welronia.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.welronia.nativemodule.gl2.JNIActivity;
import com.welronia.stub.NativeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final List<String> calls = NativeModule.calls;

	@Before
	public void fillCatalogue() {
		IabHelper.offer("cryst_pack1", "Crystal pack", "$0.99");
		IabHelper.offer("special1", "Special offer", "$4.99");
		IabHelper.setPaying(false);
		calls.clear();
	}

	private static ShadowActivity launch() {
		return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** Answers the store's purchase screen that the last purchase opened. */
	private static Intent answerStore(ShadowActivity store, int resultCode) {
		// Takes the store screen started by the last purchase and hands it the given result, which
		// reaches the activity's onActivityResult.
		Intent screen = store.getNextStartedActivityForResult().intent;
		store.receiveResult(screen, resultCode, new Intent());
		return screen;
	}

	@Test
	public void productListArrivesOnLaunch() {
		launch();
		// Product ids arrive upper-cased, each followed by its title, an empty field and its
		// price.
		assertTrue(calls.contains("ProductListReceived [[CRYST_PACK1, Crystal pack, , $0.99, SPECIAL1, Special offer, , $4.99]]"));
	}

	@Test
	public void purchaseIsCancelledUnpaidAndConsumedWhenPaid() {
		// Only created, not started: a purchase then opens no store screen.
		ShadowActivity early = shadowOf(Robolectric.buildActivity(MainActivity.class).create().get());
		JNIActivity.StartPurchase("CRYST_PACK1");
		assertNull(early.getNextStartedActivityForResult());

		ShadowActivity store = launch();
		JNIActivity.StartPurchase("CRYST_PACK1");
		assertEquals("cryst_pack1", answerStore(store, Activity.RESULT_OK).getStringExtra("sku"));
		// The store answered OK but the account does not pay, so state 3 is expected; once paying,
		// state 0.
		assertEquals("PurchaseFinished [CRYST_PACK1, 3]", calls.get(calls.size() - 1));

		IabHelper.setPaying(true);
		JNIActivity.StartPurchase("CRYST_PACK1");
		answerStore(store, Activity.RESULT_OK);
		assertEquals("PurchaseFinished [CRYST_PACK1, 0]", calls.get(calls.size() - 1));
	}

	@Test
	public void restoreReportsOwnedAndBuysTheRest() {
		IabHelper.own("special1");
		ShadowActivity store = launch();

		JNIActivity.StartRestore("SPECIAL1");
		// An owned product reports state 4 without a store screen; one not owned opens the
		// purchase flow for its lower-case sku.
		assertEquals("RestoreFinished [SPECIAL1, 4]", calls.get(calls.size() - 1));
		JNIActivity.StartRestore("CRYST_PACK1");
		assertEquals("cryst_pack1", store.getNextStartedActivityForResult().intent.getStringExtra("sku"));
	}
}
