/* Stand-in for AndEngine's EaseBounceInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Bounces at the start and at the end.
 */
public class EaseBounceInOut extends EaseFunction {

	private static final EaseBounceInOut INSTANCE = new EaseBounceInOut();

	private EaseBounceInOut() {
	}

	public static EaseBounceInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		if (p < 0.5f) {
			return (1 - bounceOut(1 - 2 * p)) / 2;
		}
		return (1 + bounceOut(2 * p - 1)) / 2;
	}
}
