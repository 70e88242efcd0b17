/* Stand-in for AndEngine's LimitedFPSEngine (GLES2), written for this project; not the library's code. */
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/**
 * Engine that runs at most the given number of frames per second; every frame advances the game
 * by exactly 1 / frames-per-second seconds, so game time follows the frame count.
 */
public class LimitedFPSEngine extends Engine {

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions, pFramesPerSecond, true);
	}
}
