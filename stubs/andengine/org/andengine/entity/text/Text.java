/* Stand-in for AndEngine's Text (GLES2), written for this project; not the library's code. */
package org.andengine.entity.text;

import java.util.ArrayList;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * A text laid out in lines. It holds at most as many characters as the text it was made with;
 * {@link #setText} refuses more non-whitespace characters than that. Its height is the number of
 * lines times the font's line height; its width is the auto-wrap width when wrapping, otherwise
 * the widest line. Without glyph metrics a character is measured as half the line height wide if
 * it is ASCII and the full line height otherwise.
 */
public class Text extends RectangularShape {

	private final IFont mFont;
	private final int mCharactersMaximum;
	private final AutoWrap mAutoWrap;
	private final float mAutoWrapWidth;
	private HorizontalAlign mHorizontalAlign;
	private CharSequence mText;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, null);
		this.mFont = pFont;
		this.mCharactersMaximum = pText.length();
		this.mAutoWrap = pTextOptions.mAutoWrap;
		this.mAutoWrapWidth = pTextOptions.mAutoWrapWidth;
		this.mHorizontalAlign = pTextOptions.mHorizontalAlign;
		this.mText = pText;
		this.layout();
	}

	public IFont getFont() {
		return this.mFont;
	}

	public CharSequence getText() {
		return this.mText;
	}

	public void setText(final CharSequence pText) throws OutOfCharactersException {
		int characters = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (!Character.isWhitespace(pText.charAt(i))) {
				characters++;
			}
		}
		if (characters > this.mCharactersMaximum) {
			throw new OutOfCharactersException("Characters: maximum: '" + this.mCharactersMaximum + "' required: '" + characters + "'.");
		}
		this.mText = pText;
		this.layout();
	}

	public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
		this.mHorizontalAlign = pHorizontalAlign;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() {
		return null;
	}

	@Override
	protected void onUpdateVertices() {
	}

	private void layout() {
		final float lineHeight = this.mFont.getLineHeight();
		final ArrayList<String> lines = new ArrayList<String>();
		for (final String paragraph : this.mText.toString().split("\n", -1)) {
			this.wrap(paragraph, lineHeight, lines);
		}
		float width = 0;
		if (this.mAutoWrap != AutoWrap.NONE) {
			width = this.mAutoWrapWidth;
		} else {
			for (final String line : lines) {
				width = Math.max(width, measure(line, lineHeight));
			}
		}
		this.mWidth = width;
		this.mHeight = lines.size() * lineHeight;
		this.mRotationCenterX = this.mScaleCenterX = this.mWidth / 2;
		this.mRotationCenterY = this.mScaleCenterY = this.mHeight / 2;
	}

	/** Breaks a paragraph into lines no wider than the auto-wrap width (a line keeps at least one letter or word). */
	private void wrap(final String pParagraph, final float pLineHeight, final ArrayList<String> pLines) {
		if (this.mAutoWrap == AutoWrap.NONE) {
			pLines.add(pParagraph);
			return;
		}
		final boolean words = this.mAutoWrap == AutoWrap.WORDS;
		StringBuilder line = new StringBuilder();
		int i = 0;
		while (i < pParagraph.length()) {
			int end = i + 1;
			if (words) {
				while (end < pParagraph.length() && pParagraph.charAt(end - 1) != ' ' && pParagraph.charAt(end) != ' ') {
					end++;
				}
			}
			final String piece = pParagraph.substring(i, end);
			if (line.length() > 0 && measure(line + piece, pLineHeight) > this.mAutoWrapWidth) {
				pLines.add(line.toString());
				line = new StringBuilder(words ? piece.trim() : piece);
			} else {
				line.append(piece);
			}
			i = end;
		}
		pLines.add(line.toString());
	}

	private static float measure(final CharSequence pLine, final float pLineHeight) {
		float width = 0;
		for (int i = 0; i < pLine.length(); i++) {
			width += pLine.charAt(i) < 0x80 ? pLineHeight / 2 : pLineHeight;
		}
		return width;
	}
}
