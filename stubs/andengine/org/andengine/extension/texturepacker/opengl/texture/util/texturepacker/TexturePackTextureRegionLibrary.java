/* Stand-in for AndEngine's TexturePackTextureRegionLibrary (GLES2 TexturePacker extension), written for this project; not the library's code. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;

/**
 * The regions of a texture pack, found by id or by source file name (the "src" attribute).
 */
public class TexturePackTextureRegionLibrary {

	private final HashMap<Integer, TexturePackerTextureRegion> mIDMapping = new HashMap<Integer, TexturePackerTextureRegion>();
	private final HashMap<String, TexturePackerTextureRegion> mSourceMapping = new HashMap<String, TexturePackerTextureRegion>();

	void put(final int pID, final String pSource, final TexturePackerTextureRegion pTextureRegion) {
		this.mIDMapping.put(pID, pTextureRegion);
		this.mSourceMapping.put(pSource, pTextureRegion);
	}

	/** Null when there is no region with this id. */
	public TexturePackerTextureRegion get(final int pID) {
		return this.mIDMapping.get(pID);
	}

	/** Null when there is no region from this source file. */
	public TexturePackerTextureRegion get(final String pSource) {
		return this.mSourceMapping.get(pSource);
	}
}
