/* Stand-in for AndEngine's ColorParticleModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Changes a particle's colour between the two times of its life.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class ColorParticleModifier<T extends IEntity> implements IParticleModifier<T> {

	public ColorParticleModifier(final float pFromTime, final float pToTime, final float pFromRed, final float pToRed,
			final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
	}
}
