/* Stand-in for AndEngine's VertexBufferObjectAttributes (GLES2), written for this project; not the library's code. */
package org.andengine.opengl.vbo.attribute;

/**
 * Layout of the vertex attributes in a buffer; without GL it carries no data.
 */
public class VertexBufferObjectAttributes {
}
