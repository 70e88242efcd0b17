/* Stand-in for AndEngine's Shape (GLES2), written for this project; not the library's code. */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;

/**
 * Base of the drawn entities. Blend function, blending and shader program are only stored (there
 * is no GL); a touch is not handled unless a subclass says so.
 */
public abstract class Shape extends Entity implements IShape {

	private ShaderProgram mShaderProgram;
	private boolean mBlendingEnabled;
	private int mBlendFunctionSource;
	private int mBlendFunctionDestination;

	protected Shape(final float pX, final float pY, final ShaderProgram pShaderProgram) {
		super(pX, pY);
		this.mShaderProgram = pShaderProgram;
	}

	public void setShaderProgram(final ShaderProgram pShaderProgram) {
		this.mShaderProgram = pShaderProgram;
	}

	public void setBlendingEnabled(final boolean pBlendingEnabled) {
		this.mBlendingEnabled = pBlendingEnabled;
	}

	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		this.mBlendFunctionSource = pBlendFunctionSource;
		this.mBlendFunctionDestination = pBlendFunctionDestination;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	/** Called when the vertices have to be rebuilt. */
	protected abstract void onUpdateVertices();

	/** Disposes the vertex buffer object too, if there is one not yet disposed. */
	@Override
	public void dispose() {
		super.dispose();
		final IVertexBufferObject vertexBufferObject = this.getVertexBufferObject();
		if (vertexBufferObject != null && !vertexBufferObject.isDisposed()) {
			vertexBufferObject.dispose();
		}
	}
}
