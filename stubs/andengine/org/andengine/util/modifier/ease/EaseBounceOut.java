/* Stand-in for AndEngine's EaseBounceOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Bounces at the end.
 */
public class EaseBounceOut extends EaseFunction {

	private static final EaseBounceOut INSTANCE = new EaseBounceOut();

	private EaseBounceOut() {
	}

	public static EaseBounceOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return bounceOut(p);
	}
}
