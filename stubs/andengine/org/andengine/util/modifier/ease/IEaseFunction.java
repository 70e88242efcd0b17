/* Stand-in for AndEngine's IEaseFunction (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Maps elapsed time to the fraction of a modifier's change done; 1 at the end.
 */
public interface IEaseFunction {

	float getPercentage(float pSecondsElapsed, float pDuration);
}
