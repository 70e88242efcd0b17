/* Stand-in for AndEngine's IModifier (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier;

import org.andengine.util.exception.AndEngineRuntimeException;

/**
 * Something that changes an item over time (see {@link BaseModifier} for how it runs).
 */
public interface IModifier<T> {

	/**
	 * Makes the modifier run again from the start, firing its listeners again.
	 */
	void reset();

	IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	/**
	 * Told when a modifier starts (on its first update) and when it finishes (once).
	 */
	public static interface IModifierListener<T> {

		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}

	/**
	 * Thrown by a {@link IModifier#deepCopy()} that is not supported.
	 */
	public static class DeepCopyNotSupportedException extends AndEngineRuntimeException {

		private static final long serialVersionUID = 1L;
	}
}
