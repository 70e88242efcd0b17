/* Stand-in for AndEngine's ScaleParticleModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/**
 * Scales a particle between the two times of its life.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class ScaleParticleModifier<T extends IEntity> implements IParticleModifier<T> {

	public ScaleParticleModifier(final float pFromTime, final float pToTime,
			final float pFromScale, final float pToScale) {
	}
}
