/* Stand-in for AndEngine's IEntityModifier (GLES2), written for this project; not the library's code. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

/**
 * A modifier of entities, registered with {@code Entity.registerEntityModifier}.
 */
public interface IEntityModifier extends IModifier<IEntity> {

	@Override
	IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	public static interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}
