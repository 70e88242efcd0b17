/*
 * Builds the points-purchase page of the shop as a fixed-size panel: a background that sets the
 * panel's size, a heading image, six buttons in two columns of three, and a price label above each
 * button. Each button's point amount comes from the static points grid, and its price comes from
 * the SKU details held by the property manager, falling back to the point count as text. A tap
 * that stays within 20 units of its touch-down posts a dialog to the UI thread. That dialog either
 * refuses because the total would exceed 99999 points, or confirms the purchase. Accepting sends
 * user info, runs the purchase through the charging manipulator, and refreshes the status bar
 * after a successful trade.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import inapp.billing.amazon.util.AmazonSKU;
import inapp.billing.util.NZAPPBillingConstant;
import inapp.billing.util.SkuDetails;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class NZShopPointView extends Rectangle implements NZAPPBillingConstant {
	
	/**
	 * Button for one point pack: a transparent ClickableRectangle over the pressed image takes the
	 * clicks, and the pressed image is shown only while a finger is down inside it.
	 */
	public static class PointButtonSprite extends OnOffButtonSprite {
		public static interface OnClickListener {
			public void onClick(int point, String price, float pTouchAreaLocalX, float pTouchAreaLocalY);
		}

		int points = 0;
		String price = "9999";
		ClickableRectangle rec = null;
		/**
		 * Scene position of the last touch-down, used to tell a tap from a drag of the enclosing
		 * scroll view.
		 */
		ScrollView.Point downP = null;

		public PointButtonSprite(float pX, float pY, int p, String price, String filename) {
			super(pX, pY, filename, -1);
			points = p;
			this.price = price;
			setObjects();
		}

		private void setObjects() {
			rec = new ClickableRectangle(onImage.getX(), onImage.getY(), onImage.getWidth(), onImage.getHeight(), Utils.getBaseGameActivity().getVertexBufferObjectManager());
			attachChild(rec);
			rec.setColor(Color.TRANSPARENT);
			onImage.setVisible(false);
		}

		public void setOnClickListener(final OnClickListener onClickListener) {
			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {

				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					onClickListener.onClick(points, price, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			});
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (pSceneTouchEvent.isActionDown() && rec.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				onImage.setVisible(true);
			}
			// Hides the pressed image on release or when the finger leaves the rectangle, so
			// dragging off a button cancels its highlight.
			if (pSceneTouchEvent.isActionUp() || !rec.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				onImage.setVisible(false);
			}
			if (pSceneTouchEvent.isActionDown()) downP = new ScrollView.Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			if (pSceneTouchEvent.isActionUp()) {
				ScrollView.Point p = new ScrollView.Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				
				// A release with no recorded touch-down, or more than 20 units from it, is a drag:
				// for example, down at (100,100) and up at (130,100) is 30 away, so the event is
				// not forwarded and no click fires.
				if (downP==null||p.getDistance(downP) > 20) return false;
			}
			return rec.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
	}

	/**
	 * Static, so across all instances at most one purchase dialog is open at a time; it is set in
	 * showDialog and cleared by the dialog's listener and on each rebuild.
	 */
	private static boolean dialogShowing = false;
	private static final float ox = 18;
	private static final float oy = 140;
	NZStatusBar statusbar = null;
	ArrayList<PointButtonSprite> buttons = new ArrayList<PointButtonSprite>();

	public NZShopPointView(float pX, float pY, NZStatusBar statusbar) {
		super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.statusbar = statusbar;
		setObjects();
	}

	private void setObjects() {
		setBackgroud();
		setText();
		setPointPriceInfo();
		setPointButtons();
		dialogShowing = false;
	}

	/**
	 * Replaces the default pointPrices with prices from the billing data before the buttons are
	 * built, because setPointButtons copies each price into its button. A label at grid cell (x,y)
	 * sits at (78+254x, 164+170y); cell (1,2) lands at (332,504).
	 */
	private void setPointPriceInfo() {
		pointPrices[0][0] = getPointItemPrice(100);
		pointPrices[0][1] = getPointItemPrice(500);
		pointPrices[0][2] = getPointItemPrice(2000);
		pointPrices[1][0] = getPointItemPrice(300);
		pointPrices[1][1] = getPointItemPrice(1000);
		pointPrices[1][2] = getPointItemPrice(3000);
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 3; y++) {
				NZText number = new NZText(pointPrices[x][y]+"", ox+60+x*254, oy+24+y*170, 25, Color.WHITE,100,60,HorizontalAlign.RIGHT);
				attachChild(number);
			}
		}
	}
	
	/**
	 * Picks the SKU scheme by billing type: Google Play keys or Amazon SKUs. If there are no
	 * SkuDetails for that SKU, or they carry no price, the point count is returned as text, so 500
	 * points with no details yields "500".
	 */
	private static String getPointItemPrice(int point) {
		String sku;
		if (StatusManager.getInstance().getPropertyManager().getBillingType() == NZPropertyManager.BillingType.GOOGLEPLAY) {
			sku = SKUTYPE.getSKUType(point).getKey();
		} else {
			sku = AmazonSKU.getAmazonSKU(point).getSku();
		}

		SkuDetails item = StatusManager.getInstance().getPropertyManager().getSkuDetails(sku);
		String price;
		if (item == null) {
			Log.v("billingwork", "updateSKUmenu: updateSku1 sku (" + sku + ") price : " + point);
			price = point+"";
		} else {
			price = item.getPrice();// 価格を取得する
			if (price == null) {
				Log.v("billingwork", "updateSKUmenu: updateSku2 sku (" + sku + ") price : " + point);
				price = point+"";
			} else {
				Log.v("billingwork", "updateSKUmenu: updateSku sku3 (" + sku + ") price : " + price);
			}
		}
		return price;
	}
	
	/**
	 * User info is sent first, and the purchase starts only in its callback. The listener is
	 * registered before doBuyPoints, so a successful trade sends user info again and then
	 * refreshes the status bar with the new total.
	 */
	private void confirmToBuyPoints(final int point, final String price) {
		WebAPI.sendUserInfo(new Runnable() {
			
			@Override
			public void run() {
				NZChargingItemManipulator.getInstance().setListener(new NZChargingItemManipulator.ItemManipulatorListener() {
					@Override
					public void onBuyPointTradeSucceeded() {
						WebAPI.sendUserInfo(new Runnable() {
							
							@Override
							public void run() {
								statusbar.refresh();
							}
						});
					}
				});
				NZChargingItemManipulator.getInstance().doBuyPoints(point, price);
			}
		});
	}

	/**
	 * Point amounts indexed [column][row], matching pointPrices and the button grid.
	 */
	private static int points[][] = { { 100, 500, 2000 }, { 300, 1000, 3000 } };
	/**
	 * Default prices, each replaced by setPointPriceInfo during construction.
	 */
	String pointPrices [][]= {{"100","450","1700"},{"300","850","2600"}};

	private void setPointButtons() {
		// One listener shared by all six buttons; the point and price arrive as arguments from the
		// tapped button.
		final PointButtonSprite.OnClickListener listener = new PointButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(int point, String price, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

				// The dialog must be built on the Android UI thread. The anonymous Runnable copies
				// the point and price into its own fields through setPoint, which returns the
				// Runnable so it can be passed straight to runOnUiThread.
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					int point = 0;
					String price = "9999";
					public Runnable setPoint(int p, String pr) {
						point = p;
						price = pr;
						return this;
					}

					@Override
					public void run() {
						showDialog(point, price);
					}
				}.setPoint(point, price));
			}
		};
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 3; y++) {
				// Buttons sit at (18+254x, 140+168y), so column 1 starts 254 units right of column
				// 0.
				PointButtonSprite button = new PointButtonSprite(ox+x*254, oy+y*168, points[x][y],pointPrices[x][y], "shop_btn1.png");
				buttons.add(button);
				attachChild(button);
				button.setOnClickListener(listener);
			}
		}
	}

	private void showDialog(final int point, final String price) {
		// Ignores taps while a dialog is open, which stops two taps from opening two dialogs.
		if (dialogShowing) return;
		dialogShowing = true;

		final int currentpoint = StatusManager.getInstance().getPointManager().getPoint();
		final int maxpoint = 99999;
		AlertDialog dialog;
		// Rejects a pack that would push the balance past 99999: 98000 held plus a 2000 pack is
		// 100000, which gets the over-limit dialog with only a confirm button.
		if (currentpoint+point>maxpoint){
			dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_buy_point"),
					Utils.getRString("shop_dialog_over_point"), Utils.getRString("shop_dialog_confirm"),
					 "", "", new NZDialogBuilder.NZdialogOnClickListener(){
						@Override
							public void onClick() {
								dialogShowing = false;
						}
					});
									
		}else{
			// The message is formatted with the point count and the price string, in that order.
			dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(), 
											Utils.getRString("shop_dialog_buy_point"),
											String.format(Utils.getRString("shop_dialog_XXpoint_XXprice_buy"), point, price),
											Utils.getRString("shop_dialog_cancel"), "", Utils.getRString("shop_dialog_buy"), 
											new NZDialogBuilder.NZdialogOnClickListener() {

												@Override
												public void onButton1Click(DialogInterface dialog, int which) {
													NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);
												}

												@Override
												public void onButton3Click(DialogInterface dialog, int which) {
													NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
													confirmToBuyPoints(point, price);
												}

												@Override
												public void onClick() {
													dialogShowing = false;
												}
											});
				
		}
		dialog.show();
		
		// Comes after show() because AlertDialog creates its buttons when it is shown. Turning off
		// the platform click sound avoids playing it on top of the game's own button sounds.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
	}


	private void setText() {
		Sprite text;
		float textoffset = 50;
		// Chinese locales move the heading to x=140; English and Spanish then override the
		// position with (17,19).
		if (Utils.isLanguageZh()) {
			textoffset = 140;
			text = Utils.makeSprite(textoffset, 12, "shop_text1.png");
		} else {
			text = Utils.makeSprite(textoffset, 12, "shop_text1.png");
		}
		if (Utils.localeIs("en") || Utils.localeIs("es")) {
			text.setPosition(17, 19);
		}
		attachChild(text);
	}

	private void setBackgroud() {
		Sprite back = Utils.makeButtonSprite(0, 0, "shop1_bg.png");
		// The panel is created with zero size, and here it takes the size of the background image.
		setWidth(back.getWidth());
		setHeight(back.getHeight());
		attachChild(back);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Sends a touch to the first button whose bounds contain the scene point. Otherwise the
		// panel handles it itself.
		for (PointButtonSprite button : buttons) {
			if (button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) return button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

}
