/* Stand-in for AndEngine's GLFrameBufferException (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.exception;

/** A frame buffer that could not be set up (unchecked). */
public class GLFrameBufferException extends GLException {

	private static final long serialVersionUID = 1L;
}
