/* Stand-in for AndEngine's EaseExponentialIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Exponential curve, slow start.
 */
public class EaseExponentialIn extends EaseFunction {

	private static final EaseExponentialIn INSTANCE = new EaseExponentialIn();

	private EaseExponentialIn() {
	}

	public static EaseExponentialIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return pow2(10 * (p - 1));
	}
}
