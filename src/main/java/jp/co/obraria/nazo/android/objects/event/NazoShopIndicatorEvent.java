package jp.co.obraria.nazo.android.objects.event;

import android.view.MotionEvent;
import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZKuroko;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZTouchEvent;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuPanel;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * Event 22: the kuroko opens the menu, leads the reader to the shop and its ticket/glove page, and
 * sets the event-22 flag at the end. Its scene is shared with event 23 (HigeIndicatorEvent).
 */
public class NazoShopIndicatorEvent extends NZEvent {

	public NazoShopIndicatorEvent(NZEventListener listener, NZReader reader, NZMenuLayer menu) {
		super(22, listener, reader, menu);
	}

	@Override
	protected NZScene getFrontScene() {
		if (frontScene == null) {
			frontScene = new MenuOpenEventScene(eventListener, reader, menu, this);
		}
		return frontScene;
	}

	@Override
	protected NZScene getBackgroundScene() {
		return null;
	}

	@Override
	public void eventFinish() {
		frontScene = null;
	}

	@Override
	public void eventStart() {
		reader.setCurrentTextAlpha(0.01f, 0);
	}

	@Override
	public boolean isFuntional() {
		return !StatusManager.getInstance().getEventManager().isEvent22Showed();
	}

	@Override
	public boolean keepReaderFunctional() {
		return false;
	}

	/**
	 * Kuroko, shadow and popup over the reader that force the menu open and point at a menu part.
	 * The menu itself takes no touches during the event: the scene's own buttons lie over the menu
	 * parts and pass a press and release on to the menu.
	 */
	public static class MenuOpenEventScene extends NZScene {

		static String[] spriteSheets = new String[0];

		/** Top of the menu panel in the menu layer, and of the shop's tabs in the panel. */
		private static final float PANEL_Y = 173;
		private static final float SHOP_TAB_Y = 55;

		NZEvent.NZEventListener eventListener = null;
		NZReader reader = null;
		NZMenuLayer menu = null;
		NZEvent parent = null;
		NZKuroko kuroko = null;
		NZPopup popup = null;
		Sprite shadow = null;
		Sprite yubi = null;
		NZSpotLight spotLight = null;
		int popupClickCount = 0;
		boolean clickLock = false;

		public MenuOpenEventScene(NZEvent.NZEventListener listener, NZReader reader, NZMenuLayer layer, NZEvent parentEvent) {
			super(spriteSheets);
			this.eventListener = listener;
			this.reader = reader;
			this.menu = layer;
			this.parent = parentEvent;
			setColor(Color.TRANSPARENT);
			initialize();
		}

