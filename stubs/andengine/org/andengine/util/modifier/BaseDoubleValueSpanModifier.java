/* Stand-in for AndEngine's BaseDoubleValueSpanModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Like {@link BaseSingleValueSpanModifier}, for two values moved together by the same fraction.
 */
public abstract class BaseDoubleValueSpanModifier<T> extends BaseDurationModifier<T> {

	private final float mFromValueA;
	private final float mToValueA;
	private final float mFromValueB;
	private final float mToValueB;
	private final IEaseFunction mEaseFunction;

	protected BaseDoubleValueSpanModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB, final IModifierListener<T> pModifierListener,
			final IEaseFunction pEaseFunction) {
		super(pDuration, pModifierListener);
		this.mFromValueA = pFromValueA;
		this.mToValueA = pToValueA;
		this.mFromValueB = pFromValueB;
		this.mToValueB = pToValueB;
		this.mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
	}

	protected BaseDoubleValueSpanModifier(final BaseDoubleValueSpanModifier<T> pBaseDoubleValueSpanModifier) {
		super(pBaseDoubleValueSpanModifier);
		this.mFromValueA = pBaseDoubleValueSpanModifier.mFromValueA;
		this.mToValueA = pBaseDoubleValueSpanModifier.mToValueA;
		this.mFromValueB = pBaseDoubleValueSpanModifier.mFromValueB;
		this.mToValueB = pBaseDoubleValueSpanModifier.mToValueB;
		this.mEaseFunction = pBaseDoubleValueSpanModifier.mEaseFunction;
	}

	protected abstract void onSetInitialValues(T pItem, float pValueA, float pValueB);

	protected abstract void onSetValues(T pItem, float pPercentageDone, float pValueA, float pValueB);

	@Override
	final void onInitialize(final T pItem) {
		this.onSetInitialValues(pItem, this.mFromValueA, this.mFromValueB);
	}

	@Override
	final void onStep(final T pItem, final boolean pDone) {
		final float percentage = pDone ? 1 : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
		if (pDone) {
			this.onSetValues(pItem, 1, this.mToValueA, this.mToValueB);
		} else {
			this.onSetValues(pItem, percentage, this.mFromValueA + (this.mToValueA - this.mFromValueA) * percentage,
					this.mFromValueB + (this.mToValueB - this.mFromValueB) * percentage);
		}
	}
}
