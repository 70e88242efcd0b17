/* Stand-in for AndEngine's ShaderProgramLinkException (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.shader.exception;

/** A shader program that failed to link (unchecked). */
public class ShaderProgramLinkException extends ShaderProgramException {

	private static final long serialVersionUID = 1L;
}
