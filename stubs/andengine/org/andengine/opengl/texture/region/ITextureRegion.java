/* Stand-in for AndEngine's ITextureRegion (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture.region;

/**
 * A rectangle of a texture; its size is the size of a sprite drawn from it.
 */
public interface ITextureRegion {

	float getWidth();

	float getHeight();
}
