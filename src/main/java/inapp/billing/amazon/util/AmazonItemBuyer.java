package inapp.billing.amazon.util;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;
import java.util.Set;

import jp.co.obraria.nazo.android.util.Utils;

/**
 * Bridges point purchases to the Amazon purchasing API. Each callback below only writes a debug
 * log; none grants points or changes stored purchase state.
 */
public class AmazonItemBuyer implements AppPurchasingObserverListener {
	private static AmazonItemBuyer instance = null;

	private static String TAG = "billingwork";

	Activity context = null;
	private NZPurchasingObserver.PurchaseDataStorage purchaseDataStorage;

	/**
	 * Every construction registers a new NZPurchasingObserver with PurchasingManager and makes a
	 * fresh PurchaseDataStorage bound to this activity.
	 */
	public AmazonItemBuyer(Activity context) {
		this.context = context;

		purchaseDataStorage = new NZPurchasingObserver.PurchaseDataStorage(context);
		NZPurchasingObserver purchasingObserver = new NZPurchasingObserver();
		
		PurchasingManager.registerObserver(purchasingObserver);
		Utils.debugLog("billingwork purchasingObserver registered");

	}

	/**
	 * Built on first call from Utils.getBaseGameActivity(); later calls reuse that instance and
	 * its activity even if the base activity changes.
	 */
	public static AmazonItemBuyer getInstance() {
		if(instance == null) {
			instance = new AmazonItemBuyer(Utils.getBaseGameActivity());
		}
		return instance;
	}
	
	/**
	 * Maps a point count to its SKU. Counts with no matching pack, such as 250, resolve to
	 * POINT_NONE and only write a log.
	 */
	public void buyPoint(final int point) {
		
		AmazonSKU sku = AmazonSKU.getAmazonSKU(point);
		if(sku == AmazonSKU.POINT_NONE) {
			Utils.debugLog("billingwork amazon sku == none!!");
		} else {
			buyItem(sku);
		}
	}
	
