/* Stand-in for AndEngine's ExpireParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.IParticleInitializer;

/**
 * Ends a particle after a lifetime between the two values (or exactly the one value).
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class ExpireParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {

	public ExpireParticleInitializer(final float pLifeTime) {
	}

	public ExpireParticleInitializer(final float pMinLifeTime, final float pMaxLifeTime) {
	}
}
