/*
 * Callbacks that carry the user id, SKU, token or request id of each Amazon response outcome back
 * to the buyer.
 */
package inapp.billing.amazon.util;

import com.amazon.inapp.purchasing.Item;

import java.util.Map;
import java.util.Set;

/**
 * What NZPurchasingObserver reports, one callback per outcome of each Amazon purchasing response.
 */
public interface AppPurchasingObserverListener {

	/**
	 * userChanged is true when userId differs from the stored Amazon id, which the observer
	 * overwrites just before this call.
	 */
	public void onGetUserIdResponseSuccessful(String userId, boolean userChanged);

	public void onGetUserIdResponseFailed(String requestId);

	/**
	 * Followed by onItemDataResponseSuccessful for the same response, which still carries the
	 * available items.
	 */
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);

	public void onItemDataResponseSuccessful(Map<String, Item> itemData);

	public void onItemDataResponseFailed(String requestId);

	/**
	 * Called after the purchase is saved as RECEIVED and before its points are sent to the server.
	 */
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

	/**
	 * The observer passes null for sku here and in the two callbacks below, as only a successful
	 * receipt names it.
	 */
	public void onPurchaseResponseAlreadyEntitled(String userId, String sku);

	public void onPurchaseResponseInvalidSKU(String requestId, String sku);

	public void onPurchaseResponseFailed(String requestId, String sku);

	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);

	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku);

	public void onPurchaseUpdatesResponseFailed(String requestId);
}
