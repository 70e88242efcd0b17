/* Stand-in for AndEngine's ScreenOrientation (GLES2), written for this project; not the library's code. */
package org.andengine.engine.options;

/** Screen orientation asked for in the engine options. */
public enum ScreenOrientation {
	PORTRAIT_FIXED
}
