/* Stand-in for AndEngine's EaseBackIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Pulls back a little before moving.
 */
public class EaseBackIn extends EaseFunction {

	private static final EaseBackIn INSTANCE = new EaseBackIn();

	private EaseBackIn() {
	}

	public static EaseBackIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float s = 1.70158f;
		return p * p * ((s + 1) * p - s);
	}
}
