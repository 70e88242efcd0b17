/* Stand-in for AndEngine's IEntityFactory (GLES2), written for this project; not the library's code. */
package org.andengine.entity;

/**
 * Makes entities of one kind (named by a particle system constructor; the project declares no
 * factory of its own, so no member is needed here).
 */
public interface IEntityFactory<T extends IEntity> {
}
