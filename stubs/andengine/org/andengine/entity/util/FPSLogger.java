/* Stand-in for AndEngine's FPSLogger (GLES2), written for this project; not the library's code. */
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * An update handler the game registers on the engine to log the frame rate; nothing is logged
 * here.
 */
public class FPSLogger implements IUpdateHandler {

	public FPSLogger() {
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}
}
