/* Stand-in for AndEngine's Background (GLES2), written for this project; not the library's code. */
package org.andengine.entity.scene.background;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

/**
 * A plain colour background; there is nothing to clear without GL.
 */
public class Background implements IBackground {

	private final Color mColor;

	public Background(final float pRed, final float pGreen, final float pBlue) {
		this.mColor = new Color(pRed, pGreen, pBlue);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera) {
	}
}
