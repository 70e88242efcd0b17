/* Stand-in for AndEngine's BlendFunctionParticleInitializer (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.initializer;

import org.andengine.entity.shape.IShape;

/**
 * Gives a new particle this blend function.
 * The stand-in particle system spawns no particles, so the values are not kept.
 */
public class BlendFunctionParticleInitializer<T extends IShape> implements IParticleInitializer<T> {

	public BlendFunctionParticleInitializer(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
	}
}
