/* Stand-in for AndEngine's EaseExponentialOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Exponential curve, slow end.
 */
public class EaseExponentialOut extends EaseFunction {

	private static final EaseExponentialOut INSTANCE = new EaseExponentialOut();

	private EaseExponentialOut() {
	}

	public static EaseExponentialOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return 1 - pow2(-10 * p);
	}
}
