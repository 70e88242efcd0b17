/*
 * Extends the engine's sprite particle system with public fields that record an original and an
 * "expected" state alongside the live one. Every constructor ends in setExpectedValues, which
 * copies the superclass's current color, z-index, rotation and scale into the expected fields and
 * then routes the start position through setPosition. The overridden setPosition and setScale keep
 * the expected position and scale in step with each later change, and setPosition also moves the
 * emitter's center along with the system.
 */
package jp.co.obraria.nazo.android.engine.objects;

import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.BaseParticleEmitter;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class NZSpriteParticleSystem extends SpriteParticleSystem {
	
	public float originalAlpha;
	public boolean originalVisibility;
	/**
	 * Set once at construction to the start position; later setPosition calls change only
	 * expectedX and expectedY.
	 */
	public float originalX;
	public float originalY;
	
	/**
	 * Trim state is reset to false with zero offsets at the end of construction.
	 */
	public boolean isTrimmed;
	public float trimOffsetX;
	public float trimOffsetY;
	
	// the expected values of the particle system (initialised from the super class' values)
	public Color expectedColor;
	public float expectedAlpha;
	public boolean expectedFlipX;
	public boolean expectedFlipY;
	public float expectedX;
	public float expectedY;
	public int expectedZOrder;
	public float expectedRotation;
	public String expectedShaderKey;
	public float expectedScaleX;
	public float expectedScaleY;
	
	public float anchorX = 0.5f;
	public float anchorY = 0.5f;
	
	/**
	 * Both flags start false after construction.
	 */
	public boolean isItem;
	public boolean isEnabled;
	
	public NZActionSprite.NZActionSpriteType itemType;
	public String itemKey;
	public String fileName;
	
	public NZSpriteParticleSystem(float pX, float pY,
			IEntityFactory<Sprite> pEntityFactory,
			IParticleEmitter pParticleEmitter, float pRateMinimum,
			float pRateMaximum, int pParticlesMaximum) {
		super(pX, pY, pEntityFactory, pParticleEmitter, pRateMinimum, pRateMaximum,
				pParticlesMaximum);
		
		setExpectedValues(pX, pY);
	}

	public NZSpriteParticleSystem(final float pX, final float pY, final IParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pParticleEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum, pTextureRegion, pVertexBufferObjectManager);
		setExpectedValues(pX, pY);
	}

	public NZSpriteParticleSystem(final IParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pParticleEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum, pTextureRegion, pVertexBufferObjectManager);
		// With no position given, the system and its emitter start at (0, 0).
		setExpectedValues(0F, 0F);
	}

	// #pragma mark default methods ============
	@Override
	public void setPosition(final float pX, final float pY) {
		super.setPosition(pX, pY);

		// The emitter must be a BaseParticleEmitter; any other IParticleEmitter makes this cast
		// throw ClassCastException.
		final BaseParticleEmitter baseParticleEmitter = (BaseParticleEmitter)this.getParticleEmitter();
		// Centering the emitter on the new position makes particles spawn where the system has
		// been moved to, not where it was built.
		baseParticleEmitter.setCenter(pX, pY);
		
		expectedX = pX;
		expectedY = pY;
	}
	
	@Override
	public void setScale(float pScale) {
		expectedScaleX = pScale;
		expectedScaleY = pScale;
		super.setScale(pScale);
	}
	
	@Override
	public void setScale(float pScaleX, float pScaleY) {
		expectedScaleX = pScaleX;
		expectedScaleY = pScaleY;
		super.setScale(pScaleX, pScaleY);
	}
	// #pragma mark default methods end ========
	
	private void setExpectedValues(float x, float y) {
		anchorX = 0.5f;
		anchorY = 0.5f;
		
		originalX = x;
		originalY = y;
		expectedX = x;
		expectedY = y;
		// Stores a copy of the Color the entity holds, not the same reference.
		expectedColor = new Color(mColor.getRed(), mColor.getGreen(), mColor.getBlue(), mColor.getAlpha());
		expectedAlpha = 1;
		expectedFlipX = false;
		expectedFlipY = false;
		// Z-index, rotation and scale are read from the superclass fields as they stand after its
		// constructor has run.
		expectedZOrder = mZIndex;
		expectedShaderKey = "default";
		expectedRotation = mRotation;
		expectedScaleX = mScaleX;
		expectedScaleY = mScaleY;
		
		isItem = false;
		isEnabled = false;
		
		// Runs after the expected fields are filled, so it only re-sets expectedX and expectedY to
		// the same values while moving the emitter's center onto (x, y).
		setPosition(x, y);
		
		isTrimmed = false;
		trimOffsetX = 0.0f;
		trimOffsetY = 0.0f;
	}

}
