/* Stand-in for AndEngine's EaseElasticIn (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Springs at the start.
 */
public class EaseElasticIn extends EaseFunction {

	private static final EaseElasticIn INSTANCE = new EaseElasticIn();

	private EaseElasticIn() {
	}

	public static EaseElasticIn getInstance() {
		return INSTANCE;
	}

	@Override
	float ease(final float p) {
		return -pow2(10 * p - 10) * sin((10 * p - 10.75f) * (2 * PI / 3));
	}
}
