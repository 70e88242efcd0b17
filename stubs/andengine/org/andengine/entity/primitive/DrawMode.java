/* Stand-in for AndEngine's DrawMode (GLES2), written for this project; not the library's code. */
package org.andengine.entity.primitive;

/**
 * How a mesh's vertices form triangles.
 */
public enum DrawMode {
	TRIANGLE_STRIP,
	TRIANGLE_FAN
}
