/*
 * Shakes an entity around a resting position for a fixed time by jumping it to random offsets at
 * evenly spaced moments. The from-values passed to the base class arrive in onSetInitialValues as
 * the resting point, and the to-values are kept as the X and Y amplitudes. On each update,
 * onSetValues compares elapsed time with the next shake time, and on completion it puts the entity
 * back at rest.
 */
package jp.co.obraria.nazo.android.modifier;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DoubleValueSpanEntityModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public class NZShakeModifier extends DoubleValueSpanEntityModifier {
	
	int shakes = 0;
	float shakeInterval = 0.0f;
	float nextShake = 0.0f;
	float duration = 0.0f;
	float ampX = 0.0f;
	float ampY = 0.0f;
	float initialPositionX = 0.0f;
	float initialPositionY = 0.0f;

	public NZShakeModifier(float pDuration, int pShakes, float pFromValueA,
			float pToValueA, float pFromValueB, float pToValueB) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB);
		shakes = pShakes;
		duration = pDuration;
		ampX = pToValueA;
		ampY = pToValueB;
		init();
	}

	public NZShakeModifier(float pDuration, int pShakes, float pFromValueA,
			float pToValueA, float pFromValueB, float pToValueB,
			IEntityModifier.IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB,
				pEntityModifierListener);
		shakes = pShakes;
		duration = pDuration;
		ampX = pToValueA;
		ampY = pToValueB;
		init();
	}

	public NZShakeModifier(float pDuration, int pShakes, float pFromValueA,
			float pToValueA, float pFromValueB, float pToValueB,
			IEntityModifier.IEntityModifierListener pEntityModifierListener,
			IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB,
				pEntityModifierListener, pEaseFunction);
		shakes = pShakes;
		duration = pDuration;
		ampX = pToValueA;
		ampY = pToValueB;
		init();
	}

	public NZShakeModifier(float pDuration, int pShakes, float pFromValueA,
			float pToValueA, float pFromValueB, float pToValueB,
			IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB,
				pEaseFunction);
		shakes = pShakes;
		duration = pDuration;
		ampX = pToValueA;
		ampY = pToValueB;
		init();
	}

	/**
	 * Takes shakes before duration, unlike the public constructors; deepCopy passes its arguments
	 * in this order.
	 */
	protected NZShakeModifier(
			DoubleValueSpanEntityModifier pDoubleValueSpanEntityModifier,
			int pShakes, float pDuration, float pToValueA, float pToValueB) {
		super(pDoubleValueSpanEntityModifier);
		shakes = pShakes;
		duration = pDuration;
		ampX = pToValueA;
		ampY = pToValueB;
		init();
	}
	
	/**
	 * Zero or negative shakes leave the interval at 0, which onSetValues treats as a move on every
	 * update.
	 */
	private void init() {
		if (shakes > 0) {
			// Interval is in seconds, e.g. 2 seconds and 4 shakes gives 0.5, as it is
			// compared against duration * progress.
			shakeInterval = duration / shakes ;
		} else {
			shakeInterval = 0.0f;
		}
		nextShake = 0.0f;
	}

	@Override
	protected void onSetInitialValues(IEntity pItem, float pValueA,
			float pValueB) {
		// These are the from-values given to the constructor, not read from the entity, so the
		// rest point is whatever the caller passed.
		initialPositionX = pValueA;
		initialPositionY = pValueB;
	}

	@Override
	protected void onSetValues(IEntity pItem, float pPercentageDone,
			float pValueA, float pValueB) {
		if (shakeInterval == 0) {
			moveEntity(pItem);
		} else if (duration * pPercentageDone > nextShake) {
			moveEntity(pItem);
			nextShake += shakeInterval;
		}
		
		// Restoring the rest point and the schedule makes the shake end exactly where it began.
		if (pPercentageDone >= 1.0f) {
			nextShake = 0.0f;
			pItem.setPosition(initialPositionX, initialPositionY);
		}
	}
	
	// moves the entity to a random offset within +/- amplitude of its initial position
	private void moveEntity(IEntity pItem) {
		
		Random r = new Random();
		// nextFloat is in [0, 1), so the offset lies in [-amp, amp); for example amp 10 and 0.25
		// give initial - 5.
		float moveX = initialPositionX + (r.nextFloat() * ampX * 2.0f) - ampX;
		float moveY = initialPositionY + (r.nextFloat() * ampY * 2.0f) - ampY;
		pItem.setPosition(moveX, moveY);
	}

	@Override
	public NZShakeModifier deepCopy() {
		return new NZShakeModifier(this, shakes, duration, ampX, ampY);
	}

}
