/* Stand-in for AndEngine's ITimerCallback (GLES2), written for this project; not the library's code. */
package org.andengine.engine.handler.timer;

/**
 * Called by a {@link TimerHandler} when its time has passed.
 */
public interface ITimerCallback {

	void onTimePassed(TimerHandler pTimerHandler);
}
