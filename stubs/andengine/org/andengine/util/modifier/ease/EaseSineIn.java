/* Stand-in for AndEngine's EaseSineIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Sine curve, slow start.
 */
public class EaseSineIn extends EaseFunction {

	private static final EaseSineIn INSTANCE = new EaseSineIn();

	private EaseSineIn() {
	}

	public static EaseSineIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return 1 - cos(p * PI / 2);
	}
}
