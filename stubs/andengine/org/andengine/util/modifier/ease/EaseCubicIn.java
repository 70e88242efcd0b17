/* Stand-in for AndEngine's EaseCubicIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Cubic curve, slow start.
 */
public class EaseCubicIn extends EaseFunction {

	private static final EaseCubicIn INSTANCE = new EaseCubicIn();

	private EaseCubicIn() {
	}

	public static EaseCubicIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return p * p * p;
	}
}
