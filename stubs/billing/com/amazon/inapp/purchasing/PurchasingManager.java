/*
 * Stand-in for Amazon's in-app purchasing API v1 (PurchasingManager), which can't be had here.
 * Written for this project from its callers; not the library's code. Like the store it answers
 * later, on the main thread: the user id, the project's point packs with their prices, and every
 * purchase as FAILED (not paid). Only a test may set paid, to get a receipt instead.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {

	/** Set by tests only. */
	static boolean paid = false;

	private static final String USER_ID = "standin-user";

	private static final String[][] ITEMS = {
		{ "jp.co.obraria.nazo.point_100_1", "¥100" },
		{ "jp.co.obraria.nazo.point_300_1", "¥300" },
		{ "jp.co.obraria.nazo.point_500_1", "¥450" },
		{ "jp.co.obraria.nazo.point_1000_1", "¥850" },
		{ "jp.co.obraria.nazo.point_2000_1", "¥1,700" },
		{ "jp.co.obraria.nazo.point_3000_1", "¥2,600" },
	};

	private static BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		answer(() -> observer.onGetUserIdResponse(
				new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID)));
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = UUID.randomUUID().toString();
		final Map<String, Item> items = new HashMap<String, Item>();
		final Set<String> unavailable = new HashSet<String>(skus);
		for (String[] item : ITEMS) {
			if (unavailable.remove(item[0])) {
				items.put(item[0], new Item(item[1]));
			}
		}
		answer(() -> observer.onItemDataResponse(new ItemDataResponse(requestId, unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items, unavailable)));
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		final PurchaseResponse response = paid
				? new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
						new Receipt(sku, UUID.randomUUID().toString()))
				: new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		answer(() -> observer.onPurchaseResponse(response));
		return requestId;
	}

	private static void answer(Runnable response) {
		new Handler(Looper.getMainLooper()).post(response);
	}
}
