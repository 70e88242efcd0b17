/* Stand-in for AndEngine's AlphaParticleModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Fades a particle between the two times of its life.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class AlphaParticleModifier<T extends IEntity> implements IParticleModifier<T> {

	public AlphaParticleModifier(final float pFromTime, final float pToTime,
			final float pFromAlpha, final float pToAlpha) {
	}
}
