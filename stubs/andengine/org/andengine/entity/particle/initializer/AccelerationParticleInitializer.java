/* Stand-in for AndEngine's AccelerationParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * Gives a new particle this acceleration.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class AccelerationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public AccelerationParticleInitializer(final float pAccelerationX, final float pAccelerationY) {
	}
}
