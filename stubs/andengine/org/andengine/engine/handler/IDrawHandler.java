/* Stand-in for AndEngine's IDrawHandler (GLES2), written for this project; not the library's code. */
package org.andengine.engine.handler;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

/**
 * Something drawn once per frame.
 */
public interface IDrawHandler {

	void onDraw(GLState pGLState, Camera pCamera);
}
