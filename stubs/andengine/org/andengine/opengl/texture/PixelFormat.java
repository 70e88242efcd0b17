/* Stand-in for AndEngine's PixelFormat (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

/** Pixel layout of a texture. */
public enum PixelFormat {
	RGBA_8888
}
