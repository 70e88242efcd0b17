/* Stand-in for AndEngine's TextureOptions (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

/**
 * Filtering settings of a texture; without GL they are only named.
 */
public class TextureOptions {

	public static final TextureOptions NEAREST = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
