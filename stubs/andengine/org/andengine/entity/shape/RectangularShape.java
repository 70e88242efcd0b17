/* Stand-in for AndEngine's RectangularShape (GLES2), written for this project; not the library's code. */
package org.andengine.entity.shape;

import org.andengine.opengl.shader.ShaderProgram;

/**
 * A shape of a given width and height, with its top-left corner at its position. Rotation and
 * scale centres start at the middle and follow the size when it changes.
 */
public abstract class RectangularShape extends Shape implements IAreaShape {

	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight,
			final ShaderProgram pShaderProgram) {
		super(pX, pY, pShaderProgram);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mRotationCenterX = this.mScaleCenterX = pWidth / 2;
		this.mRotationCenterY = this.mScaleCenterY = pHeight / 2;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
		this.mRotationCenterX = this.mScaleCenterX = pWidth / 2;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
		this.mRotationCenterY = this.mScaleCenterY = pHeight / 2;
	}

	public float getWidthScaled() {
		return this.mWidth * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.mHeight * this.mScaleY;
	}

	/**
	 * Whether a scene point lies on this shape, through its own and every ancestor's position,
	 * rotation and scale. Visibility is not considered.
	 */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}
}
