/* Stand-in for AndEngine's Texture (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture;

import org.andengine.opengl.util.GLState;

/**
 * A texture with bookkeeping only: load/unload go through the texture manager, which marks the
 * texture loaded to or unloaded from hardware and tells its state listener. No pixels are kept.
 */
public abstract class Texture implements ITexture {

	private static int sNextHardwareTextureID = 1;

	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final ITextureStateListener mTextureStateListener;
	private int mHardwareTextureID;

	protected Texture(final TextureManager pTextureManager, final int pWidth, final int pHeight,
			final ITextureStateListener pTextureStateListener) {
		this.mTextureManager = pTextureManager;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureStateListener = pTextureStateListener;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public void load() {
		this.mTextureManager.loadTexture(this);
	}

	@Override
	public void unload() {
		this.mTextureManager.unloadTexture(this);
	}

	/** Drops the hardware copy; the texture manager still counts the texture as loaded. */
	public void unload(final GLState pGLState) {
		this.setLoadedToHardware(false);
	}

	public void bind(final GLState pGLState, final int pGLActiveTexture) {
	}

	public boolean isLoadedToHardware() {
		return this.mHardwareTextureID != 0;
	}

	/** 0 while the texture is not loaded to hardware. */
	public int getHardwareTextureID() {
		return this.mHardwareTextureID;
	}

	void setLoadedToHardware(final boolean pLoaded) {
		if (pLoaded == this.isLoadedToHardware()) {
			return;
		}
		synchronized (Texture.class) {
			this.mHardwareTextureID = pLoaded ? sNextHardwareTextureID++ : 0;
		}
		if (this.mTextureStateListener != null) {
			if (pLoaded) {
				this.mTextureStateListener.onLoadedToHardware(this);
			} else {
				this.mTextureStateListener.onUnloadedFromHardware(this);
			}
		}
	}
}
