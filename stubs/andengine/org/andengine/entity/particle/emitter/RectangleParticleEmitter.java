/* Stand-in for AndEngine's RectangleParticleEmitter (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.emitter;

/**
 * An emitter covering a rectangle of the given size around its centre. No particle is spawned,
 * so the size is not kept.
 */
public class RectangleParticleEmitter extends BaseParticleEmitter {

	public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
		super(pCenterX, pCenterY);
	}
}
