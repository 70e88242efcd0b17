/* Stand-in for AndEngine's EaseCircularOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Quarter circle, fast start.
 */
public class EaseCircularOut extends EaseFunction {

	private static final EaseCircularOut INSTANCE = new EaseCircularOut();

	private EaseCircularOut() {
	}

	public static EaseCircularOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float q = p - 1;
		return (float) Math.sqrt(1 - q * q);
	}
}
