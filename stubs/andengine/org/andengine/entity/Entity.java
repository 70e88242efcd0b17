/* Stand-in for AndEngine's Entity (GLES2), written for this project; not the library's code. */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ModifierList;

/**
 * A node of the scene tree with a position (top-left origin, relative to its parent), rotation
 * and scale about their centres, colour, visibility, z-index, children, entity modifiers and
 * update handlers.
 * <p>
 * Setters only assign their own fields and never call another overridable setter; constructors
 * assign fields directly. An update runs the entity modifiers newest first, then the update
 * handlers newest first, then the children in index order; visibility does not stop updates. A
 * draw pass calls the draw hooks of visible entities and their children; the hooks do nothing
 * here, so the pass is harmless without GL.
 */
public class Entity implements IEntity {

	private static final int TAG_NONE = Integer.MIN_VALUE;

	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(((Entity) pA).mZIndex, ((Entity) pB).mZIndex);
		}
	};

	private float mX;
	private float mY;
	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected Color mColor = Color.WHITE;
	protected int mZIndex;

	private boolean mVisible = true;
	private boolean mIgnoreUpdate;
	private boolean mCullingEnabled;
	private boolean mDisposed;
	private int mTag = TAG_NONE;

	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ModifierList<IEntity> mEntityModifiers = new ModifierList<IEntity>(this);
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	// ---------------------------------------------------------------- position, transform, colour

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	public void setX(final float pX) {
		this.mX = pX;
	}

	public void setY(final float pY) {
		this.mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getRotation() {
		return this.mRotation;
	}

	/** Rotation in degrees, clockwise on screen, about the rotation centre. */
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public void setRotationCenterX(final float pRotationCenterX) {
		this.mRotationCenterX = pRotationCenterX;
	}

	public void setRotationCenterY(final float pRotationCenterY) {
		this.mRotationCenterY = pRotationCenterY;
	}

	/** Called by RotationAtModifier (engine table: the setter that modifier uses). */
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	public float getScaleX() {
		return this.mScaleX;
	}

	public float getScaleY() {
		return this.mScaleY;
	}

	public void setScaleX(final float pScaleX) {
		this.mScaleX = pScaleX;
	}

	public void setScaleY(final float pScaleY) {
		this.mScaleY = pScaleY;
	}

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public Color getColor() {
		return this.mColor;
	}

	/** Takes the colour's alpha too. The colour's values are taken; the instance is not kept. */
	public void setColor(final Color pColor) {
		this.mColor = new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	/** Keeps the current alpha. */
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mColor = new Color(pRed, pGreen, pBlue, this.mColor.getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mColor = new Color(pRed, pGreen, pBlue, pAlpha);
	}

	public float getAlpha() {
		return this.mColor.getAlpha();
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mColor = new Color(this.mColor.getRed(), this.mColor.getGreen(), this.mColor.getBlue(), pAlpha);
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public void setCullingEnabled(final boolean pCullingEnabled) {
		this.mCullingEnabled = pCullingEnabled;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	@Override
	public int getTag() {
		return this.mTag;
	}

	public void setTag(final int pTag) {
		this.mTag = pTag;
	}

	public int getZIndex() {
		return this.mZIndex;
	}

	/** Takes effect on the parent's next {@link #sortChildren()}. */
	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	// ---------------------------------------------------------------- coordinates

	/**
	 * Converts a point of this entity's own coordinates to scene coordinates, through this entity's
	 * and every ancestor's scale, rotation and position.
	 */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final double[] point = { pX, pY };
		for (Entity entity = this; entity != null; entity = (Entity) entity.mParent) {
			entity.localToParent(point);
		}
		return new float[] { (float) point[0], (float) point[1] };
	}

	/**
	 * Converts a scene point to this entity's own coordinates (the inverse of
	 * {@link #convertLocalToSceneCoordinates(float, float)}).
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final ArrayList<Entity> chain = new ArrayList<Entity>();
		for (Entity entity = this; entity != null; entity = (Entity) entity.mParent) {
			chain.add(entity);
		}
		final double[] point = { pX, pY };
		for (int i = chain.size() - 1; i >= 0; i--) {
			chain.get(i).parentToLocal(point);
		}
		return new float[] { (float) point[0], (float) point[1] };
	}

	/** Scale about the scale centre, then rotation about the rotation centre, then position. */
	private void localToParent(final double[] pPoint) {
		double x = this.mScaleCenterX + (pPoint[0] - this.mScaleCenterX) * this.mScaleX;
		double y = this.mScaleCenterY + (pPoint[1] - this.mScaleCenterY) * this.mScaleY;
		if (this.mRotation != 0) {
			final double radians = Math.toRadians(this.mRotation);
			final double cos = Math.cos(radians);
			final double sin = Math.sin(radians);
			final double dx = x - this.mRotationCenterX;
			final double dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		pPoint[0] = x + this.mX;
		pPoint[1] = y + this.mY;
	}

	private void parentToLocal(final double[] pPoint) {
		double x = pPoint[0] - this.mX;
		double y = pPoint[1] - this.mY;
		if (this.mRotation != 0) {
			final double radians = Math.toRadians(this.mRotation);
			final double cos = Math.cos(radians);
			final double sin = Math.sin(radians);
			final double dx = x - this.mRotationCenterX;
			final double dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos + dy * sin;
			y = this.mRotationCenterY - dx * sin + dy * cos;
		}
		pPoint[0] = this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
		pPoint[1] = this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
	}

	// ---------------------------------------------------------------- tree

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	@Override
	public boolean hasParent() {
		return this.mParent != null;
	}

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	/**
	 * Appends the child, makes this entity its parent and calls its {@link #onAttached()}.
	 *
	 * @throws IllegalStateException if the child already has a parent.
	 */
	@Override
	public void attachChild(final IEntity pEntity) throws IllegalStateException {
		final Entity child = (Entity) pEntity;
		if (child.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		this.mChildren.add(child);
		child.mParent = this;
		child.onAttached();
	}

	/**
	 * Removes the child, clears its parent and calls its {@link #onDetached()}.
	 *
	 * @return false if it is not a child of this entity.
	 */
	public boolean detachChild(final IEntity pEntity) {
		final Entity child = (Entity) pEntity;
		if (child == null || child.mParent != this || !this.mChildren.remove(child)) {
			return false;
		}
		child.mParent = null;
		child.onDetached();
		return true;
	}

	/** Detaches this entity from its parent; false if it has none. */
	@Override
	public boolean detachSelf() {
		final Entity parent = (Entity) this.mParent;
		return parent != null && parent.detachChild(this);
	}

	/** Called after this entity has been attached to a parent. */
	public void onAttached() {
	}

	/** Called after this entity has been detached from its parent. */
	public void onDetached() {
	}

	/** Orders the children by z-index at once; children with equal z-index keep their order. */
	@Override
	public void sortChildren() {
		Collections.sort(this.mChildren, Z_INDEX_COMPARATOR);
	}

	// ---------------------------------------------------------------- modifiers and handlers

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return this.mEntityModifiers.remove(pEntityModifier);
	}

	/** Drops all entity modifiers without finishing them. */
	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	public int getEntityModifierCount() {
		return this.mEntityModifiers.size();
	}

	/**
	 * Runs every registered entity modifier straight to its end state (firing its finish
	 * listeners; endless loops end too), then empties the list.
	 */
	public void forceFinishEntityModifiers() {
		this.mEntityModifiers.finishAll();
	}

	/** Registered entity modifiers stop advancing until {@link #resumeEntityModifiers()}. */
	public void pauseEntityModifiers() {
		this.mEntityModifiers.setPaused(true);
	}

	public void resumeEntityModifiers() {
		this.mEntityModifiers.setPaused(false);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	// ---------------------------------------------------------------- update and draw

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Entity modifiers (newest first), then update handlers (newest first), then children (in index
	 * order). Whatever is removed during the update is skipped; whatever is added waits for the
	 * next one.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		this.mEntityModifiers.onUpdate(pSecondsElapsed);

		if (!this.mUpdateHandlers.isEmpty()) {
			final Object[] handlers = this.mUpdateHandlers.toArray();
			for (int i = handlers.length - 1; i >= 0; i--) {
				if (this.mUpdateHandlers.contains(handlers[i])) {
					((IUpdateHandler) handlers[i]).onUpdate(pSecondsElapsed);
				}
			}
		}

		if (!this.mChildren.isEmpty()) {
			for (final Object child : this.mChildren.toArray()) {
				if (((Entity) child).mParent == this) {
					((Entity) child).onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	@Override
	public final void onDraw(final GLState pGLState, final Camera pCamera) {
		if (this.mVisible) {
			this.onManagedDraw(pGLState, pCamera);
		}
	}

	/** Transformations and this entity's draw hooks, then the children. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		this.onApplyTransformations(pGLState);
		this.preDraw(pGLState, pCamera);
		this.draw(pGLState, pCamera);
		this.postDraw(pGLState, pCamera);
		if (!this.mChildren.isEmpty()) {
			for (final Object child : this.mChildren.toArray()) {
				if (((Entity) child).mParent == this) {
					((Entity) child).onDraw(pGLState, pCamera);
				}
			}
		}
	}

	/** No matrix stack is kept without GL. */
	protected void onApplyTransformations(final GLState pGLState) {
	}

	protected void preDraw(final GLState pGLState, final Camera pCamera) {
	}

	protected void draw(final GLState pGLState, final Camera pCamera) {
	}

	protected void postDraw(final GLState pGLState, final Camera pCamera) {
	}

	/** A hook for subclasses (a particle system, the game's items); the entity's state is kept. */
	public void reset() {
	}

	// ---------------------------------------------------------------- dispose

	@Override
	public boolean isDisposed() {
		return this.mDisposed;
	}

	@Override
	public void dispose() throws AlreadyDisposedException {
		if (this.mDisposed) {
			throw new AlreadyDisposedException();
		}
		this.mDisposed = true;
	}
}
