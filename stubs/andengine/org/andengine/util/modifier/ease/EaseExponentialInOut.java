/* Stand-in for AndEngine's EaseExponentialInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Exponential curve, slow start and end.
 */
public class EaseExponentialInOut extends EaseFunction {

	private static final EaseExponentialInOut INSTANCE = new EaseExponentialInOut();

	private EaseExponentialInOut() {
	}

	public static EaseExponentialInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		if (p < 0.5f) {
			return pow2(20 * p - 10) / 2;
		}
		return (2 - pow2(10 - 20 * p)) / 2;
	}
}
