/*
 * Stand-in for Amazon's in-app purchasing API v1 (BasePurchasingObserver), which can't be had here.
 * Written for this project from its callers; not the library's code. PurchasingManager hands each
 * response to the registered observer on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onItemDataResponse(ItemDataResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);
}
