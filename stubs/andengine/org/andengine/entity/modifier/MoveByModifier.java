/* Stand-in for AndEngine's MoveByModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Moves an entity by (x, y) relative to wherever it is: each step adds that step's share of the
 * total through {@code setPosition}.
 */
public class MoveByModifier extends DoubleValueSpanEntityModifier {

	private float mMovedX;
	private float mMovedY;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY,
			final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 0, pX, 0, pY, pEntityModifierListener, null);
	}

	protected MoveByModifier(final MoveByModifier pMoveByModifier) {
		super(pMoveByModifier);
	}

	@Override
	public MoveByModifier deepCopy() {
		return new MoveByModifier(this);
	}

	@Override
	protected void onSetInitialValues(final IEntity pEntity, final float pX, final float pY) {
		this.mMovedX = 0;
		this.mMovedY = 0;
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pPercentageDone, final float pX, final float pY) {
		pEntity.setPosition(pEntity.getX() + pX - this.mMovedX, pEntity.getY() + pY - this.mMovedY);
		this.mMovedX = pX;
		this.mMovedY = pY;
	}
}
