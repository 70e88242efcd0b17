/* Stand-in for AndEngine's PositionColorTextureCoordinatesShaderProgram (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.shader;

/**
 * The shared default program for textured, coloured shapes.
 */
public class PositionColorTextureCoordinatesShaderProgram extends ShaderProgram {

	private static PositionColorTextureCoordinatesShaderProgram INSTANCE;

	private PositionColorTextureCoordinatesShaderProgram() {
		super("", "");
	}

	public static synchronized PositionColorTextureCoordinatesShaderProgram getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PositionColorTextureCoordinatesShaderProgram();
		}
		return INSTANCE;
	}
}
