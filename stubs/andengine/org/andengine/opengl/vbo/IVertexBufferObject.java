/* Stand-in for AndEngine's IVertexBufferObject (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.vbo;

import org.andengine.util.IDisposable;

/**
 * Vertex data of a shape.
 */
public interface IVertexBufferObject extends IDisposable {
}
