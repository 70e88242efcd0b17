/* Stand-in for AndEngine's BaseModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

import java.util.ArrayList;

/**
 * Keeps the listeners and the started/finished state of a modifier. Listeners are told of the
 * start on the first update and of the finish exactly once; null listeners are ignored.
 * <p>
 * How a modifier advances is package-private ({@link #update}, {@link #finish}), so that project
 * subclasses only see the hooks of the span bases; {@link ModifierList} drives them for an entity.
 */
public abstract class BaseModifier<T> implements IModifier<T> {

	private final ArrayList<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>(2);
	boolean mStarted;
	boolean mFinished;
	/** Counts finishes, so a caller can tell a finish even when a listener reset the modifier. */
	int mFinishCount;

	protected BaseModifier() {
	}

	protected BaseModifier(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			this.mModifierListeners.add(pModifierListener);
		}
	}

	/** A copy of another modifier starts without its listeners. */
	BaseModifier(final BaseModifier<T> pBaseModifier) {
	}

	public void addModifierListener(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			this.mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public abstract IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	/**
	 * Advances the modifier by up to the given seconds, starting it first if needed.
	 *
	 * @return the seconds used: all of them unless the modifier finished within them.
	 */
	abstract float update(float pSecondsElapsed, T pItem);

	/**
	 * Runs the modifier straight to its end state, starting it first if needed and firing the
	 * finish listeners. Does nothing if it has already finished.
	 */
	abstract void finish(T pItem);

	final void onStarted(final T pItem) {
		this.mStarted = true;
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierStarted(this, pItem);
		}
	}

	final void onFinished(final T pItem) {
		this.mFinished = true;
		this.mFinishCount++;
		for (final IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(this.mModifierListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}

	/** Every modifier in this engine derives from BaseModifier. */
	@SuppressWarnings("unchecked")
	static <T> BaseModifier<T> of(final IModifier<T> pModifier) {
		return (BaseModifier<T>) pModifier;
	}
}
