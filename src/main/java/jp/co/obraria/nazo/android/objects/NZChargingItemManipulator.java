/*
 * Handles point purchases and item exchanges for the game. doBuyPoints goes through pruchaseFlow:
 * for GOOGLEPLAY billing it first fetches a payload from WebAPI.getPurchaseToken and then starts
 * an IabHelper purchase flow, and for AMAZON billing it goes straight to AmazonItemBuyer.
 * consumePointItems sets up a fresh IabHelper on a background thread and queries the point SKUs.
 * On the UI thread it then walks SKUTYPE values in order, updating prices, reporting each owned
 * purchase to the server and consuming it. Ticket and glove exchanges call web APIs and copy the
 * server's returned values into PointManager before notifying the shared listener.
 */
package jp.co.obraria.nazo.android.objects;

import android.content.DialogInterface;
import android.util.Log;

import inapp.billing.amazon.util.AmazonItemBuyer;
import inapp.billing.util.IabHelper;
import inapp.billing.util.IabResult;
import inapp.billing.util.Inventory;
import inapp.billing.util.NZAPPBillingConstant;
import inapp.billing.util.Purchase;
import inapp.billing.util.SkuDetails;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.MixpanelUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.NZAddGloveAPI;
import jp.co.obraria.nazo.android.util.webapi.NZAddTicketAPI;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

/**
 * お金で変動するアイテムを管理するクラス
 * 
 * @see NZAPPBillingConstant
 * 
 */
public class NZChargingItemManipulator implements NZAPPBillingConstant {
	/**
	 * Lazily created singleton; getInstance is not synchronized, so the null check and the
	 * creation are not atomic across threads.
	 */
	private static NZChargingItemManipulator instance = null;
	
	public static final boolean apiEnable = true;
	
	public static NZChargingItemManipulator getInstance() {
		if (instance == null)
			instance = new NZChargingItemManipulator();
		return instance;
	}

	/**
	 * Receives exchange results; it starts as a do-nothing ItemManipulatorListener so callbacks
	 * need no null check until setListener replaces it.
	 */
	ItemManipulatorListener listener = new ItemManipulatorListener();
	/**
	 * Static guard against overlapping consumeItems runs. It is set before IabHelper setup and
	 * cleared as soon as setup finishes, before the inventory query starts. A call made while
	 * setup is pending does nothing and returns null.
	 */
	private static boolean consumingItem = false;

	/**
	 * Callback base with empty bodies; callers override only the events they need.
	 */
	public static class ItemManipulatorListener {
		public void onBuyPointTradeSucceeded() {
		};

		public void onBuyPointTradeFailed() {
		};
		
		public void onExchangeTicketsSucceeded() {
			
		}
		public void onExchangeTicketsFailed() {
			
		}
		public void onExchangeGlovesSucceeded() {
			
		}
		public void onExchangeGlovesFailed() {
				
		}

	};

	/**
	 * Starts a purchase of the given point pack; all store and server work is asynchronous and
	 * this returns at once.
	 */
	public void doBuyPoints(int point, final String price) {

		pruchaseFlow(point);
	}

	/**
	 * 購入したポイント系のアイテムを消費・未消費もろもろチェックして消費リクエストを投げる
	 * 
	 * @param afterConsume 消費が終わった際に実行される処理
	 * @throws IllegalStateException
	 * 
	 */
	public void consumePointItems( final Runnable afterConsume) throws IllegalStateException {
		Utils.debugLog("apiwork sku  確認");
		// Runs consumeItems off the calling thread. afterConsume runs on the UI thread after a
		// successful inventory query, or directly on this background thread when IabHelper setup
		// throws NullPointerException.
		new Thread(new Runnable(){
			@Override
			public void run() {
				consumeItems(afterConsume);
			}}).start();
		
	
	}
	

