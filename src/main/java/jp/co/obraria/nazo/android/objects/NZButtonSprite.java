/*
 * An AndEngine button sprite that adds an enlarged hit area, a grey press tint, an alpha cap and
 * an optional centred label. One constructor attaches a transparent ClickableRectangle 30 units
 * larger on each side, and contains then tests touches against it, while the tint logic tests only
 * the image bounds. The stored alpha and maxAlpha are shared by setAlpha, the tint code and
 * setEnable, so a tint does not lose the current transparency. Only pointer 0 reaches
 * ButtonSprite's own touch handling.
 */
package jp.co.obraria.nazo.android.objects;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.TouchEnable;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class NZButtonSprite extends ButtonSprite implements TouchEnable{
	/**
	 * Set only by the constructor that takes a single region and no listener. When it is null,
	 * contains falls back to the image bounds.
	 */
	ClickableRectangle rec = null;
	// onTouch時にShadowするかしないか
	boolean shadowSwitch = true;
	// effect有効?
	boolean shadawEffectEnable = true;

	// disable時に半透明にするか
	boolean semitransparentWhenDisable = false;

	// 中 テキスト
	NZText text = null;

	ScrollView.Point defaultPoint = null;

	/**
	 * The last value accepted by setAlpha, already clamped to maxAlpha. It is reapplied after each
	 * tint because the four-component setColor overwrites alpha.
	 */
	float alpha = 1.0f;

	boolean enable = true;

	float maxAlpha = 1.0f;

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion,
			ITextureRegion pDisabledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion,
				pVertexBufferObjectManager);
	}

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion,
			ITextureRegion pDisabledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion,
				pVertexBufferObjectManager, pOnClickListener);
	}

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion, pVertexBufferObjectManager);
	}

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			ITextureRegion pPressedTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pPressedTextureRegion,
				pVertexBufferObjectManager, pOnClickListener);
	}

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
		// For a 100 by 50 image, the hit area is 160 by 110 and starts 30 units above and to the
		// left of the image.
		rec = new ClickableRectangle(-30, -30, getWidth()+60, getHeight()+60);
		rec.setColor(Color.TRANSPARENT);
		// It must stay visible, because ClickableRectangle.contains reports no hit for a hidden
		// rectangle. The transparent colour keeps it from being seen.
		rec.setVisible(true);
		attachChild(rec);
	}

	public NZButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager, pOnClickListener);
	}

	public NZButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public NZButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			OnClickListener pOnClickListener) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pOnClickListener);
	}

	/**
	 * setEffectEnable
	 *
	 * @param sw as boolean
	 */
	public void setEffectEnable(boolean sw)
	{
		shadawEffectEnable = sw;
	}

	/**
	 * Shadow表示を切り替える
	 *
	 * @param sw as boolean
	 */
	public void switchShadow(boolean sw)
	{
		if( sw ){
			setColor(Color.WHITE);
		}else{
			// Uses the same 0.5 grey as the press tint and sets alpha to 1.0.
			setColor(0.5f, 0.5f, 0.5f, 1.0f);
		}

	}

	/**
	 * setText
	 *
	 * @param title as String
	 * @param height as float
	 */
	public void setText(String title, float height)
	{
		// Detaching the old label first keeps at most one label attached across repeated calls.
		if( text != null )
			text.detachSelf();

		text = new NZText(title, 0, height, 26.0f, Color.WHITE, getWidth(), getHeight(),
				HorizontalAlign.CENTER);
		attachChild(text);
	}

	/**
	 * setCurrentPointDefault
	 *
	 */
	public void setCurrentPointDefault()
	{
		// Until this is called, getDefaulfPoint returns null.
		defaultPoint = new ScrollView.Point(getX(), getY());
	}

	/**
	 * getDefaulfPoint
	 *
	 * @return Point
	 */
	public ScrollView.Point getDefaulfPoint()
	{
		return defaultPoint;
	}

	@Override
	public boolean contains(float pX, float pY)
	{
		// Touch hit-testing uses the enlarged rectangle when one exists. imageContains gives the
		// image bounds instead.
		if( rec == null ){
			return super.contains(pX, pY);
		}
		return rec.contains(pX, pY);
	}

	public void setOnClickShadowEffect(boolean sw)
	{
		shadowSwitch = sw;
	}

	public boolean imageContains(float pX, float pY)
	{
		return super.contains(pX, pY);
	}

	@Override
	public void setAlpha(float pAlpha)
	{
		// Values above the cap are lowered, so with maxAlpha 0.5 a call of setAlpha(1.0) stores
		// 0.5. Values below the cap pass through unchanged.
		if (pAlpha > maxAlpha) {
			pAlpha = maxAlpha;
		}
		alpha = pAlpha;
		super.setAlpha(pAlpha);

		for( int i = 0; i < getChildCount(); i++ ){
			IEntity e = this.getChildByIndex(i);
			// The hit rectangle is skipped, so it stays fully transparent instead of turning into
			// a visible box.
			if( e instanceof ClickableRectangle )continue;
			e.setAlpha(alpha);
		}
	}

	/**
	 * onAreaTouched.
	 *
	 * @param pSceneTouchEvent TouchEvent
	 * @param pTouchAreaLocalX as float
	 * @param pTouchAreaLocalY as float
	 * @return as boolean
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// Returning false leaves the event unconsumed while the button is disabled or hidden.
		if( !enable ){
			return false;
		}

		// 非表示の時も反応しない
		if( !isVisible() ){
			return false;
		}

		boolean processed = false;

		if( shadawEffectEnable ){
			// マルチタッチ
			if( pSceneTouchEvent.getPointerID() == 0 ){
				if( pSceneTouchEvent.isActionDown() ){
					// The tint tests the image bounds, not the enlarged area, so a press that
					// lands only in the surrounding margin is not darkened.
					if( super.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) ){
						if( shadowSwitch ){
							this.setColor(0.5f, 0.5f, 0.5f, 1.0f);
							// The setColor call above forced alpha to 1.0, so the stored alpha is
							// put back.
							super.setAlpha(alpha);
						}
					}
				}

				// 離した時 || キャンセル時 || 範囲外
				if( pSceneTouchEvent.isActionUp()
						|| pSceneTouchEvent.isActionCancel()
						|| !super.contains(pSceneTouchEvent.getX(),
								pSceneTouchEvent.getY()) ){
					if( shadowSwitch ){
						this.setColor(Color.WHITE);
						super.setAlpha(alpha);
					}
				}
			}
		}

		// マルチタッチ
		if( pSceneTouchEvent.getPointerID() == 0 ){
			// The local coordinates are passed on to ButtonSprite.
			processed = super.onAreaTouched(pSceneTouchEvent,
					pTouchAreaLocalX, pTouchAreaLocalY);
		}else{
			// Touches from other pointers are consumed here and never reach ButtonSprite's state
			// handling.
			processed = true;
		}

		return processed;
	}

	@Override
	public void setEnable(boolean sw)
	{
		enable = sw;
		// Order matters. When disabling, alpha drops to 0.5 before the cap is lowered. When
		// enabling, the cap is raised first so that setAlpha(1.0) is not clamped back to 0.5.
		if (!sw && semitransparentWhenDisable) {
			setAlpha(0.5f);
			setMaxAlpha(0.5f);
		} else {
			setMaxAlpha(1.0f);
			setAlpha(1.0f);
		}
	}

	@Override
	public boolean getEnable()
	{
		return enable;
	}

	public void setMaxAlpha(float max) {
		// Only the upper end is capped, at 1.0. Lower values are stored as given.
		maxAlpha = max > 1.0f ? 1.0f : max;
	}

	public void setSemitransparentWhenDisable(boolean sw)
	{
		semitransparentWhenDisable = sw;
	}
}
