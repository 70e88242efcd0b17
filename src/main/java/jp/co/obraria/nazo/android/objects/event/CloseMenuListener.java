/*
 * Tears down the menu-open event scene when a closing modifier finishes. It detaches the popup,
 * kuroko and shadow entities and clears their fields, dims the reader's current text, unloads the
 * scene's sprite sheets, and only then reports completion to the scene's event listener.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class CloseMenuListener implements IEntityModifier.IEntityModifierListener{
	final NazoShopIndicatorEvent.MenuOpenEventScene scene;
	CloseMenuListener(NazoShopIndicatorEvent.MenuOpenEventScene o) {
		scene = o;
	}
	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier,
			IEntity pItem) {
		
	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier,
			IEntity pItem) {
		// The touch area is unregistered while the popup field still holds its reference, because
		// it is nulled two lines later.
		scene.unregisterTouchArea(scene.popup);
		Utils.removeEntity(scene.popup);
		scene.popup = null;
		Utils.removeEntity(scene.kuroko);
		scene.kuroko = null;
		Utils.removeEntity(scene.shadow);
		scene.shadow = null;
		scene.reader.setCurrentTextAlpha(0.5f,1);
		SpriteSheetLoader.unloadSpriteSheet(NazoShopIndicatorEvent.MenuOpenEventScene.spriteSheets);
		scene.eventListener.onFinished(scene.parent, false);
	}
}
