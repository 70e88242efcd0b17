/* Stand-in for AndEngine's JumpModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * A {@link MoveModifier} whose path makes the given number of hops of the given height (upwards
 * on screen) on the way; it ends exactly on (toX, toY).
 */
public class JumpModifier extends MoveModifier {

	private final float mJumpHeight;
	private final int mJumpCount;

	public JumpModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY,
			final float pJumpHeight, final int pJumpCount) {
		super(pDuration, pFromX, pToX, pFromY, pToY);
		this.mJumpHeight = pJumpHeight;
		this.mJumpCount = pJumpCount;
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pPercentageDone, final float pX, final float pY) {
		final float hop = pPercentageDone >= 1 ? 0
				: (float) Math.abs(Math.sin(pPercentageDone * Math.PI * this.mJumpCount)) * this.mJumpHeight;
		pEntity.setPosition(pX, pY - hop);
	}
}
