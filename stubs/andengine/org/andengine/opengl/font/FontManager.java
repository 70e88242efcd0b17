/* Stand-in for AndEngine's FontManager (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.font;

import java.util.HashSet;

/**
 * Keeps the set of loaded fonts.
 */
public class FontManager {

	private final HashSet<IFont> mFontsLoaded = new HashSet<IFont>();

	synchronized boolean loadFont(final IFont pFont) {
		return this.mFontsLoaded.add(pFont);
	}

	synchronized boolean unloadFont(final IFont pFont) {
		return this.mFontsLoaded.remove(pFont);
	}
}
