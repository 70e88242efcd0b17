/* Stand-in for AndEngine's RenderSurfaceView (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.andengine.engine.Engine;

/**
 * A plain view in place of the GL surface: it draws nothing, starts no GL thread and passes its
 * touches to the engine.
 */
public class RenderSurfaceView extends View {

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		this.setOnTouchListener(pEngine);
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
