/* Stand-in for AndEngine's BaseSingleValueSpanModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Moves one value from a start to an end value over the duration. On the first update
 * {@link #onSetInitialValue} gets the start value; every update then asks the ease function for the
 * fraction done and passes it to {@link #onSetValue} with the value interpolated linearly by it.
 * The last update passes exactly 1 and exactly the end value.
 */
public abstract class BaseSingleValueSpanModifier<T> extends BaseDurationModifier<T> {

	private final float mFromValue;
	private final float mToValue;
	private final IEaseFunction mEaseFunction;

	protected BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue,
			final IModifierListener<T> pModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pModifierListener);
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
		this.mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
	}

	protected BaseSingleValueSpanModifier(final BaseSingleValueSpanModifier<T> pBaseSingleValueSpanModifier) {
		super(pBaseSingleValueSpanModifier);
		this.mFromValue = pBaseSingleValueSpanModifier.mFromValue;
		this.mToValue = pBaseSingleValueSpanModifier.mToValue;
		this.mEaseFunction = pBaseSingleValueSpanModifier.mEaseFunction;
	}

	protected abstract void onSetInitialValue(T pItem, float pValue);

	protected abstract void onSetValue(T pItem, float pPercentageDone, float pValue);

	@Override
	final void onInitialize(final T pItem) {
		this.onSetInitialValue(pItem, this.mFromValue);
	}

	@Override
	final void onStep(final T pItem, final boolean pDone) {
		final float percentage = pDone ? 1 : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
		final float value = pDone ? this.mToValue : this.mFromValue + (this.mToValue - this.mFromValue) * percentage;
		this.onSetValue(pItem, percentage, value);
	}
}
