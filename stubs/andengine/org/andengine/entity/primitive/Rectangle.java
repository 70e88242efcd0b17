/* Stand-in for AndEngine's Rectangle (GLES2), written for this project; not the library's code. */
package org.andengine.entity.primitive;

import org.andengine.entity.primitive.vbo.IRectangleVertexBufferObject;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A plain coloured rectangle. Made with a manager it has no vertex buffer object of its own
 * (nothing is drawn without GL); made with one, it keeps that.
 */
public class Rectangle extends RectangularShape {

	private final IRectangleVertexBufferObject mRectangleVertexBufferObject;

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pWidth, pHeight, (IRectangleVertexBufferObject) null);
	}

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType) {
		this(pX, pY, pWidth, pHeight, (IRectangleVertexBufferObject) null);
	}

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight,
			final IRectangleVertexBufferObject pRectangleVertexBufferObject) {
		super(pX, pY, pWidth, pHeight, null);
		this.mRectangleVertexBufferObject = pRectangleVertexBufferObject;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() {
		return this.mRectangleVertexBufferObject;
	}

	@Override
	protected void onUpdateVertices() {
	}
}
