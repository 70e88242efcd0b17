/*
 * Stand-in for the Google Play in-app billing helper's Inventory (store data and owned purchases),
 * which can't be had here. Written for this project from its callers; not the helper's code.
 */
package inapp.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** Null when the pack wasn't asked for or isn't sold. */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/** Null when the pack isn't owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
