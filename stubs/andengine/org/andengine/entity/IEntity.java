/* Stand-in for AndEngine's IEntity (GLES2), written for this project; not the library's code. */
package org.andengine.entity;

import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.IDisposable;

/**
 * A node of the scene tree; {@link Entity} implements it.
 */
public interface IEntity extends IDrawHandler, IUpdateHandler, IDisposable {

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	void setAlpha(float pAlpha);

	void setVisible(boolean pVisible);

	int getTag();

	IEntity getParent();

	boolean hasParent();

	boolean detachSelf();

	void attachChild(IEntity pEntity) throws IllegalStateException;

	int getChildCount();

	IEntity getChildByIndex(int pIndex);

	void sortChildren();

	void registerEntityModifier(IEntityModifier pEntityModifier);

	void clearEntityModifiers();

	void clearUpdateHandlers();
}
