/* Part of the AndEngine stand-in (GLES2), written for this project; not the library's code. */
package org.andengine.util.modifier.ease;

/**
 * Common part of the ease functions: turns elapsed time into a fraction in [0, 1] (exactly 1 at
 * or after the end, and for a zero duration) and applies the curve to it.
 */
abstract class EaseFunction implements IEaseFunction {

	static final float PI = (float) Math.PI;

	@Override
	public final float getPercentage(final float pSecondsElapsed, final float pDuration) {
		if (pDuration <= 0 || pSecondsElapsed >= pDuration) {
			return 1;
		}
		if (pSecondsElapsed <= 0) {
			return 0;
		}
		return this.ease(pSecondsElapsed / pDuration);
	}

	/** The curve on a fraction p in (0, 1). */
	abstract float ease(float p);

	static float bounceOut(final float p) {
		final float n = 7.5625f;
		final float d = 2.75f;
		if (p < 1 / d) {
			return n * p * p;
		} else if (p < 2 / d) {
			final float q = p - 1.5f / d;
			return n * q * q + 0.75f;
		} else if (p < 2.5f / d) {
			final float q = p - 2.25f / d;
			return n * q * q + 0.9375f;
		} else {
			final float q = p - 2.625f / d;
			return n * q * q + 0.984375f;
		}
	}

	static float pow2(final float pExponent) {
		return (float) Math.pow(2, pExponent);
	}

	static float sin(final float pRadians) {
		return (float) Math.sin(pRadians);
	}

	static float cos(final float pRadians) {
		return (float) Math.cos(pRadians);
	}
}
