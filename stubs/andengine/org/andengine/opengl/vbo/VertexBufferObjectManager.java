/* Stand-in for AndEngine's VertexBufferObjectManager (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.vbo;

/**
 * Owner of the vertex buffers of one engine; without GL there is nothing to manage.
 */
public class VertexBufferObjectManager {
}
