/*
 * Stand-in for the Google Play in-app billing helper's Purchase (an owned, paid item), which can't
 * be had here. Written for this project from its callers; not the helper's code.
 */
package inapp.billing.util;

import java.util.UUID;

public class Purchase {

	private final String sku;
	private final String token = UUID.randomUUID().toString();
	private final String orderId = "order." + token;
	private final String originalJson;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		originalJson = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\""
				+ developerPayload + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getOrderId() {
		return orderId;
	}

	/** The stand-in store signs nothing. */
	public String getSignature() {
		return "";
	}
}
