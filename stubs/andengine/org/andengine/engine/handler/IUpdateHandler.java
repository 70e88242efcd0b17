/* Stand-in for AndEngine's IUpdateHandler (GLES2), written for this project; not the library's code. */
package org.andengine.engine.handler;

/**
 * Something updated once per frame with the seconds since the last frame.
 */
public interface IUpdateHandler {

	void onUpdate(float pSecondsElapsed);
}
