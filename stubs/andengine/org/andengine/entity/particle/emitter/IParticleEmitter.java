/* Stand-in for AndEngine's IParticleEmitter (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.emitter;

/** Where a particle system's particles would start. */
public interface IParticleEmitter {
}
