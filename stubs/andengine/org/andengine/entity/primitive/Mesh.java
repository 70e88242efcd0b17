/* Stand-in for AndEngine's Mesh (GLES2), written for this project; not the library's code. */
package org.andengine.entity.primitive;

import org.andengine.entity.primitive.vbo.IMeshVertexBufferObject;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * A shape drawn from the vertices in its vertex buffer object; it has no area to touch.
 */
public class Mesh extends Shape {

	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributes();

	private final IMeshVertexBufferObject mMeshVertexBufferObject;

	public Mesh(final float pX, final float pY, final int pVertexCount, final DrawMode pDrawMode,
			final IMeshVertexBufferObject pMeshVertexBufferObject) {
		super(pX, pY, null);
		this.mMeshVertexBufferObject = pMeshVertexBufferObject;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() {
		return this.mMeshVertexBufferObject;
	}

	/** The vertices are read from the buffer when drawn, so there is nothing to do here. */
	@Override
	protected void onUpdateVertices() {
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		return false;
	}
}
