/* Stand-in for AndEngine's IAreaShape (GLES2), written for this project; not the library's code. */
package org.andengine.entity.shape;

/**
 * A shape with an area (width and height).
 */
public interface IAreaShape extends IShape {
}
