/* Stand-in for AndEngine's TextureRegionFactory (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Makes texture regions.
 */
public class TextureRegionFactory {

	/** A region covering the whole texture. */
	public static TextureRegion extractFromTexture(final ITexture pTexture) {
		return new TextureRegion(pTexture, 0, 0, pTexture.getWidth(), pTexture.getHeight());
	}
}
