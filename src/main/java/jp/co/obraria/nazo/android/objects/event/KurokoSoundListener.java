/*
 * Plays the kuroko sound effect at the moment its modifier starts, so the sound lines up with the
 * beginning of the animation.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.music.NZSoundController;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class KurokoSoundListener implements IEntityModifier.IEntityModifierListener {
	final NazoShopIndicatorEvent.MenuOpenEventScene scene;
	KurokoSoundListener(NazoShopIndicatorEvent.MenuOpenEventScene o) {
		scene = o;
	}
	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier,
			IEntity pItem) {
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEKuroko);
		
	}
	/**
	 * Left empty, so the end of the animation plays no sound.
	 */
	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier,
			IEntity pItem) {
		
	}
}
