/*
 * Plays the movement sound effect when its modifier starts, so the sound lines up with the
 * beginning of a motion.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.music.NZSoundController;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

class MovementSoundListener implements IEntityModifier.IEntityModifierListener {
	final NazoShopIndicatorEvent.MenuOpenEventScene scene;
	MovementSoundListener(NazoShopIndicatorEvent.MenuOpenEventScene o) {
		scene = o;
	}
	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier,
			IEntity pItem) {
		NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEMovement);
		
	}
	/**
	 * Left empty, so the end of the motion plays no sound.
	 */
	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier,
			IEntity pItem) {
		
	}
}
