/* Stand-in for AndEngine's EaseCubicInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Cubic curve, slow start and end.
 */
public class EaseCubicInOut extends EaseFunction {

	private static final EaseCubicInOut INSTANCE = new EaseCubicInOut();

	private EaseCubicInOut() {
	}

	public static EaseCubicInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		if (p < 0.5f) {
			return 4 * p * p * p;
		}
		final float q = 2 * p - 2;
		return q * q * q / 2 + 1;
	}
}
