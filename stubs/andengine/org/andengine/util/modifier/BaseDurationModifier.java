/* Stand-in for AndEngine's BaseDurationModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

/**
 * A modifier that runs for a fixed number of seconds. A zero duration starts and finishes on the
 * first update.
 */
public abstract class BaseDurationModifier<T> extends BaseModifier<T> {

	final float mDuration;
	float mSecondsElapsed;

	protected BaseDurationModifier(final float pDuration) {
		this.mDuration = pDuration;
	}

	protected BaseDurationModifier(final float pDuration, final IModifierListener<T> pModifierListener) {
		super(pModifierListener);
		this.mDuration = pDuration;
	}

	BaseDurationModifier(final BaseDurationModifier<T> pBaseDurationModifier) {
		super(pBaseDurationModifier);
		this.mDuration = pBaseDurationModifier.mDuration;
	}

	/** Called once, before the start listeners. */
	void onInitialize(final T pItem) {
	}

	/** Called on every step; pDone means the end has been reached and end values must be set. */
	void onStep(final T pItem, final boolean pDone) {
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsed = 0;
	}

	@Override
	float update(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onInitialize(pItem);
			this.onStarted(pItem);
			if (this.mFinished) {
				return 0;
			}
		}
		final float seconds = pSecondsElapsed < 0 ? 0 : pSecondsElapsed;
		final float left = this.mDuration - this.mSecondsElapsed;
		final boolean done = seconds >= left;
		final float used = done ? Math.max(left, 0) : seconds;
		this.mSecondsElapsed = done ? this.mDuration : this.mSecondsElapsed + used;
		this.onStep(pItem, done);
		if (done && !this.mFinished) {
			this.onFinished(pItem);
		}
		return used;
	}

	@Override
	void finish(final T pItem) {
		if (this.mFinished) {
			return;
		}
		if (!this.mStarted) {
			this.onInitialize(pItem);
			this.onStarted(pItem);
			if (this.mFinished) {
				return;
			}
		}
		this.mSecondsElapsed = this.mDuration;
		this.onStep(pItem, true);
		if (!this.mFinished) {
			this.onFinished(pItem);
		}
	}
}
