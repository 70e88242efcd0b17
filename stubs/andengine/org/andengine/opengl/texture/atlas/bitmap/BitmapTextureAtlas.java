/* Stand-in for AndEngine's BitmapTextureAtlas (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/**
 * An empty texture of a given size, such as a font's glyph texture.
 */
public class BitmapTextureAtlas extends Texture {

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final TextureOptions pTextureOptions) throws IllegalArgumentException {
		super(pTextureManager, pWidth, pHeight, null);
	}
}
