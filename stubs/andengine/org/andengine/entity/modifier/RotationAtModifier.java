/* Stand-in for AndEngine's RotationAtModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * A {@link RotationModifier} that first sets the rotation centre ({@code setRotationCenter}).
 */
public class RotationAtModifier extends RotationModifier {

	private final float mRotationCenterX;
	private final float mRotationCenterY;

	public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final float pRotationCenterX, final float pRotationCenterY) {
		this(pDuration, pFromRotation, pToRotation, pRotationCenterX, pRotationCenterY, null, null);
	}

	public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final float pRotationCenterX, final float pRotationCenterY, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromRotation, pToRotation, pRotationCenterX, pRotationCenterY, null, pEaseFunction);
	}

	public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final float pRotationCenterX, final float pRotationCenterY, final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromRotation, pToRotation, pRotationCenterX, pRotationCenterY, pEntityModifierListener, null);
	}

	/**
	 * This constructor is private in this stub, so callers cannot pass both a listener and an ease
	 * function, unlike AndEngine, where it is public.
	 */
	private RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation,
			final float pRotationCenterX, final float pRotationCenterY, final IEntityModifierListener pEntityModifierListener,
			final IEaseFunction pEaseFunction) {
		super(pDuration, pFromRotation, pToRotation, pEntityModifierListener, pEaseFunction);
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	/**
	 * Casting to Entity makes an IEntity that is not an Entity throw ClassCastException, unlike
	 * AndEngine, which sets the rotation centre on the IEntity itself.
	 */
	@Override
	protected void onSetInitialValue(final IEntity pEntity, final float pRotation) {
		((Entity) pEntity).setRotationCenter(this.mRotationCenterX, this.mRotationCenterY);
		super.onSetInitialValue(pEntity, pRotation);
	}
}
