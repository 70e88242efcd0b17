/* Stand-in for AndEngine's ParallelModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

/**
 * Runs its modifiers together and finishes when the longest has finished.
 */
public abstract class ParallelModifier<T> extends BaseModifier<T> {

	private final IModifier<T>[] mModifiers;

	protected ParallelModifier(final IModifierListener<T> pModifierListener, final IModifier<T>[] pModifiers)
			throws IllegalArgumentException {
		super(pModifierListener);
		if (pModifiers.length == 0) {
			throw new IllegalArgumentException("pModifiers must not be empty!");
		}
		// A null entry is accepted here, unlike AndEngine, which rejects it in the constructor
		// with an IllegalArgumentException; in this stub it only fails later, when reset, update
		// or finish reaches it.
		this.mModifiers = pModifiers;
	}

	/** Copies each of the other's modifiers. */
	@SuppressWarnings("unchecked")
	protected ParallelModifier(final ParallelModifier<T> pParallelModifier) throws DeepCopyNotSupportedException {
		super(pParallelModifier);
		this.mModifiers = new IModifier[pParallelModifier.mModifiers.length];
		for (int i = 0; i < this.mModifiers.length; i++) {
			this.mModifiers[i] = pParallelModifier.mModifiers[i].deepCopy();
		}
	}

	@Override
	public void reset() {
		super.reset();
		for (final IModifier<T> modifier : this.mModifiers) {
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
		boolean allFinished = true;
		for (final IModifier<T> modifier : this.mModifiers) {
			final BaseModifier<T> sub = BaseModifier.of(modifier);
			if (!sub.mFinished) {
				used = Math.max(used, sub.update(pSecondsElapsed, pItem));
			}
			allFinished &= sub.mFinished;
		}
		if (this.mFinished) {
			return used;
		}
		if (!allFinished) {
			return pSecondsElapsed;
		}
		this.onFinished(pItem);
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
		for (final IModifier<T> modifier : this.mModifiers) {
			BaseModifier.of(modifier).finish(pItem);
		}
		if (!this.mFinished) {
			this.onFinished(pItem);
		}
	}
}
