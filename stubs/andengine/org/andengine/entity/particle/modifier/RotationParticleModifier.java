/* Stand-in for AndEngine's RotationParticleModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Turns a particle between the two times of its life.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class RotationParticleModifier<T extends IEntity> implements IParticleModifier<T> {

	public RotationParticleModifier(final float pFromTime, final float pToTime,
			final float pFromRotation, final float pToRotation) {
	}
}
