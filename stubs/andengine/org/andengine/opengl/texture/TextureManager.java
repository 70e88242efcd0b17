/* Stand-in for AndEngine's TextureManager (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

import java.util.HashSet;

/**
 * Keeps the set of loaded textures. A texture is loaded to (pretend) hardware as soon as it is
 * loaded here, since there is no GL thread to wait for.
 */
public class TextureManager {

	private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	/** Returns false if the texture was already loaded. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		if (!this.mTexturesLoaded.add(pTexture)) {
			return false;
		}
		if (pTexture instanceof Texture) {
			((Texture) pTexture).setLoadedToHardware(true);
		}
		return true;
	}

	/** Returns false if the texture was not loaded. */
	public synchronized boolean unloadTexture(final ITexture pTexture) {
		if (!this.mTexturesLoaded.remove(pTexture)) {
			return false;
		}
		if (pTexture instanceof Texture) {
			((Texture) pTexture).setLoadedToHardware(false);
		}
		return true;
	}
}
