/*
 * Toggles an entity's visibility over a timed span instead of fading it. The base class
 * interpolates a value from the start alpha to the end alpha, and onSetValue hides the entity only
 * when that value is exactly 0 and shows it only when it is exactly 1; any value in between leaves
 * visibility as it was.
 */
package jp.co.obraria.nazo.android.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public class NZVisibilityModifier extends SingleValueSpanEntityModifier {

	/**
	 * Starting from 0.5, a visible value of 0 or 1 is reached only as the span completes, so the
	 * entity keeps its current visibility until then.
	 */
	public NZVisibilityModifier(float pDuration, float visible) {
		this(pDuration, 0.5f, visible, null, EaseLinear.getInstance());
	}
	
	public NZVisibilityModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null, EaseLinear.getInstance());
	}

	public NZVisibilityModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromAlpha, pToAlpha, null, pEaseFunction);
	}

	public NZVisibilityModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifier.IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromAlpha, pToAlpha, pEntityModifierListener, EaseLinear.getInstance());
	}

	public NZVisibilityModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifier.IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromAlpha, pToAlpha, pEntityModifierListener, pEaseFunction);
	}

	protected NZVisibilityModifier(final NZVisibilityModifier visibilityModifier) {
		super(visibilityModifier);
	}
	
	@Override
	public NZVisibilityModifier deepCopy() {
		return new NZVisibilityModifier(this);
	}
	
	/**
	 * Nothing is changed at the start; visibility changes only on updates.
	 */
	@Override
	protected void onSetInitialValue(IEntity pItem, float pAlpha) {
		
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentageDone, float pAlpha) {
		if (pAlpha == 0) {
			pItem.setVisible(false);
		} else if (pAlpha == 1.0f) {
			pItem.setVisible(true);
		}

	}

}
