/* Stand-in for AndEngine's RotationParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * Gives a new particle a rotation between the two values.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class RotationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public RotationParticleInitializer(final float pMinRotation, final float pMaxRotation) {
	}
}
