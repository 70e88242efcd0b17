/*
 * Stand-in for the Google Play in-app billing helper (IabHelper), which can't be had here. Written
 * for this project from its callers; not the helper's code. It answers at once on the caller's
 * thread: setup succeeds, inventory queries give the project's point packs with their prices and the
 * owned purchases, consumes give them up, and every purchase flow ends cancelled (not paid). Only a
 * test may set paid, to have the flow end with an owned purchase instead.
 */
package inapp.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Set by tests only. */
	static boolean paid = false;

	/** Owned purchases by SKU, kept by the store across helpers. */
	static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();

	private static final String[][] PRICES = {
		{ "jp.co.obraria.nazo.point_100_2", "¥100" },
		{ "jp.co.obraria.nazo.point_300_2", "¥300" },
		{ "jp.co.obraria.nazo.point_500_2", "¥450" },
		{ "jp.co.obraria.nazo.point_1000_2", "¥850" },
		{ "jp.co.obraria.nazo.point_2000_2", "¥1,700" },
		{ "jp.co.obraria.nazo.point_3000_2", "¥2,600" },
	};

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.purchases.putAll(owned);
		for (String[] price : PRICES) {
			if (querySkuDetails && moreSkus.contains(price[0])) {
				inv.skuDetails.put(price[0], new SkuDetails(price[0], price[1], "JPY"));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(sku, extraData);
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/** The stand-in's purchase flow opens no store screen, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean wasOwned = owned.remove(purchase.getSku(), purchase);
		listener.onConsumeFinished(purchase, wasOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
	}
}
