/* Stand-in for AndEngine's RenderTexture (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.texture.render;

import android.graphics.Bitmap;

import org.andengine.opengl.exception.GLException;
import org.andengine.opengl.exception.GLFrameBufferException;
import org.andengine.opengl.texture.ITextureStateListener;
import org.andengine.opengl.texture.PixelFormat;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

/**
 * A texture that entities are drawn into. Without GL nothing is drawn: it only remembers whether
 * it was initialised, and getBitmap gives a blank bitmap of its size.
 */
public class RenderTexture extends Texture {

	private boolean mInitialized;

	public RenderTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight, final PixelFormat pPixelFormat) {
		this(pTextureManager, pWidth, pHeight, pPixelFormat, TextureOptions.NEAREST, null);
	}

	public RenderTexture(final TextureManager pTextureManager, final int pWidth, final int pHeight, final PixelFormat pPixelFormat,
			final TextureOptions pTextureOptions, final ITextureStateListener pTextureStateListener) {
		super(pTextureManager, pWidth, pHeight, pTextureStateListener);
	}

	public void init(final GLState pGLState) throws GLFrameBufferException, GLException {
		this.mInitialized = true;
	}

	public boolean isInitialized() {
		return this.mInitialized;
	}

	public void begin(final GLState pGLState, final boolean pFlipX, final boolean pFlipY, final Color pColor) {
	}

	public void end(final GLState pGLState) {
	}

	public void flush(final GLState pGLState) {
	}

	public void destroy(final GLState pGLState) {
		this.mInitialized = false;
	}

	public Bitmap getBitmap(final GLState pGLState) {
		return Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
	}
}