	/**
	 * Returns the new helper, or null when a run is already in progress; consumePointItems
	 * discards the result.
	 */
	private IabHelper consumeItems(final Runnable afterConsume) throws IllegalStateException {
		IabHelper mHelper = null;
		

		// in-app billing
		if (consumingItem) {
			
		} else {
			consumingItem = true;
			mHelper = new IabHelper(Utils.getBaseGameActivity(),
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkQrFb5JgqzUA8qdpnauWVvFSrsrwUF2CfjkN0WHcJxlK5zq8CafqxqHJJO0fzDuLN7LR3ycg6zFKBllUswI8VUILtkwHzQF78q3JWfjBTbq3auxroQCV8EyoumNzQBnM8d60eMqiZKicANtJHxK5nuuTkQ7AfHB/DQcidvGmnOIFjpjqm8xEw7/34nZCrJpYw/meXMam+m2U1e+080CycVQp9bFCqtBZWPN5U9ybBUdjXsx2CkLX/KbyyDqESH2Wr6MBKJGJGJKnvSXGX+BSZXkh4ku0miClrhyzDEICIx/4SrwspB3kmxhY+pqDKTBsVNrfcKUQjT5rOZibD2sY2wIDAQAB");
			mHelper.enableDebugLogging(true);
			try {
				// Final copy so the anonymous callbacks below can reuse the same helper for the
				// query and the consumes.
				final IabHelper helper = mHelper;

				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult result)
							throws IllegalStateException {
						Utils.debugLog("purchase IabSetup finished result : " + result);
						// Queries these six point SKUs with details, so the inventory carries both
						// their prices and any unconsumed purchases.
						List<String> skus = new LinkedList<String>();
						skus.add("jp.co.obraria.nazo.point_100_2");
						skus.add("jp.co.obraria.nazo.point_300_2");
						skus.add("jp.co.obraria.nazo.point_500_2");
						skus.add("jp.co.obraria.nazo.point_1000_2");
						skus.add("jp.co.obraria.nazo.point_2000_2");
						skus.add("jp.co.obraria.nazo.point_3000_2");

						Utils.debugLog("purchase Query Started");
						consumingItem = false;
						try {
							helper.queryInventoryAsync(true, skus,
									new IabHelper.QueryInventoryFinishedListener() {

										@Override
										public void onQueryInventoryFinished(
												IabResult result, final Inventory inv)
												throws IllegalStateException {
											Utils.debugLog("purchase QueryFinished  result : "
													+ result.toString() + " inv :" + inv);
											// On query failure nothing happens and afterConsume is
											// not run.
											if (result.isFailure()) {

											} else {
												// consumeSku only starts the asynchronous chain, so
												// afterConsume runs right after it starts, not after
												// the report and consume steps finish.
												Utils.getBaseGameActivity().runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																consumeSku(0, inv, helper);

																if (afterConsume != null) {
																	afterConsume.run();
																}

															}
														});

											} // if

										}

									});

						} catch (IllegalStateException e) {
							// queryInventoryAsync threw, so an error dialog is shown whose confirm
							// button finishes the activity.
							Utils.debugLog("error catch : " + e);
							NZDialogBuilder
									.makeADialog(
											Utils.getBaseGameActivity(),
											Utils.getRString("purchase_error_dialog_title"),
											Utils.getRString("purchase_error_dialog_msg"),
											Utils.getRString("net_error_dialog_confirm"), "",
											"", new NZDialogBuilder.NZdialogOnClickListener() {

												@Override
												public void onButton1Click(
														DialogInterface dialog, int which) {
													Utils.getBaseGameActivity().finish();

												}
											}).show();
						}

					}
				});
			} catch (NullPointerException e) {
				// A NullPointerException from setup switches the billing type to AMAZON for later
				// purchases, runs afterConsume at once and initialises the Amazon buyer instead.
				StatusManager.getInstance().getPropertyManager()
						.setBillingType(NZPropertyManager.BillingType.AMAZON);
				if (afterConsume != null) {
					afterConsume.run();
				}
				// Amazon 用の初期化
				AmazonItemBuyer buyer = AmazonItemBuyer.getInstance();
				buyer.initInformation();
			}

		}
		return mHelper;

	}
	


	/**
	 * アイテムの値段を入れ込む
	 * 
	 * @param sku
	 */
	public static void updateItemPrice(SkuDetails sku) {
		// Logs before the null check, so a missing SKU detail still shows up in the log.
		Log.i("billingwork", "updateItem: put sku (" + sku + ")");
		if (sku != null) {
			StatusManager.getInstance().getPropertyManager().updateItem(sku);
		}
	}

	/**
	 * Walks SKUTYPE.values() by index from 0. Each step copies that SKU's price into
	 * NZPropertyManager. If inv holds a purchase for it, the step reports it to the server and
	 * consumes it once the server succeeds. With N values, the call with index N hits the bound
	 * check and ends the recursion.
	 */
	private void consumeSku(final int skuIndex, final Inventory inv, final IabHelper mHelper) {
		if (skuIndex < 0 || skuIndex >= NZAPPBillingConstant.SKUTYPE.values().length) {// 消費すべきItemがなくなった
			// end

			return;
		}
		// updateItemPrice skips a null detail, so an SKU missing from the query leaves the stored
		// price untouched.
		SkuDetails sku = inv.getSkuDetails(NZAPPBillingConstant.SKUTYPE.values()[skuIndex].getKey());
		updateItemPrice(sku);

		final Purchase p = inv.getPurchase(NZAPPBillingConstant.SKUTYPE.values()[skuIndex]
				.getKey());
		if (p != null) {
			// The consume request is sent only after the server accepts the purchase. A purchase
			// whose report fails stays unconsumed in the store inventory and is found again on the
			// next consumePointItems run.
			reflectItemToPoint(p, inv, mHelper, new WebAPI.APITransactionListener() {

				@Override
				public void onSucceed() {
					if (p != null) {
						mHelper.consumeAsync(p,
								new IabHelper.OnConsumeFinishedListener() {

									@Override
									public void onConsumeFinished(
											Purchase purchase,
											IabResult result) {

										// On consume success the walk continues from the next
										// index and the activity UI is refreshed; on failure
										// nothing further happens here.
										if (!result.isFailure()) {
											consumeSku(skuIndex + 1, inv, mHelper);

											Utils.getBaseGameActivity().updateUI();

										}
									}
								});
					}

				}

				@Override
				public void onFaild(Exception e) {

					// Only ServerErrorException shows a dialog; other failures end this SKU
					// without any message.
					if (e instanceof WebAPI.ServerErrorException) {
						Utils.getBaseGameActivity().runOnUiThread(
								new Runnable() {

									@Override
									public void run() {
										NZDialogBuilder
												.makeADialog(
														Utils.getBaseGameActivity(),
														Utils.getRString("net_error_dialog_title"),
														Utils.getRString("net_error_server_dialog_msg"),
														Utils.getRString("net_error_dialog_confirm"),
														"",
														"",
														new NZDialogBuilder.NZdialogOnClickListener() {

														}).show();
									}
								});
					}

				}

				@Override
				public void onFinished(Map<String, String> allParams) {

				}

			});
		}
		// Moves to the next SKU at once, without waiting for the asynchronous report and consume
		// started above.
		consumeSku(skuIndex + 1, inv, mHelper);

	}

	/**
	 * Maps the purchased SKU string to its SKUTYPE and sends the pack's store price string, its
	 * point value, the purchase and the helper to WebAPI.sendAddPoint. An unknown SKU sends
	 * nothing, and listener is then never called.
	 */
	private void reflectItemToPoint(Purchase p, Inventory inv, IabHelper mHelper, WebAPI.APITransactionListener listener) {
		NZAPPBillingConstant.SKUTYPE sku = NZAPPBillingConstant.SKUTYPE.getSKUType(p.getSku());
		if (sku != null) {
			WebAPI
					.sendAddPoint(inv.getSkuDetails(sku.getKey()).getPrice(), sku.getValue(), p, mHelper, listener);

		}

	}

	/**
	 * Strips both yen-sign forms and thousands commas before parsing, so "￥1,200" becomes "1200"
	 * and returns 1200.0. Any other symbol or text makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public static float converStringToCurrency(String price) {
		String s = price.replace("¥", "").replace("￥", "")
				.replace(",", "");
		Utils.debugLog("seiki price  : " + s);

		return Float.parseFloat(s);
	}

	/**
	 * Maps a point amount to its product id; any amount other than 100, 300, 500, 1000, 2000, 3000
	 * or 5000 gives the empty string.
	 */
	private String getSku(int point) {
		String sku = "";

		switch (point) {
		case 100:
			sku = "jp.co.obraria.nazo.point_100_2";
			break;
		case 300:
			sku = "jp.co.obraria.nazo.point_300_2";
			break;
		case 500:
			sku = "jp.co.obraria.nazo.point_500_2";
			break;
		case 1000:
			sku = "jp.co.obraria.nazo.point_1000_2";
			break;
		case 2000:
			sku = "jp.co.obraria.nazo.point_2000_2";
			break;
		case 3000:
			sku = "jp.co.obraria.nazo.point_3000_2";
			break;
		case 5000:
			sku = "jp.co.obraria.nazo.point_5000_2";
			break;
		}

		return sku;
	}

	private void pruchaseFlow(final int point) {

		// Google Play purchases need a server-issued payload first; Amazon skips that step and
		// gets an empty token.
		if (StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY) {
			// GooglePlay

			WebAPI.getPurchaseToken(new WebAPI.APITransactionListener() {

				@Override
				public void onSucceed() {
				}

				@Override
				public void onFinished(Map<String, String> allParams) {
					// The payload comes from the developer_payload entry; when it is absent, a
					// fixed placeholder string is used instead.
					String purchase_token = allParams.get("developer_payload");
					if (purchase_token == null) {
						purchase_token = "test_purchase_token";
					}
					//先頭の文字が"であれば前後の1文字ずつを取り除く
					if(purchase_token.length() > 2 && purchase_token.charAt(0) == '\"')
						purchase_token = purchase_token.substring(1, purchase_token.length()-1);
					// The trim above drops the first and last characters, so "\"abc\"" becomes
					// "abc". A token of length 2 or less, such as "\"\"", is passed on unchanged.
					appBillingRequest(point, purchase_token);

				}

				@Override
				public void onFaild(Exception e) {
					// When the payload request fails, a network error dialog is shown on the UI
					// thread and no purchase is started.
					Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
									NZDialogBuilder.makeADialog(
											Utils.getBaseGameActivity(),
											Utils.getRString("net_error_dialog_title"),
											Utils.getRString("net_error_dialog_msg"),
											Utils
													.getRString("net_error_dialog_confirm"),
											"", "", new NZDialogBuilder.NZdialogOnClickListener() {

											}).show();
							}
					});
				}
			});

		} else {
			// Amazon

			appBillingRequest(point, "");
		}

	}

	/**
	 * For Google Play, a fresh IabHelper is set up and launchPurchaseFlow runs with request code
	 * 10001 and the token as developer payload. Its finish callback only logs, so the purchase is
	 * reported and consumed only when consumePointItems next runs.
	 */
	private void appBillingRequest(int point, String purchase_token) {
		
		NZPropertyManager.BillingType billing_type = StatusManager.getInstance().getPropertyManager().getBillingType();
		String sku = getSku(point);
		Utils.debugLog("purchasework　billing sku : " + sku + " , billing type : " + billing_type);
		if (StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY) {

			/**
			 * GoogleInAppBilling
			 */

			final IabHelper purchaser = new IabHelper(Utils.getBaseGameActivity(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkQrFb5JgqzUA8qdpnauWVvFSrsrwUF2CfjkN0WHcJxlK5zq8CafqxqHJJO0fzDuLN7LR3ycg6zFKBllUswI8VUILtkwHzQF78q3JWfjBTbq3auxroQCV8EyoumNzQBnM8d60eMqiZKicANtJHxK5nuuTkQ7AfHB/DQcidvGmnOIFjpjqm8xEw7/34nZCrJpYw/meXMam+m2U1e+080CycVQp9bFCqtBZWPN5U9ybBUdjXsx2CkLX/KbyyDqESH2Wr6MBKJGJGJKnvSXGX+BSZXkh4ku0miClrhyzDEICIx/4SrwspB3kmxhY+pqDKTBsVNrfcKUQjT5rOZibD2sY2wIDAQAB");
			purchaser.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					Utils.debugLog("purchased　setup result : " + result.toString());
					
					purchaser.launchPurchaseFlow(Utils.getBaseGameActivity(), 
							sku, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
									
								@Override
								public void onIabPurchaseFinished(IabResult result, Purchase info) {
									Utils.debugLog("purchasework Result : " + result.toString() + " info " + info);
									if (info != null) {
										Utils.debugLog("purchasework result : " + result + " info " + info.getSku());
									}
								}
							}, purchase_token);
					
				}
			});

		} else if (billing_type == NZPropertyManager.BillingType.AMAZON) {

			Utils.debugLog("billingwork amazon!! point : "
					+ point + " , purchase token");
			// Amazon purchases are handed to AmazonItemBuyer by point amount alone; the token
			// plays no part on this path.
			AmazonItemBuyer buyer = AmazonItemBuyer.getInstance();

			buyer.buyPoint(point);

		}
	}
	
	/**
	 * Logs an analytics event, then sends the exchange to the server. On success the server's
	 * values replace the local point state and the used-ticket counter is reset to 0 before the
	 * listener is told.
	 */
	public void doExchangeTickets(int ticketCount, int point, WebAPI.ITEMADD_TYPE type) {
		WebAPI api = new NZAddTicketAPI(ticketCount, point, type);
		MixpanelUtils.sendEventAddTicket(Utils.getBaseGameActivity(), type.getValue(), point, ticketCount);
		api.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> allParams) {
				StatusManager.synchronizePointManager(allParams);
				StatusManager.getInstance().getPointManager().setUsedTicket(0);
				listener.onExchangeTicketsSucceeded();
			}
			
			@Override
			public void onFailed(Exception exception) {
				listener.onExchangeTicketsFailed();
			}
		});
		api.execute();
	}
	
	public void doEnchageGloves(int gloveCount, int point, WebAPI.ITEMADD_TYPE type) {
		
		// The current used-glove count is sent as the stage argument and reset to 0 once the
		// server answers; otherwise the flow matches doExchangeTickets.
		int stage = StatusManager.getInstance().getPointManager().getUsedGlove();
		
		WebAPI api = new NZAddGloveAPI(gloveCount, stage, point, type);
		MixpanelUtils.sendEventAddGlove(Utils.getBaseGameActivity(), type.getValue(), point, gloveCount);
		api.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			
			@Override
			public void onFinished(Map<String, String> allParams) {
				StatusManager.synchronizePointManager(allParams);
				StatusManager.getInstance().getPointManager().setUsedGlove(0);
				listener.onExchangeGlovesSucceeded();
			}
			
			@Override
			public void onFailed(Exception exception) {
				listener.onExchangeGlovesFailed();
			}
		});
		api.execute();
	}
	
	public void doConsumePoints(final int points, Runnable whenSucceed) {
		consumePointsSucceeded(points, whenSucceed);
	}
	
	public void doConsumeTickets(final int tickets, Runnable whenSucceed) {
		consumeTicketsSucceeded(tickets, whenSucceed);
	}
	
	private void consumeTicketsSucceeded(final int tickets, final Runnable whenSucceed) {
		// Takes one ticket whatever the tickets argument holds, then queues whenSucceed on the
		// update thread.
		StatusManager.getInstance().getPointManager().consumeTicket(1);
		Utils.getBaseGameActivity().runOnUpdateThread(whenSucceed);
	}
	
	/**
	 * Deducts locally with no server call, e.g. a balance of 300 with points 100 leaves 200, then
	 * queues whenSucceed on the update thread.
	 */
	private void consumePointsSucceeded(final int points, final Runnable whenSucceed) {
		final int point = StatusManager.getInstance().getPointManager().getPoint();
		StatusManager.getInstance().getPointManager().setPoint(point - points);
		Utils.getBaseGameActivity().runOnUpdateThread(whenSucceed);
	}
	
	/**
	 * Local-only exchange: for example, 500 points and 2 gloves with point 100 and gloveCount 3
	 * become 400 points and 5 gloves.
	 */
	private void exchangeGlovesSucceeded(final int gloveCount, final int point) {
		final StatusManager SM = StatusManager.getInstance();
		final PointManager PM = SM.getPointManager();
		int currentpoint = PM.getPoint();
		int currentglove = PM.getGlove();
		currentpoint -= point;
		currentglove += gloveCount;
		PM.setPoint(currentpoint);
		PM.setGlove(currentglove);
		listener.onExchangeGlovesSucceeded();
	}
	
	/**
	 * Same local arithmetic as the glove case, moving point into tickets, e.g. 300 points and 1
	 * ticket with point 100 and ticketCount 2 give 200 and 3.
	 */
	private void exchangeTicketsSucceeded(final int ticketCount, final int point) {
		StatusManager SM = StatusManager.getInstance();
		PointManager PM = SM.getPointManager();
		int currentpoint = PM.getPoint();
		int currentticket = PM.getTicket();
		currentpoint -= point;
		currentticket += ticketCount;
		PM.setPoint(currentpoint);
		PM.setTicket(currentticket);
		listener.onExchangeTicketsSucceeded();
	}
	
	/**
	 * Adds point to the balance, e.g. 200 plus 300 gives 500, then notifies the listener.
	 */
	private void buyPointSucceeded(final int point, final float value) {
		StatusManager SM = StatusManager.getInstance();
		PointManager PM = SM.getPointManager();
		int currentpoint = PM.getPoint();
		currentpoint += point;
		PM.setPoint(currentpoint);
		listener.onBuyPointTradeSucceeded();
	}

	/**
	 * Replaces the listener for all later exchange callbacks; because the instance is shared, the
	 * latest caller's listener receives every result.
	 */
	public void setListener(ItemManipulatorListener listener) {
		this.listener = listener;
	}

}
