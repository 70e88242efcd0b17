package inapp.billing.amazon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashMap;
import java.util.Map;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

/**
 * Receives Amazon's purchasing responses and hands each to AmazonItemBuyer's listener callbacks. A
 * completed purchase is recorded, sent to the server with AddPoint, and its record marked FULFILLED
 * once the server has granted the points.
 */
public class NZPurchasingObserver extends BasePurchasingObserver {

	/** The packs from the last item data response, for their prices. */
	private final Map<String, Item> items = new HashMap<String, Item>();
	private final PurchaseDataStorage purchaseDataStorage;

	public NZPurchasingObserver() {
		super(Utils.getBaseGameActivity());
		purchaseDataStorage = new PurchaseDataStorage(Utils.getBaseGameActivity());
	}

	/**
	 * AmazonItemBuyer registers this observer without passing itself, so the callbacks go to its
	 * instance; by the time a response comes, that instance has been built.
	 */
	private static AppPurchasingObserverListener listener() {
		return AmazonItemBuyer.getInstance();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			String userId = response.getUserId();
			boolean userChanged = !userId.equals(StatusManager.getInstance().getPropertyManager().getAmazonId());
			StatusManager.getInstance().getPropertyManager().setAmazonId(userId);
			listener().onGetUserIdResponseSuccessful(userId, userChanged);
		} else {
			listener().onGetUserIdResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			listener().onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
			// the available items came too
		case SUCCESSFUL:
			items.putAll(response.getItemData());
			listener().onItemDataResponseSuccessful(response.getItemData());
			break;
		default:
			listener().onItemDataResponseFailed(response.getRequestId());
		}
	}

	/**
	 * Only a receipt names the SKU, so the other outcomes report none.
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			Receipt receipt = response.getReceipt();
			PurchaseData purchaseData = new PurchaseData(response.getRequestId());
			purchaseData.sku = receipt.getSku();
			purchaseData.purchaseToken = receipt.getPurchaseToken();
			purchaseData.setRequestState(RequestState.RECEIVED);
			purchaseDataStorage.savePurchaseData(purchaseData);
			listener().onPurchaseResponseSuccess(response.getUserId(), receipt.getSku(), receipt.getPurchaseToken());
			addPoint(purchaseData);
			break;
		case ALREADY_ENTITLED:
			listener().onPurchaseResponseAlreadyEntitled(response.getUserId(), null);
			break;
		case INVALID_SKU:
			listener().onPurchaseResponseInvalidSKU(response.getRequestId(), null);
			break;
		default:
			listener().onPurchaseResponseFailed(response.getRequestId(), null);
		}
	}

	/**
	 * Runs on the thread the response came on and waits for the server, as the Google Play path does.
	 */
	private void addPoint(final PurchaseData purchaseData) {
		AmazonSKU sku = AmazonSKU.valueForSKU(purchaseData.getSKU());
		WebAPI.sendAddPoint(items.get(sku.getSku()).getPrice(), sku.getPoint(), purchaseData, new WebAPI.APITransactionListener() {

			@Override
			public void onSucceed() {
				purchaseData.setPurchaseTokenFulfilled();
				purchaseData.setRequestState(RequestState.FULFILLED);
				purchaseDataStorage.savePurchaseData(purchaseData);
				Utils.getBaseGameActivity().updateUI();
			}

			@Override
			public void onFaild(Exception e) {
			}
		});
	}

	public enum RequestState {
		SENT, RECEIVED, FULFILLED
	}

	/**
	 * One purchase request: sent, its receipt received, then its points granted.
	 */
	public static class PurchaseData {
		private final String requestId;
		private String sku = null;
		private String purchaseToken = null;
		private RequestState requestState = RequestState.SENT;
		private boolean purchaseTokenFulfilled = false;

		PurchaseData(String requestId) {
			this.requestId = requestId;
		}

		public String getSKU() {
			return sku;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public RequestState getRequestState() {
			return requestState;
		}

		public void setRequestState(RequestState requestState) {
			this.requestState = requestState;
		}

		public void setPurchaseTokenFulfilled() {
			purchaseTokenFulfilled = true;
		}
	}

	/**
	 * Purchase records kept in the app's private preferences by request id.
	 */
	public static class PurchaseDataStorage {
		private final SharedPreferences prefs;

		public PurchaseDataStorage(Context context) {
			prefs = context.getSharedPreferences("amazon_purchase_data", Context.MODE_PRIVATE);
		}

		public PurchaseData newPurchaseData(String requestId) {
			PurchaseData purchaseData = new PurchaseData(requestId);
			savePurchaseData(purchaseData);
			return purchaseData;
		}

		/**
		 * Writes the whole record over the one kept for its request id.
		 */
		public void savePurchaseData(PurchaseData purchaseData) {
			String id = purchaseData.requestId;
			prefs.edit().putString(id + ".sku", purchaseData.sku).putString(id + ".token", purchaseData.purchaseToken)
					.putString(id + ".state", purchaseData.requestState.name())
					.putBoolean(id + ".fulfilled", purchaseData.purchaseTokenFulfilled).commit();
		}
	}
}
