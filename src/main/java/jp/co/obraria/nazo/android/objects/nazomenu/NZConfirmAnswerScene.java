/*
 * Builds a transparent overlay scene that asks the player to confirm spending tickets on an
 * answer. The constructor stores its arguments and then builds, in order, a status bar that slides
 * in from the top, a centered popup with cancel and OK buttons, and a gray Kuroko figure. The
 * ticket cost comes from the chunazo and oonazo flags. On OK, if the player has enough tickets,
 * the supplied listener runs. Otherwise the popup is swapped for one that offers to open the shop
 * through the NZMenuLayer, passing act and typ along.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.music.NZSoundController.NZSoundControllerEffect;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZKuroko.KurokoColor;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZPopup.PUFrameType;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZStatusBar;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZConfirmAnswerScene extends NZScene {
	private NZStatusBar statusbar;
	NZPopup popup = null;
	private NZPopup.ButtonListener okButtonListener;

	/**
	 * These flags pick the ticket cost in setPopup, and oonazo takes precedence, so with both set
	 * the cost is 3, not 2.
	 */
	private boolean chunazo,oonazo;
	private NZMenuLayer nml;
	/**
	 * act and typ are used only when the shop is opened because the player lacks tickets.
	 */
	private int act;
	private NAZOTYPE typ;

	private static final String[] sprites = { "menu", "home", "home2", "home3", "common", "common2", };

	public NZConfirmAnswerScene(NZPopup.ButtonListener okButtonListener, int act, NAZOTYPE typ, boolean chunazo, boolean oonazo, NZMenuLayer n) {
		super(sprites);
		this.okButtonListener = okButtonListener;
		nml=n;
		this.chunazo=chunazo;
		this.oonazo=oonazo;
		this.act=act;
		this.typ=typ;
		// Runs after every field is assigned, because the popup and its listeners read
		// okButtonListener, nml, the flags, act and typ.
		setObjects();
	}

	private void setObjects() {
		this.setColor(Color.TRANSPARENT);

		showStatusBar();
		setPopup();
		setKuroko();
	}

	private void showStatusBar() {
		forceToRemoveEntity(this.statusbar);
		this.statusbar = new NZStatusBar();
		// The bar starts one full height above the top edge, and the modifier below slides it down
		// to y = 0 in 0.15 s.
		this.statusbar.setPosition(0, -this.statusbar.getHeight());
		this.statusbar.setZIndex(10);
		this.attachChild(this.statusbar);
		// The z-index set above only changes draw order once the children are re-sorted.
		this.sortChildren();
		this.statusbar.registerEntityModifier(new MoveModifier(0.15f, 0, 0, -this.statusbar.getHeight(), 0, EaseSineInOut.getInstance()));
	}

	private void forceToRemoveEntity(Entity e) {
		if (e != null) {
			// The entity is detached only while it still has modifiers, and clearing them first
			// stops its animation. A null or idle entity is left attached.
			if (e.getEntityModifierCount() > 0) {
				e.clearEntityModifiers();
				this.detachChild(e);
			}
		}
	}

	private void setPopup() {
		popup = new NZPopup(20, 470).setFrame(PUFrameType.PU_FRAME_CENTER);
		popup.setBackgroundImage("maku_popup1_bg.png");
		// Cost is 3 for oonazo, 2 for chunazo, and 1 otherwise. The message below formats this
		// number into its text.
		final int consumeTickets;
		if(oonazo){
			consumeTickets=3;
		}else if(chunazo){
			consumeTickets=2;
		}else{
			consumeTickets=1;
		}
		// Points and tickets are read once, when the popup is built, and the OK listener compares
		// these captured values rather than reading them again.
		final int currentPoints=StatusManager.getInstance().getPointManager().getPoint();
		final int currentTickets=StatusManager.getInstance().getPointManager().getTicket();
		popup.addText(String.format(Utils.getRString("nazo_confirm_answer_msg"), consumeTickets), 45, 40, 26, Color.WHITE,
				popup.getWidth() * 5 / 6);
		popup.addButton("hint_skip_btn.png", Utils.getRString("nazo_confirm_answer_btn_cancel"), new NZPopup.ButtonListener() {
			@Override
			public void onClick() {
				NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
				Utils.getBaseGameActivity().popScene();
			}
		});
		popup.addButton("hint_skip_btn.png", Utils.getRString("nazo_confirm_answer_btn_ok"), new NZPopup.ButtonListener() {
			@Override
			public void onClick() {
				// Example: a chunazo with 1 ticket gives 1 < 2, so the confirmation is replaced by
				// the shop prompt.
				if(currentTickets<consumeTickets){
					Utils.removeEntity(popup);
					popup = new NZPopup(20, 470).setFrame(PUFrameType.PU_FRAME_CENTER);
					popup.setBackgroundImage("maku_popup1_bg.png");
					// The prompt text depends on whether the player has any points at all, but the
					// ticket cost shown is the same in both cases.
					if(currentPoints==0){
						popup.addText(String.format(Utils.getRString("nazo_challange_with_less_tickets_and_zero_points"), consumeTickets), 45, 40, 26, Color.WHITE,
								popup.getWidth() * 5 / 6);
					}else{
						popup.addText(String.format(Utils.getRString("nazo_challange_with_less_tickets_and_some_points"), consumeTickets), 45, 40, 26, Color.WHITE,
								popup.getWidth() * 5 / 6);
					}

					popup.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {
						@Override
						public void onClick() {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
							// This overlay is popped before the shop opens, so the shop does not
							// stack on top of the confirmation.
							Utils.getBaseGameActivity().popScene();
							nml.openShopFromNazo(act, typ);
						}
					});
					popup.addButton("maku_popup_cancel_btn.png", new NZPopup.ButtonListener() {
						@Override
						public void onClick() {
							NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSECancelButton);
							Utils.getBaseGameActivity().popScene();
						}
					});
					// The replacement popup uses z-index 11 like the original and is not registered
					// as a touch area; touches reach it through onAreaTouched, which reads the popup
					// field.
					popup.setZIndex(11);
					NZConfirmAnswerScene.this.attachChild(popup);
					NZConfirmAnswerScene.this.sortChildren();
				}else{
					// With enough tickets, the OK sound plays and the caller's listener handles
					// the answer; this scene does not pop itself here.
					NZSoundController.getInstance().playSound(NZSoundControllerEffect.NZSoundControllerSEOkButton);
					okButtonListener.onClick();
				}

			}
		});
		popup.setZIndex(11);
		this.attachChild(popup);

		// Touches reach the popup through onAreaTouched, which forwards them only when the touch
		// point lies inside the current popup.
		this.registerTouchArea(popup);
	}

	private void setKuroko() {
		NZKuroko kuroko = new NZKuroko(0, 0, KurokoColor.KC_GRAY_HIGE);
		// Centers the figure on x = 320 and places its bottom edge at y = 960.
		kuroko.setPosition(320 - kuroko.getWidth() / 2, 960
				- kuroko.getHeight());
		kuroko.setZIndex(10);
		this.attachChild(kuroko);
		this.sortChildren();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (popup != null && popup.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			popup.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	@Override
	public String[] getUsedSpriteSheets() {
		return sprites;
	}

	@Override
	public boolean isOverlayViewExist() {
		return false;
	}

	@Override
	public View getOverLayView() {
		return null;
	}
}
