/*
 * Runs event 23 while its flag is unset. It nearly hides the reader text and opens a scene built
 * on NazoShopIndicatorEvent.MenuOpenEventScene. A black mask fades in and back out, and the
 * kuroko, shadow and popup are built while the screen is dark. OK taps then step through the
 * event23 messages, adding a HIGEDEX menu button and later closing the menu, until cleanup sets
 * the flag.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class HigeIndicatorEvent extends NZEvent {

	public HigeIndicatorEvent(NZEventListener listener, NZReader reader, NZMenuLayer menu) {
		super(23, listener, reader, menu);
	}

	@Override
	protected NZScene getFrontScene() {
		if (frontScene == null) {
			frontScene = new HigeIndicatorScene(eventListener, reader, menu, this);
		}
		
		return frontScene;
	}

	@Override
	protected NZScene getBackgroundScene() {
		return null;
	}

	@Override
	public void eventFinish() {
		// Only drops the scene reference, so the next getFrontScene builds a new scene.
		frontScene = null;
	}

	@Override
	public void eventStart() {
		reader.setCurrentTextAlpha(0.01f, 0);
	}

	@Override
	public boolean isFuntional() {
		return !StatusManager.getInstance().getEventManager().isEvent23Showed();
	}
	
	@Override
	public boolean keepReaderFunctional() {
		return false;
	}
	
	private class HigeIndicatorScene extends NazoShopIndicatorEvent.MenuOpenEventScene {

		public HigeIndicatorScene(NZEventListener listener, NZReader reader, NZMenuLayer layer, NZEvent parent) {
			super(listener, reader, layer, parent);
		}

		@Override
		protected void initialize() {
			startAnimation();
		}

		private void startAnimation() {
			final Rectangle mask = Utils.makeScreenSizeRec();
			mask.setColor(Color.BLACK);
			mask.setAlpha(0.0f);
			attachChild(mask);
			// popupNextMsg ignores taps while clickLock is true.
			clickLock = true;
			
			// The mask fades to black over 1.4 s, then back to clear over 0.4 s. The scene
			// contents are built at the start of the fade-out, while the screen is fully black,
			// and the mask is removed when the fade-out ends.
			mask.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1.4f, 0.0f, 1.0f), new AlphaModifier(0.4f, 1.0f, 0.0f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					setKuroko();
					setShadow();
					setPopup(23);
					// The menu's z-index of 21 is one above the 20 requested for this event's
					// front scene.
					menu.setZIndex(21);
					eventListener.changeFrontSceneZOrder(parent, 20);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Utils.removeEntity(mask);
				}			
			})));
		}
		
		@Override
		protected void popupNextMsg() {
			if(!clickLock) {
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
				popupClickCount++;
				
				// Trace by count: 1 shows message 2 and adds the HIGEDEX button; 2 and 3 show
				// messages 3 and 4 with a callback that calls this method again; 4 closes the menu
				// and replays the popup animation; 5 or more removes the finger, sets the flag and
				// starts the popup's finish animation.
				if(popupClickCount >= 5) {
					cleanupItems();
					popupFinishedAnimation();
				}
				
				if(popupClickCount == 1) {
					changePopupTextTo(popup, Utils.getRString("event23_kuroko_msg_" + (popupClickCount+1)), false, null);
					showAndAddMenuButton(NZMenuPanel.Panel.PanelType.HIGEDEX, 23);
				} else if(popupClickCount == 4) {
					closeMenu();
					setShadow();
					popupAnimation(23);
				} else {
					changePopupTextTo(popup, Utils.getRString("event23_kuroko_msg_" + (popupClickCount+1)), true, new Runnable() {
						
						@Override
						public void run() {
							popupNextMsg();
						}
					});
				}
			}
		}
		
		/**
		 * Setting the event-23 flag here makes isFuntional return false from now on.
		 */
		private void cleanupItems() {
			Utils.removeEntity(yubi);
			yubi = null;
			StatusManager.getInstance().getEventManager().setEvent23(true);
		}
	}

}
