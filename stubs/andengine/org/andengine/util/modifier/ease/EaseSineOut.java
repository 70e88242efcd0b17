/* Stand-in for AndEngine's EaseSineOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Sine curve, slow end.
 */
public class EaseSineOut extends EaseFunction {

	private static final EaseSineOut INSTANCE = new EaseSineOut();

	private EaseSineOut() {
	}

	public static EaseSineOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return sin(p * PI / 2);
	}
}
