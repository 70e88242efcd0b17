/* Stand-in for AndEngine's TouchOptions (GLES2), written for this project; not the library's code. */
package org.andengine.engine.options;

/**
 * Touch flags of the engine options. The stand-in engine always passes on every pointer.
 */
public class TouchOptions {

	public TouchOptions setNeedsMultiTouch(final boolean pNeedsMultiTouch) {
		return this;
	}
}
