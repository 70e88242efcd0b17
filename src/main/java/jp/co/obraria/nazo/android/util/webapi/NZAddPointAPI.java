/*
 * Reports a completed point purchase to the game server, taking its receipt from a Google Play
 * Purchase or from an Amazon purchase record. The constructors store the price, points, product
 * and receipt source in fields. The WebAPI base gets an AddPointRunnable from setRunnable. Its
 * addParameters turns those fields into encrypted POST parameters and sends an analytics event.
 * Its handleError consumes or fulfils the purchase and then shows the server's error message.
 * isAmazonBilling is set only by the Amazon constructor, and it chooses the receipt and country
 * branches.
 */
package jp.co.obraria.nazo.android.util.webapi;

import android.util.Log;

import inapp.billing.amazon.util.AmazonSKU;
import inapp.billing.amazon.util.NZPurchasingObserver;
import inapp.billing.util.IabHelper;
import inapp.billing.util.IabResult;
import inapp.billing.util.NZAPPBillingConstant;
import inapp.billing.util.Purchase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;

public class NZAddPointAPI extends WebAPI implements NZAPPBillingConstant {

	int price = 0;
	int point = 0;
	Purchase purchase = null;
	ProductID productId = ProductID.P0;
	IabHelper mHelper = null;
	boolean isAmazonBilling = false;
	NZPurchasingObserver.PurchaseData purchaseData = null;
	AmazonSKU amazonSku = AmazonSKU.POINT_NONE;
	
	public NZAddPointAPI(String price, int point, Purchase p, IabHelper mHelper) {
		// The point amount picks the ProductID through the switch in ProductID.getProductID: 300
		// gives P300, and any amount not listed there gives P0, whose product id string is empty.
		this(price, point, ProductID.getProductID(point), p, mHelper);
	}
	
	public NZAddPointAPI(String price, int point, ProductID productID, Purchase p, IabHelper mHelper) {
		super(API_TYPE.AddPoint);
		// Strips every non-digit so a formatted store price becomes an int: "$0.99" gives "099"
		// and 99, and "¥1,200" gives 1200. A price with no digits leaves "" and parseInt throws
		// NumberFormatException.
		this.price = Integer.parseInt(price.replaceAll( "[\\D]", "") );
		this.point = point;
		purchase = p;
		this.productId = productID;
		this.mHelper = mHelper;
	}
	
	//AMAZON
	public NZAddPointAPI(String price, int point, NZPurchasingObserver.PurchaseData pd) {
		super(API_TYPE.AddPoint);
		// This path leaves purchase and mHelper null and productId at P0, so the Google Play
		// branches of addParameters and handleError must not run for it.
		isAmazonBilling = true;
		this.price = Integer.parseInt(price.replaceAll( "[\\D]", "") );
		this.point = point;
        this.purchaseData = pd;
        this.amazonSku = AmazonSKU.valueForSKU(pd.getSKU());
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new AddPointRunnable();
	}

	/**
	 * Each constant's index selects its entry in productids, so the array order must match the
	 * indices; P0 (index 0) maps to the empty first entry.
	 */
	public enum ProductID {
		P0(0),
		P100(1),
		P300(2),
		P500(3),
		P1000(4),
		P2000(5),
		P3000(6),
		P5000(7),
		;
		private static String[] productids = {
			"",
			"jp.co.obraria.nazo.point_100_2",
			"jp.co.obraria.nazo.point_300_2",
			"jp.co.obraria.nazo.point_500_2",
			"jp.co.obraria.nazo.point_1000_2",
			"jp.co.obraria.nazo.point_2000_2",
			"jp.co.obraria.nazo.point_3000_2",
			"jp.co.obraria.nazo.point_5000_2"
			
		};
		int index = 0;
		ProductID(int index){
			this.index = index;
		}
		public String getProductID(){
			return productids[index];
		}
		/**
		 * Only the exact amounts 100, 300, 500, 1000, 2000, 3000 and 5000 map to a product; every
		 * other value falls through to P0.
		 */
		public static ProductID getProductID(int point){
			ProductID p = P0;
			switch(point){
			case 100:
				p = P100;
				break;
			case 300:
				p = P300;
				break;
			case 500:
				p = P500;
				break;
			case 1000:
				p = P1000;
				break;
			case 2000:
				p = P2000;
				break;
			case 3000:
				p = P3000;
				break;
			case 5000:
				p = P5000;
				break;
			default:
				break;
			}
			return p;
		}
	};
	
