/*
 * Hosts a slide-down menu for a scene. A menu button is always attached. Opening adds a status bar
 * and a menu panel that slide in from above, a fading shadow sprite and, for the HOME type, a
 * black full-screen mask. The button's listener drives openMenu and closeMenu. Closing slides both
 * bars back up and, once the status bar's animation ends, removes every child except the button on
 * the update thread. The delayed openMenu variants wait on an entity modifier, then tell the
 * freshly built panel which view to start. Touches are routed by hand to the status bar, panel and
 * button.
 */
package jp.co.obraria.nazo.android.objects.menu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.nazomenu.NZMenuHintPopuoScene;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZMenuLayer extends Entity implements ITouchArea, TouchEnable {

	/**
	 * READER keeps the menu button at y 830. HOME moves it to y 700 and adds the black mask behind
	 * the menu when it opens.
	 */
	public static enum MenuType {
		READER,
		HOME
	}
	
	NZMenuButton menuButton = null;
	NZStatusBar statusbar = null;
	NZMenuPanel menuPanel = null;
	/**
	 * The callbacks declared here do nothing, so the layer can call them before
	 * setMenuEventListener installs a subclass. onSkip comes from the hint view's skip listener
	 * and is forwarded after a skip from the panel.
	 */
	public static class NZMenuListener extends NZMenuHintPopuoScene.HintView.OnSkipButtonListener {
		public void onMenuOpen() {
			
		}
		
		public void onMenuClose() {
			
		}
	}
	
	NZMenuListener listener = new NZMenuListener();
	
	/**
	 * Gates only onAreaTouched; contains still reports hits while this is false.
	 */
	boolean touchEnable = true;
	/**
	 * Set true by openMenu and false only by closeMenu. It stays true when closing a shop opened
	 * from a nazo view, because that path reopens the menu instead of closing it.
	 */
	boolean openStatus = false;
	
	MenuType type = MenuType.READER;
	
	/**
	 * While true, closing from the button reopens the nazo view for openShopFromNazoAct and
	 * openShopFromNazoType instead of closing the menu. -1 and null mean nothing has been stored
	 * yet.
	 */
	boolean isOpenShopFromNazo = false;
	int openShopFromNazoAct = -1;
	NazoActAnwserView.NazoAnswer.NAZOTYPE openShopFromNazoType = null;
	
	/**
	 * After this, menuButton and listener are null, so the layer's other methods and pending
	 * callbacks that reach them would throw; the layer is not meant for reuse once detached.
	 */
	@Override
	public void onDetached() {
		menuButton = null;
		statusbar = null;
		menuPanel = null;
		listener = null;
		super.onDetached();
	}
	
	public NZMenuLayer(float pX, float pY, MenuType type) {
		super(pX, pY);
		this.type = type;
		
		// Only the menu button is built here; the status bar and panel are rebuilt on every open.
		setObjects();
	}
	public NZMenuLayer(MenuType type) {
		this(0, 0, type);
	}
	public NZMenuLayer() {
		this(0, 0, MenuType.READER);
	}
	
	public void setObjects() {
		setMenuButton();
	}
	
	public boolean isTouchEnable() {
		return touchEnable;
	}
	
	public boolean isOpened() {
		return openStatus;
	}
	
	@Override
	public void setEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
		
		// Disabling makes the button refresh its flag status; enabling does nothing extra.
		if(!touchEnable)
			menuButton.updateFlagStatus();
	}
	
	private void forceToRemoveEntity(Entity e) {
		// Any existing entity is detached, whether caught mid-animation from an earlier open or
		// close or already settled.
		if(e != null) {
			// Clearing modifiers first stops a running slide from still moving an entity that is
			// no longer attached.
			e.clearEntityModifiers();
			detachChild(e);
		}
	}
	
	private void showMenuPanel() {
		forceToRemoveEntity(menuPanel);
		
		menuPanel = new NZMenuPanel(0, 173.f, statusbar, this);
		// The panel is constructed at y 173 only so its height can be read. It is then parked
		// fully above the top at minus that height and slid back to 173 over 0.14 s.
		menuPanel.setPosition(0, -menuPanel.getHeight());
		// Z-index 1 keeps the panel above the shadow (-1) and below the status bar and button
		// (10). sortChildren applies the order now, since attaching alone does not reorder.
		menuPanel.setZIndex(1);
		attachChild(menuPanel);
		sortChildren();
		
		MoveModifier move = new MoveModifier(0.14f, 0, 0, menuPanel.getY(), 173.f, EaseSineInOut.getInstance());
		menuPanel.registerEntityModifier(move);
		
		// Skip order: pop the current scene, start closing the menu (which fires onMenuClose),
		// forward the skip to the outside listener, then reset the button to ORIGIN so its state
		// matches the closed menu.
		menuPanel.setSkipbuttonListener(new NZMenuHintPopuoScene.HintView.OnSkipButtonListener() {
			@Override
			public void onSkip(HintBean info) {
				Utils.getBaseGameActivity().popScene();
				closeMenu();
				listener.onSkip(info);
				
				menuButton.setStatus(NZMenuButton.Status.ORIGIN);
			}
		});
	}
	
	private void showStatusBar() {
		
		forceToRemoveEntity(statusbar);
		
		statusbar = new NZStatusBar();
		// The status bar starts just above the top and slides to y 0 over 0.15 s, slightly longer
		// than the panel's 0.14 s.
		statusbar.setPosition(0, -statusbar.getHeight());
		statusbar.setZIndex(10);
		attachChild(statusbar);
		sortChildren();
		
		statusbar.setNZStatusBarListener(new NZStatusBar.NZStatusBarListener(){

			@Override
			public void onTicketClicked(int ticketCount) {
				statusbar.setTicketNumber(ticketCount - 1);
				setTicketCount(ticketCount - 1);
			}

			@Override
			public void onGloveClicked(int gloveCount) {
				statusbar.setGloveNumber(gloveCount - 1);
				setGloveCount(gloveCount - 1);
			}

			@Override
			public void onActClicked(int act) {
				// Act clicks are only logged.
				Utils.debugLog("Act " + act);
			}
		});
		
		MoveModifier move = new MoveModifier(0.15f, 0, 0, -statusbar.getHeight(), 0, EaseSineInOut.getInstance());
		statusbar.registerEntityModifier(move);
	}
	
	private void setTicketCount(int ticket) {
		// Writes to the shared PointManager from StatusManager, so the new count outlives this
		// layer's status bar.
		StatusManager SM = StatusManager.getInstance();
		PointManager PM = SM.getPointManager();
		PM.setTicket(ticket);
	}
	
	private void setGloveCount(int glove) {
		StatusManager SM = StatusManager.getInstance();
		PointManager PM = SM.getPointManager();
		PM.setGlove(glove);
	}
	
	private void removeMenuPanelandStatusBar() {
		
		// Both bars slide up to minus their own heights over 0.14 s. The cancel sound and the
		// cleanup hang only on the status bar's modifier, so with no status bar the panel slides
		// away but stays attached.
		float duration = 0.14f;
		if(menuPanel != null) {
			MoveModifier move = new MoveModifier(duration, 
					menuPanel.getX(), menuPanel.getX(), 
					menuPanel.getY(), -menuPanel.getHeight(), EaseSineInOut.getInstance());
			menuPanel.registerEntityModifier(move);
		}
		if(statusbar != null) {
			MoveModifier statusbarMove = new MoveModifier(duration, 
					0, 0, 
					0, -statusbar.getHeight(), 
					new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					NZSoundController.getInstance().playSound(
							NZSoundController.NZSoundControllerEffect.NZSoundControllerSECancelButton);	
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// Removal is deferred to the update thread rather than done inside the
					// modifier callback, which runs while the entity tree is being updated.
					Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							Utils.removeEntity(statusbar);
							Utils.removeEntity(menuPanel);
							statusbar = null;
							menuPanel = null;
							
							// remove and clean all potential unused entities.
							for(int i = getChildCount() - 1; i >= 0; i--) {
								// Walking from the last index downwards keeps the indices still to
								// visit valid as children are removed. This also detaches the
								// shadow sprite and the HOME mask, leaving only the menu button.
								IEntity e = getChildByIndex(i);
								if(e != menuButton) {
									Utils.removeEntity(e);
								}
							}
						}
					});
				}
			}, EaseSineInOut.getInstance());
			statusbar.registerEntityModifier(statusbarMove);
		}
	}
	
	/**
	 * A default instance means the button's forwarding listener never sees null. The forwarder
	 * reads this field at call time, so replacing it later takes effect.
	 */
	NZMenuButton.MoveMenuLayerZOrderListener moveMenuLayerZorderListener = new NZMenuButton.MoveMenuLayerZOrderListener();
	public void setMoveMenuLayerZorderListener(NZMenuButton.MoveMenuLayerZOrderListener l) {
		moveMenuLayerZorderListener = l;
	}
	
	private void setMenuButton() {
		// READER places the button at (400, 830); HOME lifts it to y 700.
		ScrollView.Point menuButtonPos = new ScrollView.Point(400, 830);
		if(type == MenuType.HOME) {
			menuButtonPos.Y = 700f;
		}
		menuButton = new NZMenuButton(menuButtonPos.X, menuButtonPos.Y, type);
		menuButton.setZIndex(10);
		attachChild(menuButton);
		
		menuButton.setMenuButtonListener(new NZMenuButton.OnMenuButtonClickListenr() {
			
			@Override
			public void onMenuOpen(NZMenuButton.Status status) {
				openMenu();
			}
			
			@Override
			public void onMenuClose(NZMenuButton.Status status) {
                // Only the status bar slides away here. The flag is cleared before openNazoMenu,
                // whose openMenu replaces both bars through forceToRemoveEntity. closeMenu is not
                // called, so openStatus stays true and onMenuClose is not fired.
                if(isOpenShopFromNazo) {
					if(statusbar != null) {
						float duration = 0.14f;
						MoveModifier statusbarMove = new MoveModifier(duration, 
								0, 0, 
								0, -statusbar.getHeight(), 
								new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							}
						}, EaseSineInOut.getInstance());
						statusbar.registerEntityModifier(statusbarMove);
					}
					isOpenShopFromNazo = false;
					
					openNazoMenu(openShopFromNazoAct, openShopFromNazoType);
				} else {
					closeMenu();
				}
			}
		});
		
		menuButton.setMoveMenuLayerZorderListener(new NZMenuButton.MoveMenuLayerZOrderListener() {
			@Override
			public void onShouldMoveForeward() {
				moveMenuLayerZorderListener.onShouldMoveForeward();
			}
			
			@Override
			public void onShouldMoveBack() {
				moveMenuLayerZorderListener.onShouldMoveBack();
			}
		});
	}
	
	Sprite background = null;
	
	/**
	 * The sprite is loaded once and re-attached whenever a close cleanup has detached it; z -1
	 * keeps it beneath everything else. Opening fades alpha from 0 to 1 over 0.5 s and closing
	 * from 1 to 0. Clearing modifiers first makes a quick reopen start from the set alpha instead
	 * of racing the previous fade.
	 */
	private void controlBackShadow(boolean open) {
		if(background == null) {
			SpriteSheetLoader.loadSpriteSheet("lighting");
			background = Utils.makeSprite(0, 0, "maku_kuroko_light3.png");
		}
		if(!background.hasParent()) {
			background.setZIndex(-1);
			attachChild(background);
			sortChildren();
		}
		background.setAlpha(open ? 0 : 1);
		background.clearEntityModifiers();
		background.registerEntityModifier(new AlphaModifier(0.5f, open ? 0 : 1, !open ? 0 : 1));
	}
	
	public void refreshStatusBar() {
		if(statusbar != null)
			statusbar.refresh();
	}
	public void moveInMenuButton() {
		if(menuButton != null) {
			menuButton.pushUpMenuButton();
		}
	}
	public void moveDownMenuButton() {
		menuButton.pullDownMenuButton();
	}
	
	/**
	 * Runs shadow, sound, analytics screen, mask, status bar, then panel. openStatus is set only
	 * once both bars exist. Passing false for listenerCall opens the menu without notifying the
	 * listener.
	 */
	public void openMenu(boolean listenerCall) {
		controlBackShadow(true);
		
		NZSoundController.getInstance().playSound(
				NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
		
		GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_MENU); // Google Analyticsで使用
		
		setBackMask();
		showStatusBar();
		showMenuPanel();
		openStatus = true;
		
		if(listenerCall)
			listener.onMenuOpen();
	}
	public void openMenu() {
		openMenu(true);
	}
	
	Rectangle mask = null;
	
	private void setBackMask() {
		// READER gets no mask. HOME makes a new rectangle on each open, left at the default
		// z-index 0, between the shadow and the panel.
		if(type == MenuType.HOME) {
			mask = Utils.makeScreenSizeRec();
			mask.setColor(Color.BLACK);
			attachChild(mask);
		}
	}
	
	/**
	 * The button switches to MENUOPEN at once. The menu opens when the 0.5 s delay starts and the
	 * nazo view starts when it ends, by which time openMenu has created menuPanel. The type
	 * parameter shadows the field of the same name.
	 */
	public void openNazoMenu(final int act, final NazoActAnwserView.NazoAnswer.NAZOTYPE type) {
		menuButton.setStatus(NZMenuButton.Status.MENUOPEN);
		
		float duration = 0.5f;
		DelayModifier delay = new DelayModifier(duration, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				openMenu();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				menuPanel.startNazoView(act, type);
			}
		});
		// Registered on the layer itself rather than a child, so the close cleanup, which removes
		// children only, does not cancel it.
		registerEntityModifier(new SequenceEntityModifier(delay));
	}
	
	/**
	 * Uses the same timing as openNazoMenu with a 0.4 s delay. The flag is set right after
	 * openMenu and reflects the panel type of this call; startView picks the view when the delay
	 * ends. This callback and openMenu each play the OK sound.
	 */
	public void openMenu(final NZMenuPanel.Panel.PanelType p, final boolean listenerCall) {
		menuButton.setStatus(NZMenuButton.Status.MENUOPEN);
		
		float duration = 0.4f;
		DelayModifier delay = new DelayModifier(duration, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				NZSoundController.getInstance().playSound(
						NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
				openMenu(listenerCall);
				isOpenShopFromNazo = p == NZMenuPanel.Panel.PanelType.SHOP_FROM_NAZO;
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				menuPanel.startView(p);
			}
		});
		registerEntityModifier(new SequenceEntityModifier(delay));
	}
	public void openMenu(NZMenuPanel.Panel.PanelType p) {
		openMenu(p, true);
	}
	
	public void openShopFromNazo(int act, NazoActAnwserView.NazoAnswer.NAZOTYPE p) {
		// Stores the act and type so the button-driven close can later reopen that nazo view.
		openShopFromNazoAct = act;
		openShopFromNazoType = p;
		openMenu(NZMenuPanel.Panel.PanelType.SHOP_FROM_NAZO);
	}
	
	/**
	 * The listener is told at once, not when the slide-out animation finishes.
	 */
	private void closeMenu() {
		openStatus = false;
		controlBackShadow(false);
		removeMenuPanelandStatusBar();
		listener.onMenuClose();
	}
	
	public void setMenuEventListener(NZMenuListener l) {
		listener = l;
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		// Returns the union of the status bar, panel and button areas, ignoring touchEnable and
		// visibility.
		boolean result = false;
		if(statusbar != null) {
			if(result || statusbar.contains(pX, pY)) {
				result = true;
			}
		}
		if(menuPanel != null) {
			if(result || menuPanel.contains(pX, pY)) {
				result = true;
			}
		}
		if(result || menuButton.contains(pX, pY)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Nothing is handled unless the layer is enabled and visible. The status bar's answer can
		// be overwritten by the button's. When the touch is on the button, an overlapping panel
		// also gets it, but the button decides the result. Children receive scene coordinates, not
		// the local ones passed in.
		boolean result = false;
		if(isTouchEnable() && isVisible()) {
			if(statusbar != null && statusbar.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				if(statusbar.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) || result) {
					result = true;
				}
			}
			
			if(menuButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				if(menuPanel != null && menuPanel.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					// パネル側のタッチ処理で isOpenShopFromNazo が変わらないよう保持する
					boolean oldIsOpenShopFromNazo = isOpenShopFromNazo;
					menuPanel.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					isOpenShopFromNazo = oldIsOpenShopFromNazo;
				}
				result = menuButton.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			} else {
				if(menuPanel != null && menuPanel.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					result = menuPanel.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				}
			}
		}
		return result;
	}

	@Override
	public boolean getEnable() {
		return touchEnable;
	}
}
