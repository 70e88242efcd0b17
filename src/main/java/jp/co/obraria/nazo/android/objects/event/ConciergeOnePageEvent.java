/*
 * Runs a one-time guided scene for the current act and chapter that points the player at the
 * concierge and then at the puzzle menu. The front scene is filled only while event1 is unrecorded
 * for that act and chapter; it shows a kuroko figure, a shade sprite, a popup with a bouncing
 * pointer and a button, behind a black full-screen cover that eventStart fades out. Pressing the
 * button fades to black, removes those items, opens the real concierge with synthetic taps and
 * adds two hidden hit areas: one forwards a tap to the menu, the other closes the concierge,
 * records event1 and finishes the event. screenShadow is assigned only in startAnimation, so
 * eventStart must run before the button is pressed, and getFrontScene before eventStart.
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
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ConciergeOnePageEvent extends NZEvent {
	/**
	 * Declares no sprite sheets; the same array is passed to NZScene, returned by
	 * getUsedSpriteSheets and unloaded when the finish fade ends.
	 */
	static String[] spriteSheets = new String[]{};
	protected class ConciergeOnePageScene extends NZScene{
   		NZKuroko kuroko = null;
   		NZPopup popup = null;
   		
   		public ConciergeOnePageScene()
   		{
   			super(spriteSheets);
   			initialize();
   			setColor(Color.TRANSPARENT);
   		}
   		
   		private void initialize() {
   			// When event1 is already recorded nothing is attached, so the scene stays transparent
   			// and shadow, kuroko, popup and yubi stay null.
   			if (isFuntional()){
   				ReaderFuntionalUnit unit = new ReaderFuntionalUnit();
   				// An empty unit switches off every reader part, as the comment in
   				// nazoSlovingButtonClicked states, so only this scene takes touches.
   				eventListener.needReaderFunctionlParts(unit);
   				setKuroko();
   				setShadow();
   				setPopup();
   				// Makes the reader's current text almost invisible while the intro shows;
   				// doFinishAnimation later calls setCurrentTextAlpha(0.5f, 1.0f).
   				reader.setCurrentTextAlpha(0.01f, 0.0f);
   			}
   		}
   		
   		Sprite shadow = null;
   		private void setShadow() {
   			shadow = Utils.makeSprite(0, 0, "maku_kuroko_light2.png");
   			this.attachChild(shadow);
		}
   		
   		private void setKuroko() {
   			kuroko = new NZKuroko(0, 0, NZKuroko.KurokoColor.KC_GRAY_HIGE);
			// Centres the figure on the 640-wide screen and rests its bottom on the 960 line; a
			// 200x300 figure lands at (220, 660).
			kuroko.setPosition(320-kuroko.getWidth()/2, 960-kuroko.getHeight());
			attachChild(kuroko);
		}

		private void eventStart(){
   			startAnimation();
   		}
   		
		private void startAnimation() {
   			NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
   			// Full-screen black cover shared by every fade in this scene; removeItems and
   			// doFinishAnimation register modifiers on it, so they depend on this method having
   			// run.
   			screenShadow = new Rectangle(0, 0, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			screenShadow.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			screenShadow.setColor(Color.BLACK);
			attachChild(screenShadow);
   			// A one-second fade from opaque to transparent reveals the items built in initialize.
   			screenShadow.registerEntityModifier(new AlphaModifier(1, 1, 0, new IEntityModifierListener(){

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}}));
   		}
		
   		private void addJumpToNazoMenuButton(){
   			// Invisible 265x70 hit area at (179, 465), added only after the concierge button is
   			// pressed.
   			final ClickableRectangle nazoMenuButton = new ClickableRectangle(179, 465, 265, 70);
			attachChild(nazoMenuButton);
			nazoMenuButton.setColor(Color.TRANSPARENT);
			nazoMenuButton.setOnClickListener(new ClickableRectangle.OnClickListener(){

				@Override
				public void onClick(ClickableRectangle pClickableRec,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					nazoSlovingButtonClicked();
					// Unregistered before the synthetic tap so the area fires once.
					unregisterTouchArea(nazoMenuButton);
					// A DOWN followed by an UP at (200, 480) gives the menu one complete tap; that
					// point lies inside this area's bounds, x 179..444 and y 465..535.
					NZTouchEvent touch = new NZTouchEvent(200, 480, TouchEvent.ACTION_DOWN, 0, MotionEvent.obtain(0L, 0L, 0, 0, 0, 0));
					menu.onAreaTouched(touch, touch.getX(), touch.getY());
					
					NZTouchEvent touch2 = new NZTouchEvent(200, 480, TouchEvent.ACTION_UP, 0, MotionEvent.obtain(0L, 0L, 0, 0, 0, 0));
					menu.onAreaTouched(touch2, touch2.getX(), touch2.getY());
					
					Utils.removeEntity(nazoMenuButton);
				}});
			registerTouchArea(nazoMenuButton);
   		}

   		private void nazoSlovingButtonClicked()
   		{
   			// Clearing first drops any earlier delay on the scene, so a repeat call restarts the
   			// three-second wait instead of stacking a second one.
   			this.clearEntityModifiers();
   			// For three seconds every reader part is off; afterwards only the menu and concierge
   			// parts take touches again.
   			this.registerEntityModifier(new DelayModifier(3, new IEntityModifierListener(){

				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					/* タッチをすべて無効化しておく。 */
					eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit());
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
   					
					/* メニューボタンとコンシェルジュボタンを有効化しておく。 */
					eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit()
																.union(ReaderFuntionalType.MENU)
																.union(ReaderFuntionalType.CONCIERGE));
					Utils.debugLog("touch ebabled menu and concierge");
				}}));
   		}

		protected void setPopup(){
			this.popup = new NZPopup(20, 470).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER).setBackgroundImage("maku_popup1_bg.png");
			// The text is wrapped to five sixths of the popup width; a 600-wide popup gives 500.
			popup.addText(Utils.getRString("present_konazo"), 45, 40, 26, Color.WHITE, popup.getWidth() * 5 / 6);
			registerTouchArea(popup);
			attachChild(popup);
			addYubi();
			addConciergeButton();
		}

		Sprite yubi = null;
		protected void addYubi() {
			yubi = Utils.makeSprite(420, 770, "home_arrow2.png");
			this.attachChild(yubi);
			yubi.setScale(0.43f);
			yubi.setRotation(-125);
			// Endless 0.6-second cycle: the pointer eases from (420, 770) to (410, 780) and back,
			// starting from the position given to makeSprite.
			yubi.registerEntityModifier(
					new LoopEntityModifier(
							new SequenceEntityModifier(
									new MoveModifier(0.3f, 420,410,770, 780, EaseSineInOut.getInstance()),
									new MoveModifier(0.3f, 410,420,780, 770, EaseSineInOut.getInstance()))
					));
			if (eventListener == null){
			}
			
		}
		protected void addConciergeButton(){

			NZButtonSprite conButton = Utils.makeNZButtonSprite(370, 900, "com_menu4_btn.png");
			// On press the intro items fade out together with this button, the close and menu
			// areas appear, the scene moves to z-order 4, and the concierge opens through a
			// synthetic tap.
			conButton.setOnClickListener(new ButtonSprite.OnClickListener(){

				@Override
				public void onClick(ButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
					
					// Unregistered at once so a second tap during the fade cannot run this again.
					unregisterTouchArea(conButton);
					
					removeItems(conButton);
					addCloseButton();
					addJumpToNazoMenuButton();
					eventListener.changeFrontSceneZOrder(ConciergeOnePageEvent.this, 4);
					clickRealConcierge();
				}
			});
			registerTouchArea(conButton);
			attachChild(conButton);
		}
		
		/**
		 * Simulates one tap at (500, 900) on the concierge layer; the layer is enabled for the
		 * DOWN and UP events and then set back to its former state, so the tap works even while
		 * the concierge part is switched off.
		 */
		private void clickRealConcierge(){
			NZTouchEvent touchEvent = new NZTouchEvent(500, 900, TouchEvent.ACTION_DOWN,0, MotionEvent.obtain(0L, 0L, 0, 0, 0, 0));
			boolean touchenable = concierge.getEnable();
			concierge.setEnable(true);
			concierge.onAreaTouched(touchEvent, touchEvent.getX(), touchEvent.getY());
			
			NZTouchEvent touchEvent2 = new NZTouchEvent(500, 900,TouchEvent.ACTION_UP, 0, MotionEvent.obtain(0L, 0L, 0, 0, 0, 0));
			concierge.onAreaTouched(touchEvent2, touchEvent2.getX(), touchEvent2.getY());
			concierge.setEnable(touchenable);
		}

		protected void addCloseButton(){
			// The 140x220 area at (480, 740) spans x 480..620 and y 740..960, so it covers (500,
			// 900), the point clickRealConcierge taps; a tap here closes the concierge the same
			// way it was opened.
			final ClickableRectangle rec = new ClickableRectangle(480, 740, 140, 220);
			this.attachChild(rec);
			rec.setColor(Color.TRANSPARENT);
			
			rec.setOnClickListener(new ClickableRectangle.OnClickListener(){

				@Override
				public void onClick(ClickableRectangle pClickableRec,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					clickRealConcierge();
					// Raised to z-order 20 before the finish fade starts.
					eventListener.changeFrontSceneZOrder(ConciergeOnePageEvent.this, 20);
					
					unregisterTouchArea(rec);
					doFinishAnimation();
				}});
			
			// One second after the area appears, reader touches are limited to the concierge part
			// alone.
			rec.registerEntityModifier(new DelayModifier(1.0f, new IEntityModifierListener(){

				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit()
					.union(ReaderFuntionalType.CONCIERGE));						
				}}));
			
			registerTouchArea(rec);
		}
		
		protected void removeItems(final NZButtonSprite conButton ){
			// Fades the cover in over 0.6 s, removes the intro items while the screen is fully
			// black, then fades back out over 0.6 s, so the swap is hidden; the sequence takes 1.2
			// s.
			screenShadow.registerEntityModifier(new SequenceEntityModifier( 
					new AlphaModifier(0.6f, 0, 1, new IEntityModifierListener(){

				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					Utils.removeEntity(popup);
					Utils.removeEntity(kuroko);
					Utils.removeEntity(shadow);
					Utils.removeEntity(yubi);
					Utils.removeEntity(conButton);
				}}),new AlphaModifier(0.6f, 1, 0)));
			
		}
		
		Rectangle screenShadow = null;
		private void doFinishAnimation() {
			// Two one-second fades, to black and then back to clear; the event ends only after the
			// second.
			screenShadow.registerEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(1, 0, 1, new IEntityModifierListener(){

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
        					// Recording event1 for this act and chapter as the fade begins makes
        					// isFuntional return false from then on, so the intro is not built
        					// again.
        					StatusManager.getInstance().getEventManager().setEvent1(reader.getCurrentTextInfo().getAct(), reader.getCurrentTextInfo().getChapter(), true);
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {}}),
					new AlphaModifier(1, 1, 0, new IEntityModifierListener(){

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							// eventFinish detaches this scene and clears frontScene; afterwards
							// the reader text is restored, the sheets unloaded and the listener
							// told the event ended, passing false.
							eventFinish();
	       					reader.setCurrentTextAlpha(0.5f, 1.0f);
			        		SpriteSheetLoader.unloadSpriteSheet(spriteSheets);
			        		eventListener.onFinished(ConciergeOnePageEvent.this, false);
						}
						
					})));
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
	
    public ConciergeOnePageEvent(NZEventListener l, NZReader reader, NZConciergeLayer concierge, NZMenuLayer menu){
    	super(1, l, reader, concierge);
    	this.menu = menu;
    }

    
    @Override
    protected NZScene getFrontScene() {
    	// Builds the scene lazily and reuses it until eventFinish clears the field.
    	if (frontScene == null){
    		frontScene = new ConciergeOnePageScene();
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

	@Override
	public void eventStart() {
		((ConciergeOnePageScene)frontScene).eventStart();
	}

	@Override
	public boolean isFuntional() {
		// True while event1 for the reader's current act and chapter is unrecorded;
		// doFinishAnimation records it.
		return  !StatusManager.getInstance().getEventManager().isEvent1Showed(reader.getCurrentTextInfo().getAct(), reader.getCurrentTextInfo().getChapter());
	}
	
	@Override
	public boolean keepReaderFunctional() {
		return false;
	}
}
