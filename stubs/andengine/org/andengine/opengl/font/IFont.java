/* Stand-in for AndEngine's IFont (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.font;

/**
 * A font that text is laid out with.
 */
public interface IFont {

	void load();

	void unload();

	float getLineHeight();
}
