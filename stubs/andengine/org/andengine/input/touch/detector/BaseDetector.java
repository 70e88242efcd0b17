/* Stand-in for AndEngine's BaseDetector (GLES2), written for this project; not the library's code. */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Recognises something in a stream of touches; a disabled detector ignores them.
 */
public abstract class BaseDetector {

	private boolean mEnabled = true;

	BaseDetector() {
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	/** @return whether the touch was used; always false while disabled. */
	public final boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		return this.mEnabled && this.onManagedTouchEvent(pSceneTouchEvent);
	}

	abstract boolean onManagedTouchEvent(TouchEvent pSceneTouchEvent);
}
