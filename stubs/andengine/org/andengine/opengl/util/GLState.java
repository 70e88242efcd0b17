/* Stand-in for AndEngine's GLState (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.util;

/**
 * GL state handed down the draw pass. The stand-in engine does no GL work, so this only answers
 * with plain values.
 */
public class GLState {

	private final float[] mModelViewProjectionGLMatrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	private boolean mScissorTestEnabled;

	/** Returns whether the scissor test was enabled before. */
	public boolean setScissorTestEnabled(final boolean pEnabled) {
		final boolean previous = this.mScissorTestEnabled;
		this.mScissorTestEnabled = pEnabled;
		return previous;
	}

	public float[] getModelViewProjectionGLMatrix() {
		return this.mModelViewProjectionGLMatrix;
	}

	public void pushProjectionGLMatrix() {
	}

	public void popProjectionGLMatrix() {
	}
}
