/* Stand-in for AndEngine's HorizontalAlign (GLES2), written for this project; not the library's code. */
package org.andengine.util;

/**
 * Horizontal alignment of text lines.
 */
public enum HorizontalAlign {
	LEFT,
	CENTER,
	RIGHT
}
