/* Stand-in for AndEngine's EaseBounceIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Bounces at the start.
 */
public class EaseBounceIn extends EaseFunction {

	private static final EaseBounceIn INSTANCE = new EaseBounceIn();

	private EaseBounceIn() {
	}

	public static EaseBounceIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return 1 - bounceOut(1 - p);
	}
}
