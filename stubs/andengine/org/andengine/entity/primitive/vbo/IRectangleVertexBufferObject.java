/* Stand-in for AndEngine's IRectangleVertexBufferObject (GLES2), written for this project; not the library's code. */
package org.andengine.entity.primitive.vbo;

import org.andengine.opengl.vbo.IVertexBufferObject;

/**
 * The vertex buffer object of a rectangle.
 */
public interface IRectangleVertexBufferObject extends IVertexBufferObject {
}
