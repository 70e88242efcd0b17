/*
 * A button entity made of an always-present "on" image, an optional "off" image, and a transparent
 * rectangle slightly larger than the on image that widens the touch area. The constructor calls
 * setOnImage, so onImage and rec are set before any other method dereferences them. switchImage
 * flips visibility between the two images. Touches go to whichever visible image contains the
 * point, and otherwise to the rectangle. One wrapped click listener is shared by both images, and
 * it reports this whole entity to the caller.
 */
package jp.co.obraria.nazo.android.objects;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class OnOffButtonSprite extends Entity implements ITouchArea {
	protected NZButtonSprite onImage = null;
	protected NZButtonSprite offImage = null;
	protected ClickableRectangle rec = null;
	/**
	 * Set from the constructor argument and returned by getAct.
	 */
	int chapter = 0;
	/**
	 * Updated by switchImage only when an off image exists; setPressed sets it without changing
	 * which image is visible.
	 */
	private boolean isPressed = false;
	public int getAct() { return chapter; }

	public OnOffButtonSprite(final float pX, final float pY, String refFilename, int chatper) {
		super(pX, pY);
		this.chapter = chatper;
		this.setOnImage(refFilename);
	}
	
	public OnOffButtonSprite(String refFilename) {
		this(0, 0, refFilename, 0);
	}
	
	public void attachChildUnderImage(Entity e) {
		// The negative z-index plus the re-sort places e behind the images, which keep the default
		// z-index of 0.
		e.setZIndex(-10);
		this.attachChild(e);
		this.sortChildren();
	}
	
	public void setOnClickShadowEffect(boolean sw) {
		onImage.setOnClickShadowEffect(sw);
		if(offImage != null) {
			offImage.setOnClickShadowEffect(sw);
		}
	}
	
	public void switchImage(boolean sw) {
		// Without an off image nothing changes, so the on image stays visible and isPressed keeps
		// its value.
		if(offImage != null) {
			onImage.setVisible(sw);
			offImage.setVisible(!sw);
			isPressed = sw;
		}
	}
	
	@Override
	public void setAlpha(final float pAlpha) {
		if(onImage != null) onImage.setAlpha(pAlpha);
		if(offImage != null) offImage.setAlpha(pAlpha);
		super.setAlpha(pAlpha);
	}
	
	public void setOnImage(String refFilename) {
		if(onImage != null) detachChild(onImage);
		onImage = Utils.makeNZButtonSprite(0, 0, refFilename);
		attachChild(onImage);
		
		// Extends 1/12 of the width left and 1/10 of the height up, with a total of 14/12 width
		// and 12/10 height, so the margin is equal on each side; a 120x100 image gives a rectangle
		// at (-10,-10) sized 140x120.
		rec = new ClickableRectangle(
				-onImage.getWidth() / 12.0f, -onImage.getHeight() / 10.0f,
				onImage.getWidth() * 14.0f / 12.0f,  onImage.getHeight() * 12.0f / 10.0f);
		rec.setColor(Color.TRANSPARENT);
		attachChild(rec);
	}
	
	public void setOffImage(String refFilename) {
		setOffImage(refFilename, 0f, 0f);
	}
	
	public void setOffImage(String refFilename, float xOffset, float yOffset) {
		if(offImage != null) detachChild(offImage);
		offImage = Utils.makeNZButtonSprite(xOffset, yOffset, refFilename);
		attachChild(offImage);
		// Starts hidden so the on image shows until switchImage(false) is called.
		offImage.setVisible(false);
	}
	
	public void setOnClickListener(final OnClickListener onClickListener) {
		// Wraps the caller's listener so it receives this OnOffButtonSprite rather than the inner
		// sprite that was clicked.
		ButtonSprite.OnClickListener listener = new org.andengine.entity.sprite.ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickListener.onClick(OnOffButtonSprite.this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		onImage.setOnClickListener(listener);
		if(offImage != null) offImage.setOnClickListener(listener);
	}
	
	public float getWidth() {
		return onImage.getWidth();
	}
	
	public float getHeight() {
		return onImage.getHeight();
	}
	
	@Override
	public boolean contains(float pX, float pY) {
		if((onImage != null && onImage.contains(pX, pY))
		|| (offImage != null && offImage.contains(pX, pY))) {
			return true;
		}
		return rec.contains(pX, pY);
	}
	
	public boolean isInside(float pX, float pY) {
		boolean result = onImage.imageContains(pX, pY);
		if(offImage != null) {
			if (result || offImage.imageContains(pX, pY)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public ClickableRectangle getRec() {
		return rec;
	}
	
	public void switchShadow(boolean sw) {
		onImage.switchShadow(sw);
		if(offImage != null) {
			offImage.switchShadow(sw);
		}
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The visible on image takes priority, then the visible off image; any other touch falls
		// through to the rectangle.
		if(onImage != null && onImage.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
		&& onImage.isVisible()) {
			return onImage.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		} else if(offImage != null && offImage.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
		&& offImage.isVisible()) {
			return offImage.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return rec.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	public boolean isPressed() {
		return isPressed;
	}
	
	public void setPressed(boolean sw) {
		isPressed = sw;
	}
	
	public static interface OnClickListener {
		public void onClick(OnOffButtonSprite sprite, float x, float y);
	}
}
