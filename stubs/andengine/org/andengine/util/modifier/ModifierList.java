/* Part of the AndEngine stand-in (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

import java.util.ArrayList;

/**
 * The modifiers registered on one item, as an entity keeps them: updated newest first, a modifier
 * is removed in the same update in which it finishes. Paused lists do not advance.
 */
public final class ModifierList<T> {

	private final T mItem;
	private final ArrayList<IModifier<T>> mModifiers = new ArrayList<IModifier<T>>();
	private boolean mPaused;

	public ModifierList(final T pItem) {
		this.mItem = pItem;
	}

	public void add(final IModifier<T> pModifier) {
		this.mModifiers.add(pModifier);
	}

	public boolean remove(final IModifier<T> pModifier) {
		return this.mModifiers.remove(pModifier);
	}

	public void clear() {
		this.mModifiers.clear();
	}

	public int size() {
		return this.mModifiers.size();
	}

	public void setPaused(final boolean pPaused) {
		this.mPaused = pPaused;
	}

	@SuppressWarnings("unchecked")
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mPaused || this.mModifiers.isEmpty()) {
			return;
		}
		final Object[] modifiers = this.mModifiers.toArray();
		for (int i = modifiers.length - 1; i >= 0 && !this.mPaused; i--) {
			final BaseModifier<T> modifier = (BaseModifier<T>) modifiers[i];
			// Skip modifiers that a listener has removed during this update.
			if (!this.mModifiers.contains(modifier)) {
				continue;
			}
			final int finishCount = modifier.mFinishCount;
			modifier.update(pSecondsElapsed, this.mItem);
			if (modifier.mFinished || modifier.mFinishCount != finishCount) {
				this.mModifiers.remove(modifier);
			}
		}
	}

	/**
	 * Runs every registered modifier (newest first) to its end, firing its finish listeners, then
	 * empties the list.
	 */
	@SuppressWarnings("unchecked")
	public void finishAll() {
		final Object[] modifiers = this.mModifiers.toArray();
		for (int i = modifiers.length - 1; i >= 0; i--) {
			((BaseModifier<T>) modifiers[i]).finish(this.mItem);
		}
		this.mModifiers.clear();
	}
}
