/*
 * Shows a picture chosen from the current act and page, dropping it from above the top edge to y 0
 * and later raising it back out. getBackgroundScene builds the scene lazily. eventStart runs the
 * drop, and eventFinish runs the rise through startBackground. At the start, after landing and
 * when the rise begins, the home button, concierge, reader and menu parts are requested. When the
 * rise ends, the listener is notified, the sheets are unloaded and backScene is cleared.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class RoleDownEvent extends NZEvent {
	static String[] spriteSheets = new String[]{
	};

	public RoleDownEvent(NZEventListener listener, NZReader reader) {
		super(12, listener, reader);
	}

	@Override
	protected NZScene getFrontScene() {
		return null;
	}

	@Override
	protected NZScene getBackgroundScene() {
		// Rebuilt after each finished rise, because that rise sets backScene back to null.
		if(backScene == null)
			backScene = new BackScene();
		return this.backScene;
	}

	@Override
	public boolean keepReaderFunctional() {
		return true;
	}

	/**
	 * Finishing means the upward exit slide, not an immediate removal.
	 */
	@Override
	public void eventFinish() {
		((BackScene)backScene).startBackground();
	}

	@Override
	public void eventStart() {
		((BackScene)backScene).eventStart();
	}

	@Override
	public boolean isFuntional(){
		return true;
	}

	private class BackScene extends NZScene {
		Sprite kei = null;
		public BackScene() {
			super(spriteSheets);
			initialize();
		}

		private void initialize(){
			setKeiImage();
		}

		/**
		 * Act 4 maps pages 2–7 to fixed names: page 5 gives "opening_3_2.png", and other act 4
		 * pages keep "opening_4.png". Acts below 4, and act 5, use the act number alone.
		 */
		private void setKeiImage(){
			setColor(Color.TRANSPARENT);
			int act = reader.getCurrentTextInfo().getAct();
			String act2 = act+"";
			int page = reader.getCurrentTextInfo().getPage();
			if( act == 4 ){
				switch (page) {
				case 2:
					act2 = "1";
					break;
				case 3:
					act2 = "3";
					break;
				case 4:
					act2 = "2";
					break;
				case 5:
					act2 = "3_2";
					break;
				case 6:
					act2 = "3_4";
					break;
				case 7:
					act2 = "3_3";
					break;

				default:
					break;
				}
			}
			else if( act >= 6 ){
				// Page 2 adds "_1" and any other page adds "_2": act 7 page 2 gives
				// "opening_7_1.png" and page 3 gives "opening_7_2.png".
				act2 = act + "_" + ( page == 2 ? 1 : 2 );
			}
			// x 20, y 0 is the resting position that the drop animation ends at.
			kei = Utils.makeSprite(20, 0, "opening_"+act2+".png");
			attachChild(kei);
		}

		private void eventStart(){
			// Places the image just above the top edge: a height of 300 starts it at −300.
			kei.setY(-kei.getHeight());

			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(
					ReaderFuntionalType.HOMEBUTTON).union(
							ReaderFuntionalType.CONCIERGE).union(
									ReaderFuntionalType.READER).union(
											ReaderFuntionalType.MENU));
			// The drop waits 1.5 seconds only when moving forward in act 1; otherwise it starts at
			// once and takes 0.6 seconds.
			kei.registerEntityModifier(
					new SequenceEntityModifier(
							new DelayModifier(forward && reader.getCurrentTextInfo().getAct()==1?1.5f:0), 
							new MoveYModifier(0.6f, kei.getY(), 0, new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {

								}
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier,
										IEntity pItem) {
									// Requests the same four parts again once the image has
									// landed.
									eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(
											ReaderFuntionalType.HOMEBUTTON).union(
													ReaderFuntionalType.CONCIERGE).union(
															ReaderFuntionalType.READER).union(
																	ReaderFuntionalType.MENU));
								}
							}, EaseSineInOut.getInstance())));					
		}

		/**
		 * The rise always starts from y 0, whatever the current position, and ends at −height.
		 * Unlike NazoImageUpEvent, it never changes whether the reader is enabled.
		 */
		public void startBackground(){
			Utils.debugLog(" Event StartBackwardAnimation");
			kei.registerEntityModifier(
					new MoveYModifier(0.6f, 0, -kei.getHeight(), new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(
									ReaderFuntionalType.HOMEBUTTON).union(
											ReaderFuntionalType.CONCIERGE).union(
													ReaderFuntionalType.READER).union(
															ReaderFuntionalType.MENU));
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							eventListener.onFinished(RoleDownEvent.this, false);
							SpriteSheetLoader.unloadSpriteSheet(spriteSheets);
							backScene = null;
						}
					}, EaseSineInOut.getInstance()));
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

		/**
		 * Adds nothing; touches are handled by NZScene.
		 */
		@Override
		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
				final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
			return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
	}
}
