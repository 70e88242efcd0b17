/* Stand-in for AndEngine's GLException (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.exception;

/** A failed GL call (unchecked). */
public class GLException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