	public class AddPointRunnable extends WebAPIRunnable{

		public AddPointRunnable() {
			super(type);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			String uid = String.valueOf(StatusManager.getInstance().getPropertyManager().getU_id());
			post.addEncryptedParameter("u_id", uid);
			post.addEncryptedParameter("price", String.valueOf(price));
			post.addEncryptedParameter("point", String.valueOf(point));
			// Sent from productId first; the Amazon branch below puts the same key again, and
			// addEncryptedParameter keeps the last value, so Amazon requests carry the SKU
			// instead.
			post.addEncryptedParameter("product_id", productId.getProductID());
			if(purchase != null){
				Map<String, String> receipt = new HashMap<String, String>();
				String token = purchase.getToken();
				// The token is overwritten with the purchase's full original JSON, so the receipt
				// field carries that JSON text. customaizeJson later unquotes it into a nested
				// object.
				token = purchase.getOriginalJson();
				post.addEncryptedParameter("receipt", token);
				Utils.debugLog("purchase receipt : " + token);
				post.addEncryptedParameter("orderId", purchase.getOrderId());
				Utils.debugLog("purchase getOrderId : "+purchase.getOrderId());
				post.addEncryptedParameter("signature", purchase.getSignature());
				Utils.debugLog("purchase getSignature : "+purchase.getSignature());
			} else if(isAmazonBilling && purchaseData != null) {
                // Amazon receipt: the SKU replaces product_id and the purchase token is the
                // receipt. The order id comes from the stored Amazon id, and signature is sent as
                // an empty string.
                post.addEncryptedParameter("product_id", purchaseData.getSKU());
                String token = purchaseData.getPurchaseToken();
                post.addEncryptedParameter("receipt", token);
                Utils.debugLog("purchase receipt : " + token);
                String orderId = StatusManager.getInstance().getPropertyManager().getAmazonId();
                post.addEncryptedParameter("orderId", orderId);
                Utils.debugLog("purchase getOrderId : "+orderId);
                token = "";
                post.addEncryptedParameter("signature", token);
                Utils.debugLog("purchase getSignature : "+token);
			} else {
				//領収証が無い場合
				Map<String, String> receipt = new HashMap<String, String>();
				// With no purchase of either kind, fixed receipt, orderId and signature values
				// fill the same three fields, so every request carries those keys.
				receipt.put("purchaseToken", "oilfbipdoggkdnplpfbfmdfk.AO-J1Ox3JzCu0Zd8DPRO0ODQas83ARUm8WFTnXMV4MMx9EWM3Cunq-9uj5Jg0-C5rx-x8HGkIKKP6DobcpZpryxXhRpUIGpDxbTgx3zlv1KolqGz_Qb2dPGCaKY0oDmGQzWWI6CTFRIGTljk9o30KOeiP97WUDNDrpm_FgVDGoo3rz-btdC_x15mx8VMoKjUllFFLryeFazb");
				String str = "\"6mAwxQVlVUTJVUWhlUQN0WDFBDAUhEEwACVMUTDJFUDt1QFggPUMkG\"";
				// Removes the quote characters wrapped around the literal before it goes into the
				// map.
				str = str.replaceAll("\\\"", "");
				receipt.put("developerPayload", str);
				// The map becomes JSON text in one string value; customaizeJson in
				// makeupEncryptedParameters later turns it into a nested object in the sent body.
				String receipt_str = NZHttpPost.toJson(receipt);
				post.addEncryptedParameter("receipt", receipt_str);
				post.addEncryptedParameter("orderId", "12999763169054705758.1319244014705945");
				post.addEncryptedParameter("signature", "gcQpLrJBcgSyOPxqTr1XSRXehwZNvf0ev61WWgj6EwjrrJkvfl2Xlyat4z4QBg5vqzArzYXUC3p0jyqDw+2YXfZjnHbVnxnPBFHfBlPku48rW0pdlAM/nz64Uxs0vzRo9JBb7RonFqXadSiDrpsQNPukIkhhyogI/ETreLHXJDpYfDjgrW5/hRXVAFXII7EVbEy6W0LRCMe9Dxj2HJ0O/OUpH4J1XG741Zo3BlCnEBCm8NrOV4COtWSs34nNtpu+nAmMxwIzx5Bno2KPRAXRsUQ0hH8XvU5JfVPoN0W2F7raZDO16MXpSzyGFI7BzoD9iUDC4asWrtW828KIqZRVuw==");
			}
			
			String country = "";
			String market = "";
			if(isAmazonBilling == false){
				// For Google Play, the value sent as country is getCurrentcy of the SKU details
				// for the 100-point product. Those details must already be in the property manager
				// when the request is built.
				country = StatusManager.getInstance().getPropertyManager().getSkuDetails("jp.co.obraria.nazo.point_100_2").getCurrentcy();
				Utils.debugLog("purchase currency : "+country);
				post.addEncryptedParameter("country", country);
				market = MixpanelUtils.MP_MARKET_GOOGLEPLAY;
			} else {
				// For Amazon, the country is the device's default locale country.
				country = java.util.Locale.getDefault().getCountry();
				post.addEncryptedParameter("country", country);
				market = MixpanelUtils.MP_MARKET_AMAZON;
				
				Log.v("billingwork", "parameters : " + post.parasMap.keySet());
			}

			// The event fires each time the parameters are built. For Amazon the product string is
			// empty, because productId stays P0.
			MixpanelUtils.sendEventAddPoint(Utils.getBaseGameActivity(), point, price, productId.getProductID(), market, country);
		}

