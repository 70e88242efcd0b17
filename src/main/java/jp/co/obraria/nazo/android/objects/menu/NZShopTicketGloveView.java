/*
 * A shop panel that lays out a background, a heading sprite and a grid of point-priced buttons for
 * exchanging app points into tickets and gloves. A button click plays a sound and posts to the
 * Android UI thread. There the current point, ticket or glove count is read from StatusManager,
 * and either a refusal dialog or a confirm dialog is shown. Confirming calls a static
 * confirmToExchange method, which puts a success listener on the NZChargingItemManipulator
 * singleton before starting the exchange. A donation path opens DonationTicketPopupScene and calls
 * WebAPI directly. Touches are routed by hand to whichever button holds the touch point.
 */
package jp.co.obraria.nazo.android.objects.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator;
import jp.co.obraria.nazo.android.objects.NZChargingItemManipulator.ItemManipulatorListener;
import jp.co.obraria.nazo.android.objects.menu.DonationTicketPopupScene.DonationListener;
import jp.co.obraria.nazo.android.objects.menu.NZShopPointView.PointButtonSprite;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.NZDialogBuilder.NZdialogOnClickListener;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.webapi.WebAPI;
import jp.co.obraria.nazo.android.util.webapi.WebAPI.APITransactionListener;
import jp.co.obraria.nazo.android.util.webapi.WebAPI.ITEMADD_TYPE;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class NZShopTicketGloveView extends Rectangle {
	/**
	 * Tickets granted by a donation, and the fewest points the player must hold before the
	 * donation popup opens.
	 */
	static final int DONATION_TICKET_COUNT = 5;
	static final int DONATION_TICKET_MINIMUM_PRICE = 10;
	/**
	 * Unit prices; each bundle price below is the count times these, e.g. 5 gloves cost 5 × 30 =
	 * 150 and 20 tickets cost 20 × 100 = 2000.
	 */
	public static final int SINGLE_GLOVE_PRICE = 30;
	public static final int SINGLE_TICKET_PRICE = 100;
	/**
	 * TicketOPoint is the top-left button position of the ticket grid and TicketDPoint the step
	 * between columns (X) and rows (Y).
	 */
	static final ScrollView.Point TicketOPoint = new ScrollView.Point(25.0f, 190.0f);
	static final ScrollView.Point TicketDPoint = new ScrollView.Point(170.0f, 166.0f);
	/**
	 * Parallel arrays: index i gives the price and ticket count of the i-th ticket button, so both
	 * must have at least as many entries as the button loop runs.
	 */
	static final int[] ticketPoints = {100, 300, 500, 1000, 2000};
	static final int[] ticketCounts = {1, 3, 5, 10, 20};
	/**
	 * Origin and column/row step of the glove button grid, used like the ticket pair above.
	 */
	static final ScrollView.Point GloveOPoint = new ScrollView.Point(36.0f, 464.0f);
	static final ScrollView.Point GloveDPoint = new ScrollView.Point(120.0f, 146.0f);
	static final int[] glovePoints = {30, 150, 300};
	static final int[] gloveCounts = {1, 5 , 10};
	
	/**
	 * Stays null unless the donation button is built; onAreaTouched checks for null before using
	 * it.
	 */
	PointButtonSprite donationButton = null;
	/**
	 * Kept so onAreaTouched can find the button under a touch.
	 */
	ArrayList<PointButtonSprite> ticketButtons = new ArrayList<PointButtonSprite>();
	ArrayList<PointButtonSprite> gloveButtons = new ArrayList<PointButtonSprite>();
	/**
	 * Refreshed after a successful exchange or donation so the shown counts follow the stored
	 * ones.
	 */
	NZStatusBar statusbar = null;
	Sprite background = null;
	/**
	 * The rectangle starts at 0×0 and takes its real size from the background sprite in
	 * setBackground.
	 */
	public NZShopTicketGloveView(float pX, float pY, NZStatusBar statusbar) {
		super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.statusbar = statusbar;
		setObjects();
	}
	
	/**
	 * The background is attached first so that the text and buttons, attached later, are drawn
	 * over it.
	 */
	private void setObjects() {
		setBackground();
		setText();
		setButtons();
	}
	private void setButtons() {
		setTicketButtons();
		setGloveButtons();
	}
	private void setTicketButtons() {
		// The first onClick argument is used as the ticket count, and the price string is parsed
		// back to an int with Integer.parseInt; a non-numeric string would throw here.
		PointButtonSprite.OnClickListener listener = new PointButtonSprite.OnClickListener() {
			@Override
			public void onClick(int point, String price, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				// AlertDialogs must be built on the Android UI thread, so the dialog work is
				// posted there rather than run in the touch callback.
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					// setInfo copies the click values into this Runnable and returns it, so it can
					// be built and passed in one expression; the 0 and 9999 defaults are always
					// overwritten before run.
					int ticket = 0;
					int point = 9999;
					public Runnable setInfo(int t, int p) {
						this.ticket = t;
						this.point = p;
						return this;
					}
					@Override
					public void run() {
						doTicketClicked(ticket ,point);
					}
				}.setInfo(point, Integer.parseInt(price)));
			}
		};
		
		// The values captured by setInfo are not read here; run only starts the donation flow,
		// which uses its own fixed count and minimum.
		PointButtonSprite.OnClickListener donationListener = new PointButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(int point, String price, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					int ticket = 0;
					int point = 9999;
					public Runnable setInfo(int t, int p) {
						this.ticket = t;
						this.point = p;
						return this;
					}
					@Override
					public void run() {
						doDonationTicketClicked();
					}
				}.setInfo(point, Integer.parseInt(price)));
			}
		};
		
		// Column is i % 3 and row is i / 3, so buttons 0–2 sit at x 25, 195, 365 on y 190, and
		// buttons 3–4 at x 25, 195 on y 356.
		for (int i = 0 ; i< 5; i++) {
			PointButtonSprite button = new PointButtonSprite(
					TicketOPoint.X + TicketDPoint.X * (i %3), 
					TicketOPoint.Y + TicketDPoint.Y  * (i/3),
					ticketCounts[i],
					new StringBuilder().append(ticketPoints[i]).toString(),
					"shop_btn2.png");
			ticketButtons.add(button);
			attachChild(button);
		}
		for (PointButtonSprite b : ticketButtons) {
			b.setOnClickListener(listener);
		}
		boolean alreadyDonated  = true;
		if (!alreadyDonated) {
			// Placed at column 2, row 1 (x 365, y 356), the slot the five ticket buttons leave
			// empty.
			donationButton = new PointButtonSprite(
					TicketOPoint.X + TicketDPoint.X * 2, 
					TicketOPoint.Y + TicketDPoint.Y  * 1,
					ticketCounts[0],
					new StringBuilder().append(ticketPoints[0]).toString(),
					"shop_btn2.png");
			donationButton.setOnClickListener(donationListener);
			attachChild(donationButton);
		}
	}

	/**
	 * The listener is set before doExchangeTickets so the success callback reaches this status
	 * bar; it replaces any listener set earlier on the shared singleton. A null statusbar is
	 * allowed.
	 */
	public static void confirmToExchangeTicket(final NZStatusBar statusbar, final int ticketCount, final int point, final ITEMADD_TYPE type) {
		NZChargingItemManipulator.getInstance().setListener(new ItemManipulatorListener() {
			@Override
			public void onExchangeTicketsSucceeded() {
				if (statusbar != null) {
					statusbar.refresh();
				}
			}
		});
		NZChargingItemManipulator.getInstance().doExchangeTickets(ticketCount, point, type);
	}

	/**
	 * Checks run in order: enough points first, then whether the ticket total after the purchase
	 * is legal. The first failure shows an OK-only dialog, e.g. 250 points against a 300-point
	 * bundle gives the insufficient-point message even if the ticket total would also be too high.
	 */
	private void doTicketClicked(final int ticketCount, final int point) {
		final int currentpoint = StatusManager.getInstance().getPointManager().getPoint();
		final int currentticket = StatusManager.getInstance().getPointManager().getTicket();
		AlertDialog dialog = null;
		if (currentpoint < point) {
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_ticket_change"), 
					Utils.getRString("shop_dialog_insufficent_point"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {
						
					});
		}  else if (!PointManager.isTicketLegal(currentticket + ticketCount)){
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_ticket_change"), 
					Utils.getRString("shop_dialog_ticket_over"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {
						
					});
		} else {
			// Arguments go in as point then ticketCount, which must match the order of the
			// placeholders in the resource string.
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_ticket_change"), 
					String.format(Utils.getRString("shop_dialog_XXticket_XXpoint_change"), point, ticketCount), 
					Utils.getRString("shop_dialog_cancel"), 
					"", 
					Utils.getRString("shop_dialog_ok"),
					new NZdialogOnClickListener() {
						@Override
						public void onButton1Click(DialogInterface dialog, int which) {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
							Utils.debugLog("キャンセル");
						}
						@Override
						public void onButton3Click(DialogInterface dialog, int which) {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
							Utils.debugLog("交換");
							confirmToExchangeTicket(statusbar, ticketCount, point, ITEMADD_TYPE.AppPoint);
						}
					}
					);
		}
		// show() comes first because an AlertDialog builds its buttons when first shown. System
		// click sounds are then turned off, since the listeners play the game's own sound effects.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
	}

	/**
	 * Same two checks as doTicketClicked, but against the fixed minimum of 10 points and the fixed
	 * count of 5 tickets. When both pass, the dialog is replaced by a pushed popup scene that is
	 * given the current points.
	 */
	private void doDonationTicketClicked() {
		final int currentpoint = StatusManager.getInstance().getPointManager().getPoint();
		final int currentticket = StatusManager.getInstance().getPointManager().getTicket();
		AlertDialog dialog;
		if (currentpoint < DONATION_TICKET_MINIMUM_PRICE) {
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_ticket_change"), 
					Utils.getRString("shop_dialog_insufficent_point"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {
						
					});
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
		}  else if (!PointManager.isTicketLegal(currentticket + DONATION_TICKET_COUNT)){
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_ticket_change"), 
					Utils.getRString("shop_dialog_ticket_over"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {
						
					});
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
		} else {
			final NZShopTicketGloveView view = this;
			Utils.getBaseGameActivity().pushScene(new DonationTicketPopupScene(currentpoint, new DonationListener() {
				
				@Override
				public void onDonation(final int donationPoints) {
					// The popup reports -1 when no amount was chosen, and then nothing is sent.
					if (donationPoints != -1) {
						// Sends the chosen points and the 5 tickets as a DONATION-type item add;
						// the callbacks below update local state only after the server answers.
						WebAPI.addTicketAPIAsync(donationPoints, DONATION_TICKET_COUNT, ITEMADD_TYPE.DONATION, new APITransactionListener() {
							
							@Override
							public void onSucceed() {
								// On success the used-glove counter is cleared, the status bar
								// redrawn, the donated amount stored and the background rebuilt.
								StatusManager.getInstance().getPointManager().setUsedGlove(0);
								statusbar.refresh();
								StatusManager.getInstance().getPointManager().setPayDonation(donationPoints);
								view.refleshBackground();
							}
							@Override
							public void onFaild(Exception e) {
								//APIが失敗したので、ユーザ情報をもう一度取ってくる。
								WebAPI.getUserInfoAsync(new APITransactionListener() {
									
									@Override
									public void onSucceed() {
										// After the refetch both used counters are cleared before
										// redrawing; if the refetch also fails, nothing is
										// updated.
										StatusManager.getInstance().getPointManager().setUsedGlove(0);
										StatusManager.getInstance().getPointManager().setUsedTicket(0);
										statusbar.refresh();
										view.refleshBackground();
									}
									
									@Override
									public void onFaild(Exception e) {
										
									}
								});
							}
						});
					}
				}
				
				@Override
				public void onCanceled() {
				
				}
			}));

		}
	}
	/**
	 * Same click pattern as the ticket buttons, with the first onClick argument used as the glove
	 * count.
	 */
	private void setGloveButtons() {
		PointButtonSprite.OnClickListener listener = new PointButtonSprite.OnClickListener() {
			@Override
			public void onClick(int point, String price, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
				Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
					int glove = 0;
					int point = 9999;
					public Runnable setInfo(int t, int p) {
						this.glove = t;
						this.point = p;
						return this;
					}
					@Override
					public void run() {
						doGloveClicked(glove,point);
					}
				}.setInfo(point, Integer.parseInt(price)));
			}
		};

		// Column is i % 4 and row is i / 4, so the three buttons share row 0 at x 36, 156, 276 on
		// y 464.
		for (int i = 0 ; i< 3; i++) {
			PointButtonSprite button = new PointButtonSprite(
					GloveOPoint.X + GloveDPoint.X * (i %4), 
					GloveOPoint.Y + GloveDPoint.Y  * (i/4),
					gloveCounts[i],
					new StringBuilder().append(glovePoints[i]).toString(),
					"shop_btn3.png");
			gloveButtons.add(button);
			attachChild(button);
		}
		for (PointButtonSprite b : gloveButtons) {
			b.setOnClickListener(listener);
		}
	}
	/**
	 * Like confirmToExchangeTicket, but it also runs doWhenSucceeded after the status bar refresh;
	 * both may be null, and this class passes null.
	 */
	public static void confirmToExchangeGlove(final NZStatusBar statusbar, final int gloveCount, final int point, final ITEMADD_TYPE type, final Runnable doWhenSucceeded) {
		NZChargingItemManipulator.getInstance().setListener(new ItemManipulatorListener() {
			@Override
			public void onExchangeGlovesSucceeded() {
				if (statusbar != null) {
					statusbar.refresh();
				}
				if (doWhenSucceeded != null) {
					doWhenSucceeded.run();
				}
			}
		});
		NZChargingItemManipulator.getInstance().doEnchageGloves(gloveCount, point, type);
	}
	/**
	 * Mirrors doTicketClicked for gloves: the points check comes first, then isGloveLegal on the
	 * glove total after the purchase, then a confirm dialog.
	 */
	private void doGloveClicked(final int glove, final int point) {
		final int currentpoint = StatusManager.getInstance().getPointManager().getPoint();
		final int currentglove = StatusManager.getInstance().getPointManager().getGlove();
		// Logs the glove total the purchase would produce, before any check is made.
		Utils.debugLog("購買後グローブ　" + (currentglove + glove));
		AlertDialog dialog = null;
		if (currentpoint < point) {
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_glove_change"), 
					Utils.getRString("shop_dialog_insufficent_point"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {

					});
		}  else if (!PointManager.isGloveLegal(currentglove + glove)){
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_glove_change"), 
					Utils.getRString("shop_dialog_glove_toomany"), 
					Utils.getRString("shop_dialog_ok"), 
					"", 
					"", 
					new NZDialogBuilder.NZdialogOnClickListener() {

					});
		} else {
			dialog = NZDialogBuilder.makeADialog(
					Utils.getBaseGameActivity(),
					Utils.getRString("shop_dialog_glove_change"), 
					String.format(Utils.getRString("shop_dialog_XXglove_XXpoint_change"), point, glove), 
					Utils.getRString("shop_dialog_cancel"), 
					"", 
					Utils.getRString("shop_dialog_confirm"), 
					new NZdialogOnClickListener() {
						@Override
						public void onButton1Click(DialogInterface dialog, int which) {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
						}

						@Override
						public void onButton3Click(DialogInterface dialog, int which) {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
							confirmToExchangeGlove(statusbar, glove, point, ITEMADD_TYPE.AppPoint, null);
						}
					}
					);
		}
		
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
	}
	private void setText() {
		// Created at (33, 12) and moved to (90, 11) for the two languages handled below.
		Sprite text = Utils.makeSprite(33, 12, "shop_text2.png");
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			//英語・スペイン語対応。
			text.setPosition(90, 11);
		}
		attachChild(text);
	}
	/**
	 * The rectangle's width and height come from the background sprite, so the panel's bounds
	 * match the image.
	 */
	private void setBackground() {
		boolean alreadyDonated  = true;
		String backgroundImageName = null;
		if (alreadyDonated) {
			backgroundImageName = "shop5_bg.png";
		} else {
			backgroundImageName = "shop2_bg.png";
		}
		background = Utils.makeButtonSprite(0,0,backgroundImageName);
		attachChild(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
	}
	
	/**
	 * Detaches the old sprite before attaching a new one, so only one background stays attached,
	 * and then resizes the panel to the new image.
	 */
	private void refleshBackground() {
		Log.e("pocket", "refleshBackground");
		if (background != null) {
			detachChild(background);
		}
		boolean alreadyDonated  = true;
		String backgroundImageName = null;
		if (alreadyDonated) {
			backgroundImageName = "shop5_bg.png";
		} else {
			backgroundImageName = "shop2_bg.png";
		}
		background = Utils.makeButtonSprite(0,0,backgroundImageName);
		attachChild(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The first button whose bounds hold the touch takes the event. The merged set has no
		// fixed iteration order, so the order in which buttons are tested is not defined.
		for (PointButtonSprite b: union(ticketButtons, gloveButtons)) {
			// contains is given scene coordinates, not the local ones passed in.
			if (b.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				return b.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		}
		
		// The donation button is tested only after the grid buttons; touches that hit no button go
		// to the default Rectangle handling.
		if (donationButton != null && donationButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			//寄付チケットボタン
			return donationButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
					pTouchAreaLocalY);
		} else {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
	}
	/**
	 * Builds a new HashSet, so neither input is changed, and a button present in both inputs
	 * appears once.
	 */
	public static Collection<PointButtonSprite> union(Collection<PointButtonSprite> a, Collection<PointButtonSprite> b) {
		HashSet<PointButtonSprite> c = new HashSet<PointButtonSprite>();
		c.addAll(a);
		c.addAll(b);
		return c;
	}
}
