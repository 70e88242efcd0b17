/*
 * Draws a transparent rectangle holding a list of sprites and shows one of them at a time, chosen
 * by index. addImageSprite appends a hidden sprite and resizes the rectangle to it.
 * setImageToIndex hides all sprites, then shows the chosen one, wrapping indices past the end.
 * Colour, alpha and rotation changes are forwarded to every sprite.
 */
package jp.co.obraria.nazo.android.objects.menu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;

public class NZVariousItem extends Rectangle {

	/**
	 * The order here is the order of addition; subclasses such as Tickets reach into it directly
	 * to position sprites.
	 */
	ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	int currentIndex = 0;

	public NZVariousItem(final float pX, final float pY, final String filename) {
		// Starts at zero size; addImageSprite sets the real size.
		super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.addImageSprite(filename);
		this.setImageToIndex(0);
		// Calling super. bypasses this class's setColor overrides, which would pass the colour on
		// to every sprite.
		super.setColor(Color.TRANSPARENT);

	}

	public NZVariousItem(final String filename) {
		this(0, 0, filename);
		super.setColor(Color.TRANSPARENT);
	}

	public void setImageToIndex(int index) {
		if (index < 0) {
			Utils.debugLog("Item Index 無効");
			index = 0;
		}
		// Wraps by subtracting the size; for example, with 6 sprites, index 7 becomes 1 and index
		// 13 becomes 1.
		while (index >= this.sprites.size()) {
			index -= this.sprites.size();
		}
		this.currentIndex = index;
		allInvisiblize();
		this.sprites.get(index).setVisible(true);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setFlip(final boolean sw) {
		for (final Sprite sprite : sprites) {
			sprite.setFlippedVertical(sw);
		}
	}

	public void setRotation(final int index, final float degree) {
		this.sprites.get(index).setRotation(degree);
	}

	/**
	 * Reads only the first sprite; setFlip applies the same flag to all sprites.
	 */
	public boolean isFilpped() {
		return this.sprites.get(0).isFlippedVertical();
	}

	/**
	 * After the last image this wraps back to image 0.
	 */
	public void changeToNextImage() {
		this.setImageToIndex(this.currentIndex+1);
	}

	private void allInvisiblize() {
		for (Sprite sprite : sprites) {
			sprite.setVisible(false);
		}
	}

	/*******************************************
	 * Rectangle Override Functions
	 *******************************************/
	@Override
	public void setRotation(final float pRotation) {
		// Only the sprites rotate; the rectangle's own rotation is not changed here.
		for(Sprite s: sprites) {
			s.setRotation(pRotation);
		}
	}

	@Override
	public void setAlpha(final float pAlpha) {
		for(Sprite s: sprites) {
			s.setAlpha(pAlpha);
		}
		super.setAlpha(pAlpha);
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		for(Sprite s: sprites) {
			s.setColor(pRed, pGreen, pBlue);
		}
		super.setColor(pRed, pGreen, pBlue);
	}

	@Override
	public void setColor(final Color pColor) {
		for(Sprite s: sprites) {
			s.setColor(pColor);
		}
		super.setColor(pColor);
	}

	/*******************************************
	 * Helper Functions
	 *******************************************/
	public void addImageSprite(final String filename) {
		Sprite sprite = Utils.makeSprite(0, 0, filename);
		this.attachChild(sprite);
		this.sprites.add(sprite);
		sprite.setVisible(false);
		// The rectangle takes the size of the most recently added sprite, not the largest one.
		setHeight(sprite.getHeight());
		setWidth(sprite.getWidth());
	}

}
