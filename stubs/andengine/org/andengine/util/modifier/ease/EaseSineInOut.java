/* Stand-in for AndEngine's EaseSineInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Sine curve, slow start and end.
 */
public class EaseSineInOut extends EaseFunction {

	private static final EaseSineInOut INSTANCE = new EaseSineInOut();

	private EaseSineInOut() {
	}

	public static EaseSineInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return (1 - cos(p * PI)) / 2;
	}
}
