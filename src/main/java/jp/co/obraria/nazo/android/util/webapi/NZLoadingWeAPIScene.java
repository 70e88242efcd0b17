/*
 * Loading scene that, once pushed, fetches user info from the web API and hands control back
 * through WebAPILoadingFinishedListener. onPushed starts runAPITransmition. With no stored user
 * id, that method reports back at once. Otherwise it builds the get-user-info request with its
 * listener and runs it on a new thread via runApi. On success the user status is updated, and then
 * either Google Play point items are consumed or Amazon item info is initialized, before the
 * listener fires. On failure a dialog offers a retry, which re-runs the same api object.
 */
package jp.co.obraria.nazo.android.util.webapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import inapp.billing.amazon.util.AmazonItemBuyer;

import java.util.Map;

import jp.co.obraria.nazo.android.LoadingScene;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;

public class NZLoadingWeAPIScene extends LoadingScene {

	/**
	 * Set only by runGetUserInfo. retry and runApi reuse it, so they must not run before it.
	 */
	WebAPI api;
	WebAPI.API_TYPE apiType;
	WebAPILoadingFinishedListener loadingListener;

	public interface WebAPILoadingFinishedListener {
		public void onFinished(boolean dialogStayed);
	}

	public NZLoadingWeAPIScene(WebAPI.API_TYPE apiType, WebAPILoadingFinishedListener listener) {
		api = null;
		this.apiType = apiType;
		this.loadingListener = listener;
	}

	@Override
	public void onPushed() {
		runAPITransmition();
	}

	/**
	 * 各種API実行
	 */
	private void runAPITransmition(){
		// Only the GetUserInfo type is handled here. When no user id is stored, the listener is
		// told to finish right away and no request is sent.
		if (apiType == WebAPI.API_TYPE.GetUserInfo) {
			if (StatusManager.getInstance().getPropertyManager().hasU_id()) {
				try {
					// U_IDが取得されている場合
					runGetUserInfo();
				} catch (IllegalStateException e) {
					Utils.debugLog("error catch : " + e);
					// The only button on this dialog ends the activity instead of retrying.
					AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
							Utils.getRString("purchase_error_dialog_title"),
							Utils.getRString("purchase_error_dialog_msg"),
							Utils.getRString("net_error_dialog_confirm"),
								"", "",
								new NZDialogBuilder.NZdialogOnClickListener() {
									@Override
									public void onButton1Click(DialogInterface dialog, int arg1) {
										Utils.getBaseGameActivity().finish();
									}
								});
					dialog.show();
				}
			} else {
				//U_IDが取得できない場合は呼び出し元に制御を返す
				loadingListener.onFinished(false);
			}
		}
	}

	/**
	 * もう一度API実行を行う
	 */
	private void retry() {
		// Reuses the api instance and listener built in runGetUserInfo, so a retry that fails
		// again shows the same dialog again.
		runApi();
	}

	/**
	 * ユーザ情報の取得
	 */
	private void runGetUserInfo() {
		api = new NZGetUserInfoAPI();
		api.setWebAPIListener(new WebAPI.NZWebAPIListener() {
			@Override
			public void onFinished(Map<String, String> map) {
				StatusManager.updateUserInfo(map);
				// For Google Play, the listener is called only from the consume callback, after
				// pending point items are consumed. Otherwise it is called right after the Amazon
				// info is initialized.
				if (StatusManager.getInstance().getPropertyManager().getBillingType()
						== NZPropertyManager.BillingType.GOOGLEPLAY) {
					// 消費型アイテムが消費されていない場合は消費を行う
					NZChargingItemManipulator.getInstance()
							.consumePointItems(new Runnable() {
								@Override
								public void run() {
									loadingListener.onFinished(false);
								}
							});
				} else {
					final AmazonItemBuyer amazon = AmazonItemBuyer.getInstance();
					amazon.initInformation();
					loadingListener.onFinished(false);
				}
			}

			@Override
			public void onFailed(Exception e) {
				// The dialog is built and shown on the UI thread, as Android requires for views.
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
								Utils.getRString("net_error_dialog_title"),
								Utils.getRString("net_error_dialog_msg"),
								Utils.getRString("net_error_dialog_confirm"),
								"", "",
								new NZDialogBuilder.NZdialogOnClickListener() {
									@Override
									public void onButton1Click(DialogInterface dialog, int arg1) {
										retry();
									}
								});
						try {
							dialog.show();
						} catch (WindowManager.BadTokenException bte) {
							// 既にアクティビティが終了している時にはエラーを吐く
							Utils.getBaseGameActivity().finish();
						}
					}
				});
			}
		});
		runApi();
	}

	/**
	 * 別スレッドでAPIを実行する
	 */
	private void runApi() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				api.execute();
			}
		});
		thread.start();
	}

}
