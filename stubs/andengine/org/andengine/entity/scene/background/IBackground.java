/* Stand-in for AndEngine's IBackground (GLES2), written for this project; not the library's code. */
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;

/**
 * What a scene draws behind its children.
 */
public interface IBackground extends IDrawHandler, IUpdateHandler {
}
