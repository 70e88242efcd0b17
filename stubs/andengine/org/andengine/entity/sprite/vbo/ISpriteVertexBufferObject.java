/* Stand-in for AndEngine's ISpriteVertexBufferObject (GLES2), written for this project; not the library's code. */
package org.andengine.entity.sprite.vbo;

import org.andengine.opengl.vbo.IVertexBufferObject;

/**
 * The vertex buffer object of a sprite.
 */
public interface ISpriteVertexBufferObject extends IVertexBufferObject {
}
