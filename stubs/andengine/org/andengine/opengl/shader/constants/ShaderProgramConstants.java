/* Stand-in for AndEngine's ShaderProgramConstants (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.shader.constants;

/**
 * Names shared by shader sources and the code binding them, plus the "no location" value.
 */
public interface ShaderProgramConstants {

	int LOCATION_INVALID = -1;

	String ATTRIBUTE_POSITION = "a_position";
	String ATTRIBUTE_TEXTURECOORDINATES = "a_textureCoordinates";

	String UNIFORM_MODELVIEWPROJECTIONMATRIX = "u_modelViewProjectionMatrix";
	String UNIFORM_TEXTURE_0 = "u_texture_0";
}
