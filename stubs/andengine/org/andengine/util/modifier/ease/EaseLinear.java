/* Stand-in for AndEngine's EaseLinear (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Constant speed.
 */
public class EaseLinear extends EaseFunction {

	private static final EaseLinear INSTANCE = new EaseLinear();

	private EaseLinear() {
	}

	public static EaseLinear getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return p;
	}
}
