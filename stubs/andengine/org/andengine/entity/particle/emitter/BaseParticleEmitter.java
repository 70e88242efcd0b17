/* Stand-in for AndEngine's BaseParticleEmitter (GLES2), written for this project; not the library's code. */
package org.andengine.entity.particle.emitter;

/**
 * An emitter placed around a centre point.
 */
public abstract class BaseParticleEmitter implements IParticleEmitter {

	protected float mCenterX;
	protected float mCenterY;

	public BaseParticleEmitter(final float pCenterX, final float pCenterY) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
	}
}
