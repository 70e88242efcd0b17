/* Stand-in for AndEngine's EaseElasticInOut (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Springs at the start and at the end.
 */
public class EaseElasticInOut extends EaseFunction {

	private static final EaseElasticInOut INSTANCE = new EaseElasticInOut();

	private EaseElasticInOut() {
	}

	public static EaseElasticInOut getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		final float c = 2 * PI / 4.5f;
		if (p < 0.5f) {
			return -pow2(20 * p - 10) * sin((20 * p - 11.125f) * c) / 2;
		}
		return pow2(10 - 20 * p) * sin((20 * p - 11.125f) * c) / 2 + 1;
	}
}
