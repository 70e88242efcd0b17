/* Stand-in for AndEngine's AlphaParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * Gives a new particle an alpha between the two values.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class AlphaParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public AlphaParticleInitializer(final float pMinAlpha, final float pMaxAlpha) {
	}
}
