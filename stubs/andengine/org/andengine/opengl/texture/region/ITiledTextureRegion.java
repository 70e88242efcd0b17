/* Stand-in for AndEngine's ITiledTextureRegion (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture.region;

/** A texture region made of several tiles. */
public interface ITiledTextureRegion extends ITextureRegion {
}
