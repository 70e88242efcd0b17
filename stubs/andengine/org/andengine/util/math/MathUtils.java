/* Stand-in for AndEngine's MathUtils (GLES2), written for this project; not the library's code. */
package org.andengine.util.math;

import java.util.Random;

/**
 * Maths helpers.
 */
public final class MathUtils {

	private static final Random RANDOM = new Random();

	private MathUtils() {
	}

	/**
	 * A random float in [pMin, pMax).
	 */
	public static final float random(final float pMin, final float pMax) {
		return pMin + RANDOM.nextFloat() * (pMax - pMin);
	}
}
