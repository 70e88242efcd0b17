/*
 * Runs event 21, a guided sequence over the reader that asks the player to confirm reading the
 * next chapter and offers tutorial popups, a concierge button and a menu jump. The event lazily
 * builds a transparent ConciergeIndicatorScene, whose constructor marks event 21 for the current
 * act and chapter and shows the confirm view. eventStart fades a black full-screen cover away.
 * Confirming the view darkens and clears that cover again, reports completion and removes the
 * scene. Throughout, the scene tells the listener which reader parts (reader, menu, concierge)
 * should respond, and it shifts its own z-order.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZTouchEvent;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.reader.NZReaderConfirmView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ConciergeIndicatorEvent extends NZEvent {

	/**
	 * Set only by the four-argument constructor; the shop request and the simulated menu touch
	 * both dereference it.
	 */
	private NZMenuLayer menu = null;
	
	protected class ConciergeIndicatorScene extends NZScene {
		
		NZKuroko kuroko = null;
		NZPopup popup = null;
		Sprite yubi = null;
		Sprite shadow = null;
		Rectangle screenShadow = null;
		/**
		 * Act and chapter of the reader's current text, captured once when the scene is built.
		 */
		int act = 0;
		int chapter = 0;
		/**
		 * Saved into the act's front chapter flag when the close hot spot is tapped; nothing in
		 * this class sets it to true.
		 */
		boolean lastPageFlag = false;
		NZReaderConfirmView confirmView = null;
		
		/**
		 * Reads the reader's current text info, so reader must be non-null; the transparent scene
		 * colour keeps the reader underneath visible.
		 */
		public ConciergeIndicatorScene() {
			super(spriteSheets);
			act = reader.getCurrentTextInfo().getAct();
			chapter = reader.getCurrentTextInfo().getChapter();
			initialize();
			setColor(Color.TRANSPARENT);
		}
		
		/**
		 * Records event 21 as set for this act and chapter before the confirm view appears.
		 */
		private void initialize() {
			StatusManager.getInstance().getEventManager().setEvent21(act, chapter, true);
			showConfirmView();
		}
		
		private void eventStart() {
			startAnimation();
		}

		private void startAnimation() {
			// A 640 by 960 rectangle covers the whole layout; alpha blending lets its fades show
			// the scene beneath.
			screenShadow = new Rectangle(0, 0, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			screenShadow.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			screenShadow.setColor(Color.BLACK);
			attachChild(screenShadow);
			// Fades the cover from opaque to clear over one second, then moves the front scene to
			// z-order 5. doFinishAnimation reuses this rectangle, so this must run before the
			// player confirms.
			screenShadow.registerEntityModifier(
					new AlphaModifier(1, 1, 0, new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							eventListener.changeFrontSceneZOrder(ConciergeIndicatorEvent.this, 5);
						}
					})
			);
		}
		
		private void setShadow() {
			shadow = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");
			attachChild(shadow);			
		}

		private void setKuroko() {
			NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
			kuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
			// Centred horizontally and resting on the bottom edge: for a width of 200, x is 320 -
			// 100 = 220.
			kuroko.setPosition(320 - kuroko.getWidth()/2, 960 - kuroko.getHeight());
			attachChild(kuroko);
		}
		
		protected void setPopup() {
			popup = new NZPopup(20, 470).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER).setBackgroundImage("maku_popup1_bg.png");
			// The text wraps at five sixths of the popup width.
			popup.addText(Utils.getRString("nazo_tutorial1"), 45, 40, 26, Color.WHITE, popup.getWidth() * 5 / 6);
			popup.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {
				
				@Override
				public void onClick() {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					poponOneClick();
				}
			});
			registerTouchArea(popup);
			attachChild(popup);
			// Requests an empty set of functional parts while the tutorial popup is up.
			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
		}
		
		/**
		 * Second tutorial step: swaps the text and replaces the OK button with two choices, which
		 * lead to answerKonazo and readNextChapter.
		 */
		private void poponOneClick() {
			popup.removeTexts();
			popup.addText(Utils.getRString("nazo_tutorial2"), 45, 40, 26, Color.WHITE, popup.getWidth() * 5 / 6);
			popup.removeButtons();
			popup.addButton("hint_skip_btn.png", Utils.getRString("event1_answer_konazo"), new NZPopup.ButtonListener() {
				
				@Override
				public void onClick() {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					answerKonazo();
				}
			});
			popup.addButton("hint_skip_btn.png", Utils.getRString("event1_read_next_chapter"), new NZPopup.ButtonListener() {
				
				@Override
				public void onClick() {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					readNextChapter();
				}
			});
		}
		
		private void readNextChapter() {			
			removeItems();
			showConfirmView();
		}

		/**
		 * Removes only kuroko, popup and shadow; the overload taking a button also drops the arrow
		 * and the button and unloads sprite sheets.
		 */
		private void removeItems() {
			popup.removeButtons();
			Utils.removeEntity(kuroko);
			Utils.removeEntity(popup);
			Utils.removeEntity(shadow);			
		}

		/**
		 * Clears the tutorial, adds the close and menu jump hot spots, moves the front scene to
		 * z-order 4 and asks the listener to open the concierge.
		 */
		private void answerKonazo() {
			removeItems();
			addCloseButton();
			addJumpToNazoMenuButton();
			eventListener.changeFrontSceneZOrder(ConciergeIndicatorEvent.this, 4);
			eventListener.requestOpen(ConciergeIndicatorEvent.this, new ReaderFuntionalUnit().union(ReaderFuntionalType.CONCIERGE));
		}

		private void addJumpToNazoMenuButton() {
			// An invisible 265 by 70 hot spot spanning x 179 to 444 and y 465 to 535; the
			// synthetic touches below land at 200,480, inside it.
			final ClickableRectangle nazoMenuButton = new ClickableRectangle(179, 465, 265, 70);
			attachChild(nazoMenuButton);
			nazoMenuButton.setColor(Color.TRANSPARENT);
			nazoMenuButton.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					nazoSlovingButtonClicked();
					// Unregistering right after the first tap keeps later taps from repeating the
					// sequence.
					unregisterTouchArea(nazoMenuButton);
					// Simulate a press and release on the menu at this position
					NZTouchEvent touch = new NZTouchEvent(200, 480, 0, 0, MotionEvent.obtain(0,0,0,0,0,0));
					menu.onAreaTouched(touch, touch.getX(), touch.getY());
					touch = new NZTouchEvent(200, 480, 1, 0, MotionEvent.obtain(0,0,0,0,0,0));
					menu.onAreaTouched(touch, touch.getX(), touch.getY());
					Utils.removeEntity(nazoMenuButton);
				}
			});
			registerTouchArea(nazoMenuButton);
		}

		private void nazoSlovingButtonClicked() {
			// Clearing the scene's modifiers first cancels any earlier pending delay, so only this
			// one fires.
			clearEntityModifiers();
			// For three seconds no functional parts are enabled; afterwards the menu and concierge
			// respond again.
			registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
					
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.MENU).union(ReaderFuntionalType.CONCIERGE));
				}
			}));
		}

		protected void addYubi() {
			// The arrow is scaled to 0.43 and rotated -125 degrees; the loop moves it from 420,770
			// to 410,780 and back at 0.3 seconds each way, a 0.6 second cycle.
			yubi = Utils.makeSprite(420, 770, "home_arrow2.png");
			attachChild(yubi);
			yubi.setScale(0.43f);
			yubi.setRotation(-125);
			yubi.registerEntityModifier(
					new LoopEntityModifier(
						new SequenceEntityModifier(
								new MoveModifier(0.3f, 420, 410, 770, 780, EaseSineInOut.getInstance()),
								new MoveModifier(0.3f, 410, 420, 780, 770, EaseSineInOut.getInstance())
						)
					)
			);
			// Enables only the concierge while the arrow is shown.
			if (eventListener != null) {
				eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.CONCIERGE));
			}
		}
		
		protected void addConciergeButton() {
			final NZButtonSprite conButton = Utils.makeNZButtonSprite(370, 900, "com_menu4_btn.png");
			conButton.setOnClickListener(new ButtonSprite.OnClickListener() {
				
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					// Unregisters first so the button cannot be tapped again, then clears the
					// tutorial and shows the close hot spot with the scene at z-order 5.
					unregisterTouchArea(conButton);
					removeItems(conButton);
					addCloseButton();
					eventListener.changeFrontSceneZOrder(ConciergeIndicatorEvent.this, 5);
				}
			});
			registerTouchArea(conButton);
			attachChild(conButton);
		}
		
		protected void addCloseButton() {
			// An invisible 120 by 240 hot spot at 487,730.
			final ClickableRectangle rec = new ClickableRectangle(487, 730, 120, 240);
			attachChild(rec);
			rec.setColor(Color.TRANSPARENT);
			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle pClickableRec,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					eventListener.changeFrontSceneZOrder(ConciergeIndicatorEvent.this, 5);
					unregisterTouchArea(rec);
					showConfirmView();
					// Re-reads the act from the reader rather than using the captured field, saves
					// lastPageFlag into that act's progress entry, then closes the concierge
					// layer.
					int act = reader.getCurrentTextInfo().getAct();
					StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).setFrontChapterFlag(lastPageFlag);
					concierge.close();
				}
			});
			// The menu and concierge become active one second after the hot spot appears.
			rec.registerEntityModifier(
				new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
				
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.CONCIERGE).union(ReaderFuntionalType.MENU));
					}
				}
			));
			registerTouchArea(rec);
		}
		
		private void showConfirmView() {
			// Offers the chapter after the current one: act 2, chapter 3 gives a view for chapter
			// 4. Each call attaches a new view and overwrites confirmView.
			confirmView = new NZReaderConfirmView(reader.getCurrentTextInfo().getAct(), reader.getCurrentTextInfo().getChapter()+1,reader, ConciergeIndicatorEvent.this, concierge, eventListener, true);
			attachChild(confirmView);
			registerTouchArea(confirmView);
			confirmView.setConfirmViewListener(new NZReaderConfirmView.ConfirmViewListener() {
				
				@Override
				public void onShouldOpenShop() {
					// Uses menu, so the four-argument constructor must have been used.
					menu.openMenu(NZMenuPanel.Panel.PanelType.SHOP);
				}
				
				@Override
				public void onConfirmToRead(boolean firstReadFlag) {
					// Removes the view before the closing fade, which needs the screenShadow built
					// by startAnimation.
					unregisterTouchArea(confirmView);
					Utils.removeEntity(confirmView);
					doFinishAnimation(true);
				}
			});
			// While the view is shown, the reader, menu and concierge all respond.
			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(ReaderFuntionalType.CONCIERGE).union(ReaderFuntionalType.MENU).union(ReaderFuntionalType.READER));
		}

		private void doFinishAnimation(final boolean fromConfirmbutton) {
			// Two one-second fades. The cover darkens from 0 to 1 with the scene at z-order 20. As
			// it starts to clear, the reader parts are re-enabled, completion is reported when
			// confirmed, and the front scene is detached and nulled, so getFrontScene would build
			// a fresh scene.
			screenShadow.registerEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(1, 0, 1, new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							eventListener.changeFrontSceneZOrder(ConciergeIndicatorEvent.this, 20);
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {							
						}
					}),
					new AlphaModifier(1, 1, 0, new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit()
																		.union(ReaderFuntionalType.READER)
																		.union(ReaderFuntionalType.MENU)
																		.union(ReaderFuntionalType.CONCIERGE));
							if (fromConfirmbutton) {
								eventListener.onFinished(ConciergeIndicatorEvent.this, true);
							}
							Utils.removeEntity(frontScene);
							frontScene = null;
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						}
					})
			));			
		}

		/**
		 * Also unloads every sheet in spriteSheets; with the empty static array the loop runs zero
		 * times.
		 */
		protected void removeItems(NZButtonSprite conButton) {
			Utils.removeEntity(conButton);
			Utils.removeEntity(yubi);
			Utils.removeEntity(popup);
			Utils.removeEntity(kuroko);
			for (String sheet : spriteSheets) {
				SpriteSheetLoader.unloadSpriteSheet(sheet);
			}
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
	}
	/**
	 * Shared by every instance and passed to each scene; empty, so this event loads and unloads no
	 * sheets.
	 */
	static String[] spriteSheets = new String[0];
	
	public ConciergeIndicatorEvent(NZEventListener l) {
		super(21, l);
	}
	
	public ConciergeIndicatorEvent(NZEventListener l, NZReader reader, NZMenuLayer menu, NZConciergeLayer concierge) {
		super(21, l, reader, concierge);
		this.menu = menu;
		// Drops the current text to alpha 0.01, so it is nearly hidden behind the event.
		reader.setCurrentTextAlpha(0.01f, 0);
	}

	public ConciergeIndicatorEvent(int no, NZEventListener l) {
		super(no, l);
	}

	@Override
	protected NZScene getFrontScene() {
		// Builds the scene once and reuses it until eventFinish or the closing fade clears
		// frontScene.
		if (frontScene == null) {
			frontScene = new ConciergeIndicatorScene();
		}
		return frontScene;
	}

	@Override
	protected NZScene getBackgroundScene() {
		return null;
	}

	@Override
	public void eventFinish() {
		Utils.removeEntity(frontScene);
		frontScene = null;
	}

	/**
	 * Casts frontScene, so getFrontScene must have run first; a null frontScene here throws
	 * NullPointerException.
	 */
	@Override
	public void eventStart() {
		((ConciergeIndicatorScene)frontScene).eventStart();
	}
	
	@Override
	public boolean isFuntional() {
		return true;
	}

	@Override
	public boolean keepReaderFunctional() {
		return false;
	}

}
