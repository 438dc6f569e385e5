// Stand-in for the game's native library, which is C++ and not built here: a Robolectric shadow
// of JNIActivity's native methods that records each call, its name and arguments, in order.
package com.welronia.stub;

import com.welronia.nativemodule.gl2.JNIActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(JNIActivity.class)
public class NativeModule {
	/** Each call as its name followed by its arguments, such as "nativeOnKeyDown [4]". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		calls.add(name + " " + Arrays.deepToString(args));
	}

	@Implementation
	protected static void nativeOnCreate() {
		record("nativeOnCreate");
	}

	@Implementation
	protected static void nativeOnStart() {
		record("nativeOnStart");
	}

	@Implementation
	protected static void nativeOnStop() {
		record("nativeOnStop");
	}

	@Implementation
	protected static void nativeOnPause() {
		record("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnResume() {
		record("nativeOnResume");
	}

	@Implementation
	protected static void nativeOnSaveInstanceState() {
		record("nativeOnSaveInstanceState");
	}

	@Implementation
	protected static void nativeOnWindowFocusChanged(boolean hasFocus) {
		record("nativeOnWindowFocusChanged", hasFocus);
	}

	@Implementation
	protected static void nativeOnDestroy() {
		record("nativeOnDestroy");
	}

	@Implementation
	protected static void nativeOnKeyDown(int keyCode) {
		record("nativeOnKeyDown", keyCode);
	}

	@Implementation
	protected static void nativeOnBackPressed() {
		record("nativeOnBackPressed");
	}

	/** The game handles no menu item. */
	@Implementation
	protected static boolean nativeOnOptionsItemSelected(int itemId) {
		record("nativeOnOptionsItemSelected", itemId);
		return false;
	}

	@Implementation
	protected static void ProductListReceived(Object[] productList) {
		record("ProductListReceived", (Object) productList);
	}

	@Implementation
	protected static void PurchaseFinished(String productId, int state) {
		record("PurchaseFinished", productId, state);
	}

	@Implementation
	protected static void RestoreFinished(String productId, int state) {
		record("RestoreFinished", productId, state);
	}

	@Implementation
	protected static void SendUserEvent(int event) {
		record("SendUserEvent", event);
	}
}
