/* Stand-in for AndEngine's EaseCubicOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Cubic curve, slow end.
 */
public class EaseCubicOut extends EaseFunction {

	private static final EaseCubicOut INSTANCE = new EaseCubicOut();

	private EaseCubicOut() {
	}

	public static EaseCubicOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float q = p - 1;
		return q * q * q + 1;
	}
}
