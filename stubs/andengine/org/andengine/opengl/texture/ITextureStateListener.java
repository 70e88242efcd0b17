/* Stand-in for AndEngine's ITextureStateListener (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

/**
 * Told when a texture is loaded to or unloaded from the (pretend) hardware.
 */
public interface ITextureStateListener {

	void onLoadedToHardware(ITexture pTexture);

	void onUnloadedFromHardware(ITexture pTexture);
}
