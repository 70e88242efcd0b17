/* Stand-in for AndEngine's DrawType (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.vbo;

/** How often a vertex buffer's data changes. */
public enum DrawType {
	STATIC,
	DYNAMIC
}
