/* Stand-in for AndEngine's IParticleModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.IParticleInitializer;

/** Changes a particle over its lifetime. */
public interface IParticleModifier<T extends IEntity> extends IParticleInitializer<T> {
}
