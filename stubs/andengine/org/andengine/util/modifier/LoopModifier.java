/* Stand-in for AndEngine's LoopModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

/**
 * Runs a modifier again and again, resetting it between runs (so its own listeners fire on every
 * run): forever, or a given number of times after which the loop finishes. A run that ends
 * exactly at the end of an update starts on the next update.
 */
public abstract class LoopModifier<T> extends BaseModifier<T> {

	private static final int LOOP_FOREVER = -1;

	private final IModifier<T> mModifier;
	private final int mLoopCount;
	private int mLoop;

	protected LoopModifier(final IModifier<T> pModifier) {
		this(pModifier, LOOP_FOREVER);
	}

	protected LoopModifier(final IModifier<T> pModifier, final int pLoopCount) {
		this.mModifier = pModifier;
		this.mLoopCount = pLoopCount;
	}

	@Override
	public void reset() {
		super.reset();
		this.mLoop = 0;
		this.mModifier.reset();
	}

	@Override
	float update(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onStarted(pItem);
		}
		final BaseModifier<T> modifier = BaseModifier.of(this.mModifier);
		float used = 0;
		while (!this.mFinished) {
			final float passUsed = modifier.update(Math.max(pSecondsElapsed - used, 0), pItem);
			used += passUsed;
			if (this.mFinished) {
				break;
			}
			if (!modifier.mFinished) {
				return pSecondsElapsed;
			}
			this.mLoop++;
			if (this.mLoopCount != LOOP_FOREVER && this.mLoop >= this.mLoopCount) {
				this.onFinished(pItem);
				break;
			}
			modifier.reset();
			// A run that took no time (e.g. a zero delay) is repeated on the next update only.
			if (passUsed <= 0 || pSecondsElapsed - used <= 0) {
				return pSecondsElapsed;
			}
		}
		return used;
	}

	/** Ends the current run and then the loop itself, so an endless loop finishes too. */
	@Override
	void finish(final T pItem) {
		if (this.mFinished) {
			return;
		}
		if (!this.mStarted) {
			this.onStarted(pItem);
		}
		BaseModifier.of(this.mModifier).finish(pItem);
		if (!this.mFinished) {
			this.onFinished(pItem);
		}
	}
}
