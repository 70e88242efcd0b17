/*
 * Stand-in for Amazon's in-app purchasing API v1 (Receipt of a completed purchase), which can't be
 * had here. Written for this project from its callers; not the library's code.
 */
package com.amazon.inapp.purchasing;

public class Receipt {

	private final String sku;
	private final String purchaseToken;

	Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
