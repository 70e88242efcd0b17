/* Stand-in for AndEngine's HighPerformanceVertexBufferObject (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.vbo;

import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * Vertex data kept in a float array that its owner writes directly; getBufferData returns that
 * very array.
 */
public class HighPerformanceVertexBufferObject implements IVertexBufferObject {

	private final float[] mBufferData;
	private boolean mDisposed;

	public HighPerformanceVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final float[] pBufferData,
			final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
		this.mBufferData = pBufferData;
	}

	public float[] getBufferData() {
		return this.mBufferData;
	}

	@Override
	public boolean isDisposed() {
		return this.mDisposed;
	}

	@Override
	public void dispose() throws AlreadyDisposedException {
		if (this.mDisposed) {
			throw new AlreadyDisposedException();
		}
		this.mDisposed = true;
	}
}
