/* Stand-in for AndEngine's EaseBackInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Pulls back at the start and overshoots at the end.
 */
public class EaseBackInOut extends EaseFunction {

	private static final EaseBackInOut INSTANCE = new EaseBackInOut();

	private EaseBackInOut() {
	}

	public static EaseBackInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float s = 1.70158f * 1.525f;
		if (p < 0.5f) {
			final float q = 2 * p;
			return q * q * ((s + 1) * q - s) / 2;
		}
		final float q = 2 * p - 2;
		return (q * q * ((s + 1) * q + s) + 2) / 2;
	}
}
