/* Stand-in for AndEngine's Color (GLES2), written for this project; not the library's code. */
package org.andengine.util.color;

/**
 * An immutable RGBA colour with components in [0, 1]. Being immutable, the shared constants can
 * never be changed through an entity.
 */
public class Color {

	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color GREEN = new Color(0, 1, 0, 1);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	private final float mRed;
	private final float mGreen;
	private final float mBlue;
	private final float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	/** Needed by Entity and ColorModifier to read the components. */
	public final float getRed() {
		return this.mRed;
	}

	/** Needed by Entity and ColorModifier to read the components. */
	public final float getGreen() {
		return this.mGreen;
	}

	/** Needed by Entity and ColorModifier to read the components. */
	public final float getBlue() {
		return this.mBlue;
	}

	public final float getAlpha() {
		return this.mAlpha;
	}

	public final int getARGBPackedInt() {
		return (toByte(this.mAlpha) << 24) | (toByte(this.mRed) << 16) | (toByte(this.mGreen) << 8) | toByte(this.mBlue);
	}

	public final int getABGRPackedInt() {
		return (toByte(this.mAlpha) << 24) | (toByte(this.mBlue) << 16) | (toByte(this.mGreen) << 8) | toByte(this.mRed);
	}

	/**
	 * The ABGR int read as float bits, with the lowest exponent bit cleared so the value is never
	 * NaN (vertex colours are passed to GL this way).
	 */
	public final float getABGRPackedFloat() {
		return Float.intBitsToFloat(getABGRPackedInt() & 0xFEFFFFFF);
	}

	public boolean equals(final Color pColor) {
		return pColor != null && this.mRed == pColor.mRed && this.mGreen == pColor.mGreen && this.mBlue == pColor.mBlue
				&& this.mAlpha == pColor.mAlpha;
	}

	private static int toByte(final float pValue) {
		final float clamped = pValue < 0 ? 0 : (pValue > 1 ? 1 : pValue);
		return Math.round(clamped * 255) & 0xFF;
	}
}
