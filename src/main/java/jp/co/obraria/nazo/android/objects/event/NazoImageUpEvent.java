/*
 * Slides a background panel carrying a puzzle image up into view and later back down.
 * getBackgroundScene builds a BackScene lazily, and eventStart and eventFinish forward to that
 * scene, so the scene must exist before either is called. Both slides disable the reader. At the
 * end of the exit slide the listener is told the event finished, the scene reference is dropped,
 * the reader is re-enabled and the sprite sheets are unloaded.
 */
package jp.co.obraria.nazo.android.objects.event;

import android.view.View;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NazoImageUpEvent extends NZEvent {

	/**
	 * Sheet list that is handed to NZScene and to unloadSpriteSheet at the end; it holds no
	 * entries here.
	 */
	static String[] spriteSheets = new String[]{
	};

	public NazoImageUpEvent(NZEventListener listener, NZReader reader) {
		super(11, listener, reader);
	}

	@Override
	protected NZScene getFrontScene() {
		return null;
	}

	@Override
	protected NZScene getBackgroundScene() {
		// backScene returns to null when the exit slide ends, so the next call builds a fresh
		// scene.
		if(backScene == null)
			backScene = new BackScene();
		return this.backScene;
	}

	@Override
	public boolean keepReaderFunctional() {
		return true;
	}

	/**
	 * backScene is null before getBackgroundScene has run and after an exit has finished, and
	 * calling this then fails.
	 */
	@Override
	public void eventFinish() {
		((BackScene)backScene).eventFinish();
	}

	@Override
	public void eventStart() {
		((BackScene)backScene).eventStart();
	}

	@Override
	public boolean isFuntional() {
		return true;
	}

	private class BackScene extends NZScene {
		Sprite bg = null;
		public BackScene() {
			super(spriteSheets);
			// Asks the listener for the home button only.
			eventListener.needReaderFunctionlParts(new ReaderFuntionalUnit().union(
					ReaderFuntionalType.HOMEBUTTON));
			initialize();
		}

		private void initialize(){
			setColor(Color.TRANSPARENT);

			bg = Utils.makeSprite(40, 240, "intro_bg.png");
			attachChild(bg);
			// Parks the panel below its resting y of 240. A panel 400 high starts at 640 and
			// slides to 240.
			bg.setY(bg.getHeight() + 240);
			// The image name comes from the current act: act 3 gives "konazo_3_4.png". The image
			// is centered in the panel, then shifted 22 left and 5 down.
			Sprite nazoImage = Utils.makeSprite(32, 32, "konazo_" + reader.getCurrentTextInfo().getAct() + "_4.png");
			nazoImage.setPosition(bg.getWidth()/2 - nazoImage.getWidth()/2-22, bg.getHeight()/2 - nazoImage.getHeight()/2+5);
			bg.attachChild(nazoImage);
		}

		public void eventStart() {
			// Drops any slide still running on the panel so the new move does not compete with it.
			// The reader stays disabled for the 0.6-second slide.
			bg.clearEntityModifiers();
			reader.setEnable(false);
			bg.registerEntityModifier(new MoveYModifier(0.6f, bg.getHeight() + 240f, 240f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					reader.setEnable(false);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					reader.setEnable(true);
				}
			} , EaseSineInOut.getInstance()));
		}

		/**
		 * Runs the reverse slide, from 240 back to height + 240, without clearing modifiers first.
		 */
		private void eventFinish(){
			reader.setEnable(false);
			bg.registerEntityModifier(new MoveYModifier(0.6f, 240f, bg.getHeight() + 240f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					reader.setEnable(false);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					eventListener.onFinished(NazoImageUpEvent.this, false);
					backScene = null;
					reader.setEnable(true);
					SpriteSheetLoader.unloadSpriteSheet(spriteSheets);
				}
			} , EaseSineInOut.getInstance()));
		}

		@Override
		public String[] getUsedSpriteSheets() {
			return spriteSheets;
		}
		@Override
		public boolean isOverlayViewExist() {
			// Always false, so no overlay view is shown.
			return !true;
		}
		@Override
		public View getOverLayView() {
			return null;
		}
	}
}