	public void buyItem(final AmazonSKU sku) {
		// The purchase request is issued on the UI thread of the held activity, so buyItem itself
		// may be called from any thread.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final String requestId = PurchasingManager.initiatePurchaseRequest(sku.getSku());
				Log.v("billingwork", "sku : " + sku.getSku() + " reid: " + requestId);
				// Stores a PurchaseData for the request id just returned, so the id is recorded
				// before this method finishes.
				final NZPurchasingObserver.PurchaseData purchaseData = purchaseDataStorage.newPurchaseData(requestId);
				Log.i(TAG, "onBuyOrangeClick: requestId (" + requestId + ") requestState ("+ purchaseData.getRequestState() + ")");
			}
		});
	}
	
	/**
	 * Requests the user id and item data for every sellable SKU. Results come back through the
	 * registered observer, not as return values.
	 */
	public static void initInformation() {
		Log.i(TAG, "onResume: call initiateGetUserIdRequest");
        PurchasingManager.initiateGetUserIdRequest();

        Log.i(TAG, "onResume: call initiateItemDataRequest for skus: " + AmazonSKU.getAll());
        PurchasingManager.initiateItemDataRequest(AmazonSKU.getAll());
	}

	/** Called when we receive a valid response to a getUserId(); request. */
	@Override
	public void onGetUserIdResponseSuccessful(final String userId,
			final boolean userChanged) {
		Utils.debugLog("amazon userID : " + userId + " , userChanged : " + userChanged);
	}

	/**
	 * Called when we don't receive a valid response to a getUserId(); request.
	 */
	@Override
	public void onGetUserIdResponseFailed(final String requestId) {
		Utils.debugLog("amazon requestId : " + requestId);
	}

	/** Called when we receive a valid response to an itemDataRequest */
	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(final Set<String> unavailableSkus) {
		// Builds a list such as "a, b, " with a trailing separator; an empty set logs an empty
		// list.
		final StringBuffer sb = new StringBuffer();
		for (final String item : unavailableSkus) {
			sb.append(item + ", ");
		}
		Utils.debugLog("amazon : unavailableSkus : " + sb);
	}

	/** Called when we receive a valid response to an itemDataRequest */
	@Override
	public void onItemDataResponseSuccessful(final Map<String, Item> itemData) {
		// One line per item; an empty map logs only the prefix.
		final StringBuffer sb = new StringBuffer();
		for (final String key : itemData.keySet()) {
			sb.append("key : " + key + " -> " + itemData.get(key) + " \n");
		}
		Utils.debugLog("amazon : itemData : " + sb);
	}

	/**
	 * Called when we don't receive a valid response to an itemDataRequest
	 */
	@Override
	public void onItemDataResponseFailed(final String requestId) {
		Utils.debugLog("amazon : requestId : " + requestId);
	}

	/**
	 * 購入直後の処理ならこっちに来るはず。
	 * 
	 * Called when we receive a valid response to a purchaseItemRequest(); request
	 * 
	 * @param userId
	 *            the Amazon user id for the user who has received the item
	 * @param sku
	 *            the SKU of the item the request was made with
	 * @param purchaseToken
	 *            the purchase token for the purchase
	 */
	@Override
	public void onPurchaseResponseSuccess(String userId, String sku,
			String purchaseToken) {
		Utils.debugLog("amazon : userId : " + userId + " , sku : " + sku);
	}

	/**
	 * Called when we receive an ALREADY_ENTITLED response to a
	 * purchaseItemRequest(); request
	 * 
	 * @param userId
	 *            the Amazon user id for the user who requested the item
	 * @param sku
	 *            the SKU of the item the request was made with
	 */
	@Override
	public void onPurchaseResponseAlreadyEntitled(String userId, String sku) {
		Utils.debugLog("amazon userId : " + userId + ", sku : " + sku);
	}

	/**
	 * Called when we receive an INVALID_SKU response to a purchaseItemRequest();
	 * request
	 * 
	 * @param requestId
	 *            the request id for the invalid item request
	 * @param sku
	 *            the SKU of the item the request was made with
	 */
	@Override
	public void onPurchaseResponseInvalidSKU(String requestId, String sku) {
		Utils.debugLog("amazon requestId : " + requestId + ", sku : " + sku);
	}

	/**
	 * Called when we receive neither a valid response nor an ALREADY_ENTITLED
	 * response to a purchaseItemRequest(); request
	 * 
	 * @param requestId
	 *            the request id for the item request
	 * @param sku
	 *            the SKU of the item the request was made with
	 */
	@Override
	public void onPurchaseResponseFailed(final String requestId, final String sku) {
		Utils.debugLog("amazon requestId : " + requestId + ", sku : " + sku);
		
	}

	/**
	 * Called when we receive a valid response to a purchaseUpdatesRequest; request
	 * 
	 * @param userId
	 *            the Amazon user id for the receiver of the purchase updates
	 * @param sku
	 *            the SKU of the item the request was made with
	 * @param purchaseToken
	 *            the purchase token for the updated purchase
	 */
	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku,
			String purchaseToken) {
		Utils.debugLog("amazon userId : " + userId + ", sku : " + sku);
		
	}

	/**
	 * Called when we receive a valid response to a purchaseUpdatesRequest; request.
	 * The response contains a revoked SKU
	 * 
	 * @param userId
	 *            the Amazon user id for the receiver of the purchase revocation update
	 * @param revokedSku
	 *            the SKU of the item which was revoked
	 */
	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId,
			String revokedSku) {
		Utils.debugLog("amazon userId : " + userId + ", revokedSku : " + revokedSku);
	}

	/**
	 * Called when we don't receive a valid response to a purchaseUpdatesRequest; request
	 * 
	 * @param requestId
	 *            the request id for the updated purchase
	 */
	@Override
	public void onPurchaseUpdatesResponseFailed(String requestId) {
		Utils.debugLog("amazon requestId : " + requestId);	
	}
}
