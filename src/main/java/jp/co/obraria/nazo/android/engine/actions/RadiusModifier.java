/*
 * Animates the radius of an NZSpotLight: the engine's single-value span modifier eases one float
 * from aFromValue to aToValue over aDuration, and both hooks below pass each value to setRadius.
 * On an entity of any other type it changes nothing and only runs out its duration.
 */
package jp.co.obraria.nazo.android.engine.actions;

import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class RadiusModifier extends SingleValueSpanEntityModifier {

	public RadiusModifier(SingleValueSpanEntityModifier pSingleValueSpanEntityModifier) {
		super(pSingleValueSpanEntityModifier);
	}

	public RadiusModifier(float aDuration, float aFromValue, float aToValue, IEntityModifierListener aEntityModifierListener, IEaseFunction easefunction) {
		super(aDuration, aFromValue, aToValue, aEntityModifierListener, easefunction);
	}

	public RadiusModifier(float aDuration, float aFromValue, float aToValue, IEaseFunction easefunction) {
		super(aDuration, aFromValue, aToValue, easefunction);
	}

	public RadiusModifier(float aDuration, float aFromValue, float aToValue, IEntityModifierListener aEntityModifierListener) {
		super(aDuration, aFromValue, aToValue, aEntityModifierListener);
	}
	
	public RadiusModifier(float aDuration, float aFromValue, float aToValue) {
		super(aDuration, aFromValue, aToValue);
	}
	
	@Override
	protected void onSetInitialValue(final IEntity aEntity, final float aValue) {
		if(aEntity instanceof NZSpotLight) {
			((NZSpotLight)aEntity).setRadius(aValue);
		}
	}

	@Override
	protected void onSetValue(final IEntity aEntity, final float aPercentageDone, final float aValue) {
		if(aEntity instanceof NZSpotLight) {
			((NZSpotLight)aEntity).setRadius(aValue);
		}
	}

	@Override
	public RadiusModifier deepCopy() {
		return new RadiusModifier(this);
	}

}
