/*
 * Store-billing contract: product listing, purchase and restore by product id, plus
 * activity-result and lifecycle hooks.
 */
package com.welronia.nativemodule.gl2;

import android.content.Intent;

public interface IPurchaseInterface 
{
	public void GetProductList();
	public void StartPurchase(String productId);
	public void StartRestore(String productId);
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public void OnStart();
	public void OnResume();
}
