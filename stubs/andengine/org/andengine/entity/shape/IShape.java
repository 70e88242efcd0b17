/* Stand-in for AndEngine's IShape (GLES2), written for this project; not the library's code. */
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.vbo.IVertexBufferObject;

/**
 * An entity with a visible shape that can be touched.
 */
public interface IShape extends IEntity, ITouchArea {

	IVertexBufferObject getVertexBufferObject();
}
