/* Stand-in for AndEngine's ITexture (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

/**
 * A texture of a given size that can be loaded into and unloaded from its texture manager.
 */
public interface ITexture {

	int getWidth();

	int getHeight();

	void load();

	void unload();
}
