/* Stand-in for AndEngine's DoubleValueSpanEntityModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseDoubleValueSpanModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * An entity modifier moving two values together (see {@link BaseDoubleValueSpanModifier}).
 */
public abstract class DoubleValueSpanEntityModifier extends BaseDoubleValueSpanModifier<IEntity> implements IEntityModifier {

	public DoubleValueSpanEntityModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB) {
		this(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, null, null);
	}

	public DoubleValueSpanEntityModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, null, pEaseFunction);
	}

	public DoubleValueSpanEntityModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB, final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEntityModifierListener, null);
	}

	public DoubleValueSpanEntityModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB, final IEntityModifierListener pEntityModifierListener,
			final IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pFromValueB, pToValueB, pEntityModifierListener, pEaseFunction);
	}

	protected DoubleValueSpanEntityModifier(final DoubleValueSpanEntityModifier pDoubleValueSpanEntityModifier) {
		super(pDoubleValueSpanEntityModifier);
	}

	/** Only MoveByModifier, which the game copies, makes copies. */
	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
		// MoveModifier, JumpModifier and ScaleModifier do not override this, so their deepCopy
		// throws DeepCopyNotSupportedException, unlike AndEngine, where each returns a copy.
		throw new DeepCopyNotSupportedException();
	}
}
