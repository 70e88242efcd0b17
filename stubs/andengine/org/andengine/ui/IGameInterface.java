/* Stand-in for AndEngine's IGameInterface (GLES2), written for this project; not the library's code. */
package org.andengine.ui;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;

/**
 * Lifecycle hooks of a game activity.
 */
public interface IGameInterface {

	EngineOptions onCreateEngineOptions();

	Engine onCreateEngine(EngineOptions pEngineOptions);

	void onResumeGame();

	void onPauseGame();

	void onDestroyResources() throws Exception;

	void onGameDestroyed();
}
