/* Stand-in for AndEngine's SequenceModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

/**
 * Runs its modifiers one after another; time left over when one finishes goes to the next within
 * the same update. It starts with the first and finishes after the last; the sub-modifiers' own
 * listeners fire as well.
 */
public abstract class SequenceModifier<T> extends BaseModifier<T> {

	private final IModifier<T>[] mSubModifiers;
	private int mCurrentIndex;

	protected SequenceModifier(final IModifierListener<T> pModifierListener, final IModifier<T>[] pModifiers)
			throws IllegalArgumentException {
		super(pModifierListener);
		if (pModifiers.length == 0) {
			throw new IllegalArgumentException("pModifiers must not be empty!");
		}
		this.mSubModifiers = pModifiers;
	}

	@Override
	public void reset() {
		super.reset();
		this.mCurrentIndex = 0;
		for (final IModifier<T> modifier : this.mSubModifiers) {
			modifier.reset();
		}
	}

	@Override
	float update(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onStarted(pItem);
		}
		float used = 0;
		while (!this.mFinished) {
			final BaseModifier<T> current = BaseModifier.of(this.mSubModifiers[this.mCurrentIndex]);
			used += current.update(Math.max(pSecondsElapsed - used, 0), pItem);
			if (this.mFinished) {
				break;
			}
			if (!current.mFinished) {
				return pSecondsElapsed;
			}
			if (this.mCurrentIndex == this.mSubModifiers.length - 1) {
				this.onFinished(pItem);
			} else {
				this.mCurrentIndex++;
			}
		}
		return used;
	}

	@Override
	void finish(final T pItem) {
		if (this.mFinished) {
			return;
		}
		if (!this.mStarted) {
			this.onStarted(pItem);
		}
		while (!this.mFinished) {
			BaseModifier.of(this.mSubModifiers[this.mCurrentIndex]).finish(pItem);
			if (this.mFinished) {
				break;
			}
			if (this.mCurrentIndex == this.mSubModifiers.length - 1) {
				this.onFinished(pItem);
			} else {
				this.mCurrentIndex++;
			}
		}
	}
}
