/* Stand-in for AndEngine's ParallelEntityModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ParallelModifier;

/**
 * Runs entity modifiers together until the longest finishes (see {@link ParallelModifier}).
 */
public class ParallelEntityModifier extends ParallelModifier<IEntity> implements IEntityModifier {

	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		this(null, pEntityModifiers);
	}

	public ParallelEntityModifier(final IEntityModifierListener pEntityModifierListener,
			final IEntityModifier... pEntityModifiers) throws IllegalArgumentException {
		super(pEntityModifierListener, pEntityModifiers);
	}

	protected ParallelEntityModifier(final ParallelEntityModifier pParallelEntityModifier) throws DeepCopyNotSupportedException {
		super(pParallelEntityModifier);
	}

	@Override
	public ParallelEntityModifier deepCopy() throws DeepCopyNotSupportedException {
		return new ParallelEntityModifier(this);
	}
}
