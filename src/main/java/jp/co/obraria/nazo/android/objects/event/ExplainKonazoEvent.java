/*
 * Runs a one-time tutorial (event 3, shown while its flag is unset) on a transparent front scene.
 * A lighting sprite, a gray kuroko and a popup are built, and the kuroko and popup slide up from
 * the bottom edge. Each OK press on the popup advances a counter through the tutorial texts; the
 * first press also raises a board, and the fourth slides the popup and kuroko back down. When both
 * exit slides end, startBackground reports completion to the listener, frees the sprites, restores
 * the reader's text alpha and sets the event-3 flag so the scene is not built again.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZEventPopup;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackInOut;

public class ExplainKonazoEvent extends NZEvent {
	
	/**
	 * Empty, so the constructor, the unload call in clearMemory and getUsedSpriteSheets are handed
	 * no sheet names.
	 */
	static String[] spriteSheets = {};
	
	public ExplainKonazoEvent(NZEventListener listener, NZReader reader) {
		// The 3 given to NZEvent pairs with the isEvent3Showed/setEvent3 flag checked and set in
		// this file.
		super(3, listener, reader);
	}

	@Override
	protected NZScene getFrontScene() {
		// Created lazily; the FrontScene constructor does all setup and starts the animations, so
		// the first call here starts the tutorial.
		if(frontScene == null) {
			frontScene = new FrontScene();
		}
		
		return frontScene;
	}

	@Override
	protected NZScene getBackgroundScene() {
		return null;
	}
	
	@Override
	public boolean keepReaderFunctional() {
		return false;
	}

	/**
	 * Hands teardown to the front scene's startBackground, so frontScene must already have been
	 * built by getFrontScene.
	 */
	@Override
	public void eventFinish() {
		((FrontScene)frontScene).startBackground();
	}
	
	private void removeSpriteSheets() {
		for(int i=0; i<spriteSheets.length; i++) {
			Utils.unloadTexturePackerObj(spriteSheets[i]);
		}
	}
	
	@Override
	public void eventStart() {
	}

	/**
	 * True only while the event-3 flag is unset; startBackground sets it at the end of the
	 * tutorial.
	 */
	@Override
	public boolean isFuntional() {
		return ! (StatusManager.getInstance().getEventManager().isEvent3Showed());
	}
	
	
	/**
	 * Holds every sprite of the tutorial and the press counter that drives it; all of its state is
	 * dropped in clearMemory.
	 */
	private class FrontScene extends NZScene {
		
		private static final String LIGHTING = "maku_kuroko_light2.png";
		
		NZEventPopup popupSprite = null;
		NZKuroko grayHigeKuroko = null;
		Sprite lighting = null;
		DummyConcierge dummyConciergeBoard = null;
		/**
		 * Number of OK presses already handled; onClick switches on it: 0 shows the board and text
		 * 2, 1 shows text 3, 2 shows text 4, 3 starts the exit, and higher values only clear the
		 * text.
		 */
		int counter = 0;
		/**
		 * Set by whichever of the two exit slides ends first, so only the second one calls
		 * startBackground.
		 */
		boolean canFinish = false;

		public FrontScene() {
			super(spriteSheets);
			
			// Nothing is attached when the flag is already set, which leaves the scene empty.
			boolean haveToShow = ! StatusManager.getInstance().getEventManager().isEvent3Showed();
			if(haveToShow) {
				this.setColor(Color.TRANSPARENT);
				initialize();
				eventStart();
			}
		}

		
		/**
		 * Order matters: setKuroko reads the lighting's z-index and setPopup reads the kuroko's.
		 */
		private void initialize() {
			setLighting();
			setKuroko();
			setPopup();
			
			//set alphas
			reader.setCurrentTextAlpha(0.001f, 0.0f);
		}
		
		private void setLighting() {
			lighting = Utils.makeSprite(0, 0, LIGHTING);
			lighting.setPosition(0, 0);
			// Resulting z-order: lighting -100, kuroko 0, popup 1, and the board added later -1,
			// which puts it between the lighting and the kuroko.
			lighting.setZIndex(-100);
			attachChild(lighting);
		}
		
		private void setKuroko() {
			grayHigeKuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
			// Centred horizontally with its top at the scene's bottom edge, off-screen until
			// eventStart slides it up.
			grayHigeKuroko.setPosition(getWidth()/2 - grayHigeKuroko.getWidth()/2, getHeight());
			grayHigeKuroko.setZIndex(lighting.getZIndex() + 100);
			attachChild(grayHigeKuroko);
		}
		
		private void setPopup() {
			popupSprite = new NZEventPopup(0,0);
			popupSprite.setZIndex(grayHigeKuroko.getZIndex() + 1);
			attachChild(popupSprite);
			
			// Registering the popup lets its OK button receive touches on this scene.
			registerTouchArea(popupSprite);
			sortChildren();
		}
		
		private void showKonazo() {
			dummyConciergeBoard = new DummyConcierge(0, 0);
			dummyConciergeBoard.setZIndex(grayHigeKuroko.getZIndex() - 1);
			// Placed centred on x = 320; the modifier below then moves it from the scene height up
			// to y = 40 over 0.6 s with a back ease.
			dummyConciergeBoard.setPosition(320 - dummyConciergeBoard.getWidth()/2, 960);
			attachChild(dummyConciergeBoard);
			dummyConciergeBoard.registerEntityModifier(new MoveYModifier(0.6f, this.getHeight(), 40, new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}
			}, EaseBackInOut.getInstance()));
			
			// Re-sorts so the board's z-index of -1 takes effect after attaching.
			sortChildren();
		}
		
		public void startBackground() {
			// setEvent3(true) runs last, so any later call, from the second exit slide or from
			// eventFinish, skips the whole block.
			boolean haveToShow = ! StatusManager.getInstance().getEventManager().isEvent3Showed();
			if(haveToShow) {
				eventListener.onFinished(ExplainKonazoEvent.this, false);
				frontScene = null;
				clearMemory();
				
				// Restores the reader text that initialize nearly hid with an alpha of 0.001.
				reader.setCurrentTextAlpha(0.5f, 1.0f);
				StatusManager.getInstance().getEventManager().setEvent3(true);
			}
		}
		
		private void clearMemory() {
			Utils.removeEntity(popupSprite);
			Utils.removeEntity(grayHigeKuroko);
			Utils.removeEntity(lighting);
			// The board was created by the first OK press, which always comes before case 3 leads
			// here.
			dummyConciergeBoard.remove();
			SpriteSheetLoader.unloadSpriteSheet(spriteSheets);
			
			popupSprite = null;
			grayHigeKuroko = null;
			lighting = null;
			dummyConciergeBoard = null;
		}

		@Override
		public String[] getUsedSpriteSheets() {
			return spriteSheets;
		}

		@Override
		public boolean isOverlayViewExist() {
			return false;
		}

		@Override
		public View getOverLayView() {
			return null;
		}
		
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		
		/**
		 * Asks the listener for the reader parts, fills the popup with its frame, background,
		 * first text and OK button, then slides the kuroko up by its own height in 0.3 s and the
		 * popup from the bottom edge to mid-height minus 20.
		 */
		private void eventStart() {
			ReaderFuntionalUnit unit = new ReaderFuntionalUnit();
			eventListener.needReaderFunctionlParts(unit);
			
			popupSprite.setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER_GLOVE);
			popupSprite.setBackgroundImage("maku_popup1_bg.png");
			popupSprite.addText(Utils.getRString("con_tutorial1"), 85, 40, 25, Color.WHITE);
			popupSprite.setPosition(getWidth()/2 - popupSprite.getWidth()/2, getHeight());
			popupSprite.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {
				
				@Override
				public void onClick() {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					// Clears the previous text first, so each case shows only its own text.
					popupSprite.removeTexts();
					
					switch (counter) {
						case 0:
						{
							showKonazo();
							popupSprite.addText(Utils.getRString("con_tutorial2"), 85, 40, 25, Color.WHITE);
						}
							break;
						case 1:
							popupSprite.addText(Utils.getRString("con_tutorial3"), 85, 40, 25, Color.WHITE);
							break;
						case 2:
							popupSprite.addText(Utils.getRString("con_tutorial4"), 85, 40, 25, Color.WHITE);
							break;
		
						case 3:
							{
								// Both exit slides last 0.6 s and end at the scene height. Each
								// removes its own sprite and uses the canFinish handshake, so
								// teardown waits until both are done.
								popupSprite.registerEntityModifier(new MoveYModifier(0.6f, popupSprite.getY(), getHeight(), new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {}
									
									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										Utils.removeEntity(popupSprite);
										if(canFinish) {
											startBackground();
										} else {
											canFinish = true;
										}
									}
								}, EaseBackInOut.getInstance()));
								
								grayHigeKuroko.registerEntityModifier(new MoveYModifier(0.6f, grayHigeKuroko.getY(), getHeight(),new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
									}
									
									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										Utils.removeEntity(grayHigeKuroko);
										if(canFinish) {
											startBackground();
										} else {
											canFinish = true;
										}
									}
								}, EaseBackInOut.getInstance()));
									
							}
							break;
							
						default:
							break;
					}
					
					// Incremented after the switch, so the case always reflects the presses
					// handled before this one.
					counter++;
				}
			});
			
			// The kuroko-arrival sound plays when the slide ends, not when it starts.
			grayHigeKuroko.registerEntityModifier(new MoveYModifier(0.3f, getHeight(), getHeight()-grayHigeKuroko.getHeight(), new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
				}
			}));
			popupSprite.registerEntityModifier(new MoveYModifier(0.3f, getHeight(), getHeight()/2-20));
			
			sortChildren();
		}

	}

}
