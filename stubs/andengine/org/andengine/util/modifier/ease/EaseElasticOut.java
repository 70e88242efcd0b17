/* Stand-in for AndEngine's EaseElasticOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Springs at the end.
 */
public class EaseElasticOut extends EaseFunction {

	private static final EaseElasticOut INSTANCE = new EaseElasticOut();

	private EaseElasticOut() {
	}

	public static EaseElasticOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return pow2(-10 * p) * sin((10 * p - 0.75f) * (2 * PI / 3)) + 1;
	}
}
