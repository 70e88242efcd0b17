/* Stand-in for AndEngine's SimpleBaseGameActivity (GLES2), written for this project; not the library's code. */
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;

/**
 * Game activity whose creation step is: onCreateResources, then onCreateScene, whose scene the
 * engine then runs.
 */
public abstract class SimpleBaseGameActivity extends BaseGameActivity {

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	void onCreateGame() {
		this.onCreateResources();
		this.mEngine.setScene(this.onCreateScene());
	}
}
