/* Stand-in for AndEngine's ShaderProgramException (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.shader.exception;

import org.andengine.util.exception.AndEngineRuntimeException;

/** A shader program failure (unchecked). */
public class ShaderProgramException extends AndEngineRuntimeException {

	private static final long serialVersionUID = 1L;
}