		/**
		 * Event 22's start: the kuroko and popup come in once the scene runs on the reader.
		 */
		protected void initialize() {
			clickLock = true;
			registerEntityModifier(new DelayModifier(0.4f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					setKuroko();
					setShadow();
					setPopup(22);
				}
			}));
		}

		/**
		 * Event 22's steps: 1 opens the menu on the shop shelf, 2 points at the ticket tab, 3 is
		 * the ticket page, 4 closes the menu and brings the popup back, 5 ends the event.
		 */
		protected void popupNextMsg() {
			if (clickLock) {
				return;
			}
			NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
			popupClickCount++;
			if (popupClickCount == 1) {
				changePopupTextTo(popup, message(), false, null);
				showAndAddMenuButton(NZMenuPanel.Panel.PanelType.SHOP, 22);
			} else if (popupClickCount == 2) {
				changePopupTextTo(popup, message(), false, null);
				addTicketButton();
			} else if (popupClickCount == 3) {
				changePopupTextTo(popup, message(), true, new Runnable() {

					@Override
					public void run() {
						popupNextMsg();
					}
				});
			} else if (popupClickCount == 4) {
				closeMenu();
				setShadow();
				popupAnimation(22);
			} else {
				StatusManager.getInstance().getEventManager().setEvent22(true);
				popupFinishedAnimation();
			}
		}

		private String message() {
			return Utils.getRString("event22_kuroko_msg_" + (popupClickCount + 1));
		}

		void setKuroko() {
			kuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
			kuroko.setPosition(320 - kuroko.getWidth() / 2, 960);
			attachChild(kuroko);
			kuroko.registerEntityModifier(new MoveYModifier(0.3f, 960, 960 - kuroko.getHeight(), new KurokoSoundListener(this), EaseSineInOut.getInstance()));
		}

		/** Adds the shadow unless it is already up. */
		void setShadow() {
			if (shadow == null) {
				shadow = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");
				shadow.setZIndex(-1);
				attachChild(shadow);
				sortChildren();
			}
		}

		void setPopup(int eventNo) {
			popup = new NZPopup(20, 960).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER).setBackgroundImage("maku_popup1_bg.png");
			popup.setZIndex(1);
			registerTouchArea(popup);
			attachChild(popup);
			sortChildren();
			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
			popupAnimation(eventNo);
		}

		/**
		 * Slides the popup up and lets the kuroko hop; when the hop ends, KurokoMsgListener shows
		 * the message for the current count. The hop ends first, so the popup takes clicks only
		 * once its new message is up.
		 */
		void popupAnimation(int eventNo) {
			clickLock = true;
			popup.registerEntityModifier(new MoveYModifier(0.6f, 960, 470, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					clickLock = false;
				}
			}, EaseSineInOut.getInstance()));
			float y = 960 - kuroko.getHeight();
			kuroko.registerEntityModifier(new SequenceEntityModifier(new KurokoMsgListener(this, eventNo),
					new DelayModifier(0.2f),
					new MoveYModifier(0.15f, y, y - 20),
					new MoveYModifier(0.15f, y - 20, y)));
		}

		/** Slides popup and kuroko out; CloseMenuListener then ends the event. */
		void popupFinishedAnimation() {
			clickLock = true;
			if (shadow != null) {
				shadow.registerEntityModifier(new AlphaModifier(0.6f, 1, 0));
			}
			kuroko.registerEntityModifier(new MoveYModifier(0.6f, kuroko.getY(), 960, new MovementSoundListener(this), EaseSineInOut.getInstance()));
			popup.registerEntityModifier(new MoveYModifier(0.6f, popup.getY(), 960, new CloseMenuListener(this), EaseSineInOut.getInstance()));
		}

		static void changePopupTextTo(NZPopup p, String text, boolean withButton, final Runnable onNext) {
			p.removeTexts();
			p.removeButtons();
			p.addText(text, 45, 40, 26, Color.WHITE, p.getWidth() * 5 / 6);
			if (withButton) {
				p.addButton("maku_popup_ok_btn.png", new NZPopup.ButtonListener() {

					@Override
					public void onClick() {
						onNext.run();
					}
				});
			}
		}

		/**
		 * Opens the menu without its listener (the event keeps the touches) and, once the panel is
		 * down, puts a button and the finger on the given shelf. The button opens the shelf's view
		 * and goes on with popupNextMsg().
		 */
		void showAndAddMenuButton(final NZMenuPanel.Panel.PanelType type, int eventNo) {
			Utils.removeEntity(shadow);
			shadow = null;
			menu.setZIndex(21);
			eventListener.changeFrontSceneZOrder(parent, 20);
			menu.openMenu(NZMenuPanel.Panel.PanelType.DUMMY, false);
			registerEntityModifier(new DelayModifier(0.6f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					ITextureRegion shelf = Utils.getTextureRegion(type.getBackGrondFilename());
					final ClickableRectangle button = new ClickableRectangle(0, PANEL_Y + type.getIndex() * shelf.getHeight(), shelf.getWidth(), shelf.getHeight());
					button.setColor(Color.TRANSPARENT);
					button.setOnClickListener(new ClickableRectangle.OnClickListener() {

						@Override
						public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
							unregisterTouchArea(button);
							Utils.removeEntity(button);
							removeYubi();
							tapMenu(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
							popupNextMsg();
						}
					});
					attachChild(button);
					registerTouchArea(button);
					addYubi(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
				}
			}));
		}

		/** Puts the finger, the spotlight and a button on the shop's ticket tab. */
		private void addTicketButton() {
			ITextureRegion tab = Utils.getTextureRegion("shop_tab2_on.png");
			ClickableRectangle ticketButton = new ClickableRectangle(320, PANEL_Y + SHOP_TAB_Y, tab.getWidth(), tab.getHeight());
			ticketButton.setColor(Color.TRANSPARENT);
			ticketButton.setOnClickListener(new TicketButtonClickListener(this, ticketButton));
			attachChild(ticketButton);
			registerTouchArea(ticketButton);
			float x = ticketButton.getX() + tab.getWidth() / 2;
			float y = ticketButton.getY() + tab.getHeight() / 2;
			spotLight = new NZSpotLight(x, y, 160, 0, 0, 640, 960, false);
			spotLight.setAlpha(0.6f);
			menu.attachChild(spotLight);
			addYubi(x, y);
		}

		/** The finger sits below right of the point it shows, on the menu so the panel does not hide it. */
		private void addYubi(float x, float y) {
			yubi = Utils.makeSprite(x + 40, y + 10, "home_arrow2.png");
			yubi.setScale(0.43f);
			yubi.setRotation(-125);
			yubi.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new MoveModifier(0.3f, x + 40, x + 30, y + 10, y + 20, EaseSineInOut.getInstance()),
					new MoveModifier(0.3f, x + 30, x + 40, y + 20, y + 10, EaseSineInOut.getInstance()))));
			menu.attachChild(yubi);
		}

		void removeYubi() {
			Utils.removeEntity(yubi);
			yubi = null;
		}

		void fadeOutSpotLight() {
			final NZSpotLight light = spotLight;
			spotLight = null;
			light.registerEntityModifier(new AlphaModifier(0.5f, 0.6f, 0, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					Utils.removeEntity(light);
				}
			}));
		}

		/** Taps the shop's ticket/glove tab. */
		void changeMenuViewToTicketBuying() {
			ITextureRegion tab = Utils.getTextureRegion("shop_tab2_on.png");
			tapMenu(320 + tab.getWidth() / 2, PANEL_Y + SHOP_TAB_Y + tab.getHeight() / 2);
		}

		/** Taps the menu's close button, then keeps the reader parts off for the rest of the event. */
		void closeMenu() {
			if (menu.isOpened()) {
				ITextureRegion button = Utils.getTextureRegion("com_menu3_btn.png");
				// The reader's menu button rests at (400, 830), raised by 120 while the menu is
				// open, and its image sits at (94, 65) in it.
				tapMenu(494 + button.getWidth() / 2, 775 + button.getHeight() / 2);
			}
			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
		}

		/** A press and a release on the menu at a scene point, as ConciergeIndicatorEvent does. */
		private void tapMenu(float x, float y) {
			boolean enable = menu.isTouchEnable();
			menu.setEnable(true);
			NZTouchEvent touch = new NZTouchEvent(x, y, 0, 0, MotionEvent.obtain(0, 0, 0, 0, 0, 0));
			menu.onAreaTouched(touch, x, y);
			touch = new NZTouchEvent(x, y, 1, 0, MotionEvent.obtain(0, 0, 0, 0, 0, 0));
			menu.onAreaTouched(touch, x, y);
			menu.setEnable(enable);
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
}
