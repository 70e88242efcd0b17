/* Stand-in for AndEngine's EaseBackOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Overshoots a little before settling.
 */
public class EaseBackOut extends EaseFunction {

	private static final EaseBackOut INSTANCE = new EaseBackOut();

	private EaseBackOut() {
	}

	public static EaseBackOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float s = 1.70158f;
		final float q = p - 1;
		return q * q * ((s + 1) * q + s) + 1;
	}
}
