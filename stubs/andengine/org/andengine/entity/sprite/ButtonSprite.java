/* Stand-in for AndEngine's ButtonSprite (GLES2), written for this project; not the library's code. */
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite acting as a button. A touch goes: disabled => disabled; down => pressed; cancel, or a
 * touch outside (by the overridable {@link #contains}) => normal; up while pressed => normal and
 * {@link OnClickListener#onClick}. The touch always counts as handled. It shows the normal,
 * pressed or disabled region for its state (the normal one if the other is missing).
 */
public class ButtonSprite extends Sprite {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PRESSED = 1;
	private static final int STATE_DISABLED = 2;

	private final ITextureRegion[] mStateTextureRegions;
	/** Nothing in this game disables a ButtonSprite (there is no setter), so it stays enabled. */
	private final boolean mEnabled = true;
	private int mState = STATE_NORMAL;
	private OnClickListener mOnClickListener;

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, null, null, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		this(pX, pY, pNormalTextureRegion, null, null, pVertexBufferObjectManager, pOnClickListener);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, null, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager,
			final OnClickListener pOnClickListener) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, null, pVertexBufferObjectManager, pOnClickListener);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion,
			final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
		this.mStateTextureRegions = new ITextureRegion[] { pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion };
		this.mOnClickListener = pOnClickListener;
	}

	/** A tiled region's tiles are not told apart here; it is shown in every state. */
	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTiledTextureRegion, null, null, pVertexBufferObjectManager, null);
	}

	public ButtonSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		this(pX, pY, pTiledTextureRegion, null, null, pVertexBufferObjectManager, pOnClickListener);
	}

	public boolean isEnabled() {
		return this.mEnabled;
	}

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		this.mOnClickListener = pOnClickListener;
	}

	/** False while invisible; otherwise whether the scene point lies on the sprite. */
	@Override
	public boolean contains(final float pX, final float pY) {
		return this.isVisible() && super.contains(pX, pY);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (!this.mEnabled) {
			this.changeState(STATE_DISABLED);
		} else if (pSceneTouchEvent.isActionDown()) {
			this.changeState(STATE_PRESSED);
		} else if (pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			this.changeState(STATE_NORMAL);
		} else if (pSceneTouchEvent.isActionUp() && this.mState == STATE_PRESSED) {
			this.changeState(STATE_NORMAL);
			if (this.mOnClickListener != null) {
				this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	private void changeState(final int pState) {
		this.mState = pState;
		final ITextureRegion region = this.mStateTextureRegions[pState];
		this.mTextureRegion = region != null ? region : this.mStateTextureRegions[STATE_NORMAL];
	}

	/**
	 * Told when a button is clicked.
	 */
	public static interface OnClickListener {

		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
