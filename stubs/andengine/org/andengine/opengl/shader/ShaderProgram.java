/* Stand-in for AndEngine's ShaderProgram (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramException;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * A vertex and fragment shader program. Nothing is compiled without GL: the program id stays
 * 0 and every uniform location is LOCATION_INVALID.
 */
public class ShaderProgram {

	protected int mProgramID;

	public ShaderProgram(final String pVertexShaderSource, final String pFragmentShaderSource) {
	}

	protected void link(final GLState pGLState) throws ShaderProgramLinkException {
	}

	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes) throws ShaderProgramException {
	}

	public void unbind(final GLState pGLState) throws ShaderProgramException {
	}

	public void delete(final GLState pGLState) {
	}

	public int getUniformLocation(final String pUniformName) {
		return ShaderProgramConstants.LOCATION_INVALID;
	}
}
