/*
 * Stand-in for the Google Play in-app billing helper's SkuDetails (a pack's store data, with this
 * project's added getCurrentcy), which can't be had here. Written for this project from its
 * callers; not the helper's code.
 */
package inapp.billing.util;

public class SkuDetails {

	private final String sku;
	private final String price;
	private final String currency;

	SkuDetails(String sku, String price, String currency) {
		this.sku = sku;
		this.price = price;
		this.currency = currency;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	/** The currency code of the price, e.g. "JPY". */
	public String getCurrentcy() {
		return currency;
	}
}
