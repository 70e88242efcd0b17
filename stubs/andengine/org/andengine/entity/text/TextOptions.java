/* Stand-in for AndEngine's TextOptions (GLES2), written for this project; not the library's code. */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

/**
 * Wrapping and alignment of a {@link Text}.
 */
public class TextOptions {

	final AutoWrap mAutoWrap;
	final float mAutoWrapWidth;
	final HorizontalAlign mHorizontalAlign;

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final HorizontalAlign pHorizontalAlign) {
		this.mAutoWrap = pAutoWrap;
		this.mAutoWrapWidth = pAutoWrapWidth;
		this.mHorizontalAlign = pHorizontalAlign;
	}
}
