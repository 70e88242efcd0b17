/* Stand-in for AndEngine's ColorParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/**
 * Gives a new particle a colour between the given bounds.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class ColorParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public ColorParticleInitializer(final float pMinRed, final float pMaxRed, final float pMinGreen,
			final float pMaxGreen, final float pMinBlue, final float pMaxBlue) {
	}
}
