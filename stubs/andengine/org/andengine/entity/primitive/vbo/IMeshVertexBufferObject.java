/* Stand-in for AndEngine's IMeshVertexBufferObject (GLES2), written for this project; not the library's code. */
package org.andengine.entity.primitive.vbo;

import org.andengine.opengl.vbo.IVertexBufferObject;

/**
 * The vertex buffer object of a mesh.
 */
public interface IMeshVertexBufferObject extends IVertexBufferObject {
}
