/* Stand-in for AndEngine's AutoWrap (GLES2), written for this project; not the library's code. */
package org.andengine.entity.text;

/**
 * How a text is wrapped at its auto-wrap width: not at all, at any letter, or between words.
 */
public enum AutoWrap {
	NONE,
	WORDS,
	LETTERS
}
