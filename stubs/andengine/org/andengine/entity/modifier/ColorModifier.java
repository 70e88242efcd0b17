/* Stand-in for AndEngine's ColorModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

/**
 * Tints an entity from one colour to another through {@code setColor(red, green, blue)}; alpha is
 * left alone. The colours' values are read when the modifier is made.
 */
public class ColorModifier extends SingleValueSpanEntityModifier {

	private final float mFromRed;
	private final float mFromGreen;
	private final float mFromBlue;
	private final float mToRed;
	private final float mToGreen;
	private final float mToBlue;

	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor) {
		super(pDuration, 0, 1);
		this.mFromRed = pFromColor.getRed();
		this.mFromGreen = pFromColor.getGreen();
		this.mFromBlue = pFromColor.getBlue();
		this.mToRed = pToColor.getRed();
		this.mToGreen = pToColor.getGreen();
		this.mToBlue = pToColor.getBlue();
	}

	@Override
	protected void onSetInitialValue(final IEntity pEntity, final float pValue) {
		((Entity) pEntity).setColor(this.mFromRed, this.mFromGreen, this.mFromBlue);
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pPercentageDone, final float pValue) {
		if (pValue >= 1) {
			((Entity) pEntity).setColor(this.mToRed, this.mToGreen, this.mToBlue);
		} else {
			((Entity) pEntity).setColor(this.mFromRed + (this.mToRed - this.mFromRed) * pValue,
					this.mFromGreen + (this.mToGreen - this.mFromGreen) * pValue,
					this.mFromBlue + (this.mToBlue - this.mFromBlue) * pValue);
		}
	}
}
