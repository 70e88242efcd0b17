/* Stand-in for AndEngine's IParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/** Sets up a new particle of a particle system. */
public interface IParticleInitializer<T extends IEntity> {
}