		@Override
		protected boolean handleError(int statuscode, String errcd) {
			boolean consume = true;
			// errcd must be numeric text, or parseInt throws NumberFormatException.
			final int errCd = Integer.parseInt(errcd);
			// Google Play error codes above 7 are left to the default handling
			if(StatusManager.getInstance().getPropertyManager().getBillingType() != NZPropertyManager.BillingType.GOOGLEPLAY || errCd <= 7){
				final String msg = Utils.getRString("err_msg_api8_" + errCd);
				// The consume call and the dialog are posted to the UI thread.
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY) {
							// The purchase is consumed before anything is shown; the dialog opens
							// only in the consume callback. This needs the mHelper and purchase
							// set by the Google Play constructors.
							mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(Purchase purchase,IabResult result) {
											Utils.debugLog("apidebug purchase : "+purchase+" , result : "+result.getMessage());
											(NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
											"", msg, Utils.getRString("net_error_dialog_confirm"), "", "", new NZDialogBuilder.NZdialogOnClickListener())).show();
										}
									});
						} else {
				            // On the Amazon path the purchase is marked fulfilled and saved before
				            // the dialog is shown. The path is chosen from the stored billing
				            // type, not from isAmazonBilling.
				            NZPurchasingObserver.PurchaseDataStorage purchaseDataStorage = new NZPurchasingObserver.PurchaseDataStorage(Utils.getBaseGameActivity());
				            
				            purchaseData.setPurchaseTokenFulfilled();
				            purchaseData.setRequestState(NZPurchasingObserver.RequestState.FULFILLED);
							purchaseDataStorage.savePurchaseData(purchaseData);
							(NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
									"", msg, Utils.getRString("net_error_dialog_confirm"), "", "", new NZDialogBuilder.NZdialogOnClickListener())).show();
						}
					}
				});
				return true;
			} else {
				consume = false;
			}
			return consume;
		}
		
	}

}
