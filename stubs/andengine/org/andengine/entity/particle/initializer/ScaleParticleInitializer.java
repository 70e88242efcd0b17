/* Stand-in for AndEngine's ScaleParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * Gives a new particle a scale between the two values.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class ScaleParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public ScaleParticleInitializer(final float pMinScale, final float pMaxScale) {
	}
}
