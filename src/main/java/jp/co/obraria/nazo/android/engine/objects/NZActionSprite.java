/*
 * Extends the AndEngine Sprite so that each transform or color setter also records its value in an
 * "expected" field, so callers can read back the last requested position, color, alpha, rotation,
 * scale, z-index and flip state. Positions go through a fractional anchor point that is centered
 * by default. setPosition takes the anchor's coordinates and converts them to the top-left corner
 * the base Sprite stores, and getRealX/getRealY convert back. Every constructor ends in
 * setExpectedValues, which seeds these fields. The sprite also carries item flags, trim offsets,
 * an original position for resetPosition, and a frame animation that onManagedUpdate advances from
 * an NZAnimationBean.
 */
package jp.co.obraria.nazo.android.engine.objects;

import java.util.ArrayList;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class NZActionSprite extends Sprite {
	/*
	 * ######## for item ########
	 */
	private boolean isItem;
	private String itemKey;
	private NZActionSpriteType itemType;
	/**
	 * Set to false at construction; setEnabled copies this flag onto direct child sprites.
	 */
	private boolean isEnabled;
	
	/*
	 * ######## for array ########
	 */
	private String fileName;


	/*
	 * ######## for origin infomation ########
	 */
	private float originalX;
	/**
	 * The original position is the anchor-point position given at construction and restored by
	 * resetPosition. No constructor sets originalAlpha or originalVisibility, so they stay 0 and
	 * false until their setters run.
	 */
	private float originalY;
	private float originalAlpha;
	private boolean originalVisibility;


	/*
	 * ######## for expected infomation ########
	 */
	private float expectedX;
	/**
	 * These mirror what was last passed to the overridden setters below. expectedX and expectedY
	 * hold anchor-point coordinates, not the top-left corner the base Sprite keeps.
	 */
	private float expectedY;
	private Color expectedColor;
	private float expectedAlpha;
	private float expectedRotation;
	private float expectedScaleX;
	private float expectedScaleY;
	private int expectedZOrder;
	private String expectedShaderKey;
	private boolean expectedFlipX;
	private boolean expectedFlipY;

	/*
	 * ######## for trimming #########
	 */
	private boolean isTrimmed;
	/**
	 * Offsets are stored unscaled; the getters scale them by the current scale and negate them
	 * when the sprite is flipped.
	 */
	private float trimOffsetX;
	private float trimOffsetY;

	/*
	 * ######## for animation #########
	 */
	private NZAnimationBean animationBean;
	/**
	 * currentFrame is the index of the next frame to show, and runCount is the pass in progress,
	 * counted from 1.
	 */
	private boolean runAnimation;
	private int currentFrame;
	private float timeElapsedSinceLastFrame;
	private int runCount;

	/*
	 * ######## for anchor point #########
	 */
	private float anchorX = 0.5f;
	/**
	 * Fractions of width and height measured from the top-left corner, so 0.5/0.5 is the center.
	 * setAnchorPoint takes Y measured from the bottom and inverts it before storing.
	 */
	private float anchorY = 0.5f;

	public enum NZActionSpriteType{
		CHARACTER,
		PROP,
		SCREEN
	}
	/**
	 * Each constructor passes its arguments to the matching Sprite constructor and then calls
	 * setExpectedValues, which moves the sprite so that (pX, pY) becomes its anchor point (the
	 * center) rather than its top-left corner.
	 */
	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			ISpriteVertexBufferObject pSpriteVertexBufferObject) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pSpriteVertexBufferObject);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			ISpriteVertexBufferObject pSpriteVertexBufferObject,
			ShaderProgram pShaderProgram) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pSpriteVertexBufferObject, pShaderProgram);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pVertexBufferObjectManager);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			ShaderProgram pShaderProgram) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pVertexBufferObjectManager, pShaderProgram);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pVertexBufferObjectManager, pDrawType);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType, ShaderProgram pShaderProgram) {
		super(pX, pY, pWidth, pHeight, pTextureRegion,
				pVertexBufferObjectManager, pDrawType, pShaderProgram);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			ISpriteVertexBufferObject pVertexBufferObject) {
		super(pX, pY, pTextureRegion, pVertexBufferObject);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			ISpriteVertexBufferObject pVertexBufferObject,
			ShaderProgram pShaderProgram) {
		super(pX, pY, pTextureRegion, pVertexBufferObject, pShaderProgram);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			ShaderProgram pShaderProgram) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager,
				pShaderProgram);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pDrawType);
		setExpectedValues(pX, pY);
	}

	public NZActionSprite(float pX, float pY,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType, ShaderProgram pShaderProgram) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager, pDrawType,
				pShaderProgram);
		setExpectedValues(pX, pY);
	}
	
	/**
	 * Seeds every expected field from the base Sprite's state after construction, except alpha,
	 * which is set to 1 whatever the color's alpha is.
	 */
	private void setExpectedValues(float x, float y) {
		// The anchors are assigned before setPosition because setPosition reads them to compute
		// the top-left corner.
		anchorX = 0.5f;
		anchorY = 0.5f;
		originalX = x;
        originalY = y;
        expectedX = x;
        expectedY = y;
        // Copies the components into a new Color rather than keeping a reference to mColor.
        expectedColor = new Color(this.mColor.getRed(), this.mColor.getGreen(), this.mColor.getBlue(), this.mColor.getAlpha());
        expectedAlpha = 1.0f;
        expectedFlipX = false;
        expectedFlipY = false;
        expectedZOrder = this.mZIndex;
        expectedShaderKey = "default";
        expectedRotation = this.mRotation;
        expectedScaleX = this.mScaleX;
        expectedScaleY = this.mScaleY;
        isItem = false;
        isEnabled = false;
        // Treats (x, y) as the anchor point and stores it again in expectedX and expectedY.
        setPosition(x, y);
        
        isTrimmed = false;
        trimOffsetX = 0;
        trimOffsetY = 0;
	}

	/*
	 * ####################################
	 * #       getter/setter methods      #
	 * ####################################
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public float getOriginalX() {
		return originalX;
	}

	public void setOriginalX(float originalX) {
		this.originalX = originalX;
	}

	public float getOriginalY() {
		return originalY;
	}

	public void setOriginalY(float originalY) {
		this.originalY = originalY;
	}

	public float getOriginalAlpha() {
		return originalAlpha;
	}

	public void setOriginalAlpha(float originalAlpha) {
		this.originalAlpha = originalAlpha;
	}

	public boolean isOriginalVisibility() {
		return originalVisibility;
	}

	public void setOriginalVisibility(boolean originalVisibility) {
		this.originalVisibility = originalVisibility;
	}

	public float getExpectedX() {
		return expectedX;
	}

	public void setExpectedX(float expectedX) {
		this.expectedX = expectedX;
	}

	public float getExpectedY() {
		return expectedY;
	}

	public void setExpectedY(float expectedY) {
		this.expectedY = expectedY;
	}

	public Color getExpectedColor() {
		return expectedColor;
	}

	public void setExpectedColor(Color expectedColor) {
		this.expectedColor = expectedColor;
	}

	public float getExpectedAlpha() {
		return expectedAlpha;
	}

	public void setExpectedAlpha(float expectedAlpha) {
		this.expectedAlpha = expectedAlpha;
	}

	public float getExpectedRotation() {
		return expectedRotation;
	}

	public void setExpectedRotation(float expectedRotation) {
		this.expectedRotation = expectedRotation;
	}

	public float getExpectedScaleX() {
		return expectedScaleX;
	}

	public void setExpectedScaleX(float expectedScaleX) {
		this.expectedScaleX = expectedScaleX;
	}

	public float getExpectedScaleY() {
		return expectedScaleY;
	}

	public void setExpectedScaleY(float expectedScaleY) {
		this.expectedScaleY = expectedScaleY;
	}

	public int getExpectedZOrder() {
		return expectedZOrder;
	}

	public void setExpectedZOrder(int expectedZOrder) {
		this.expectedZOrder = expectedZOrder;
	}

	public boolean isItem() {
		return isItem;
	}

	public void setItem(boolean isItem) {
		this.isItem = isItem;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public NZActionSpriteType getItemType() {
		return itemType;
	}

	public void setItemType(NZActionSpriteType itemType) {
		this.itemType = itemType;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Copies the flag onto direct children only. It assigns each child's field instead of calling
	 * setEnabled, so grandchildren keep their own value.
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		ArrayList<NZActionSprite> children = getChildren();
        for (NZActionSprite child: children) {
        	child.isEnabled = isEnabled;
        }
	}

	public String getExpectedShaderKey() {
		return expectedShaderKey;
	}

	public void setExpectedShaderKey(String expectedShaderKey) {
		this.expectedShaderKey = expectedShaderKey;
	}

	public boolean isExpectedFlipX() {
		return expectedFlipX;
	}

	public void setExpectedFlipX(boolean expectedFlipX) {
		this.expectedFlipX = expectedFlipX;
	}

	public boolean isExpectedFlipY() {
		return expectedFlipY;
	}

	public void setExpectedFlipY(boolean expectedFlipY) {
		this.expectedFlipY = expectedFlipY;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public void setAnchorX(float anchorX) {
		// Moves the rotation center, in local pixels, without repositioning the sprite, unlike
		// setAnchorPoint.
		this.setRotationCenterX(this.getWidth() * anchorX);
		this.anchorX = anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	public void setAnchorY(float anchorY) {
		// The value is stored as given, so here Y is measured from the top edge, not from the
		// bottom as in setAnchorPoint.
		this.setRotationCenterY(this.getHeight() * anchorY);
		this.anchorY = anchorY;
	}

	public boolean isTrimmed() {
		return isTrimmed;
	}

	public void setTrimmed(boolean isTrimmed) {
		this.isTrimmed = isTrimmed;
	}

	public float getTrimOffsetX() {
		// Scales the stored offset by the current X scale and flips its sign when mirrored: an
		// offset of 10 at scale 2 gives 20, or -20 when flipped horizontally.
		float offsetX = isFlippedHorizontal() ? -this.trimOffsetX * this.getScaleX() : this.trimOffsetX * this.getScaleX();
		return offsetX;
	}

	public void setTrimOffsetX(float trimOffsetX) {
		this.trimOffsetX = trimOffsetX;
	}

	public float getTrimOffsetY() {
		// Follows the same rule as the X offset, using the Y scale and the vertical flip.
		float offsetY = isFlippedVertical() ? -this.trimOffsetY * this.getScaleY() : this.trimOffsetY * this.getScaleY();
		return offsetY;
	}

	public void setTrimOffsetY(float trimOffsetY) {
		this.trimOffsetY = trimOffsetY;
	}

	public NZAnimationBean getAnimationBean() {
		return animationBean;
	}

	public void setAnimationBean(NZAnimationBean animationBean) {
		this.animationBean = animationBean;
	}

	public boolean isRunAnimation() {
		return runAnimation;
	}

	public void setRunAnimation(boolean runAnimation) {
		this.runAnimation = runAnimation;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int currentFrame) {
		this.currentFrame = currentFrame;
	}

	public float getTimeElapsedSinceLastFrame() {
		return timeElapsedSinceLastFrame;
	}

	public void setTimeElapsedSinceLastFrame(float timeElapsedSinceLastFrame) {
		this.timeElapsedSinceLastFrame = timeElapsedSinceLastFrame;
	}

	public int getRunCount() {
		return runCount;
	}

	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.expectedX = pX;
		this.expectedY = pY;
		// Callers pass the anchor point, and the base Sprite receives the top-left corner, found
		// by subtracting the anchor fraction of the size: anchor (0.5, 0.5), size 100x50 and (200,
		// 100) give (150, 75).
		super.setPosition(pX - anchorX * this.getWidth(), pY - anchorY * this.getHeight());
	}
	
	@Override
    public void setZIndex(final int pZIndex) {
		// Like the other overrides below, this records the value before delegating, so the
		// expected field tracks every call made through these setters.
		this.expectedZOrder = pZIndex;
		super.setZIndex(pZIndex);
	}
	
	@Override
    public void setColor(final Color pColor) {
		// Keeps a reference to the caller's Color object, not a copy.
		this.expectedColor = pColor;
		super.setColor(pColor);
	}
	
	@Override
    public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.expectedColor = new Color(pRed, pGreen, pBlue);
		super.setColor(pRed, pGreen, pBlue);
	}
	
	@Override
    public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		// Builds expectedColor from the RGB parts only; the alpha goes to expectedAlpha instead.
		this.expectedColor = new Color(pRed, pGreen, pBlue);
		this.expectedAlpha = pAlpha;
		super.setColor(pRed, pGreen, pBlue, pAlpha);
	}
	
	@Override
    public void setRotation(final float pRotation) {
		this.expectedRotation = pRotation;
		super.setRotation(pRotation);
	}
	
	@Override
    public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.expectedFlipX = pFlippedHorizontal;
		super.setFlippedHorizontal(pFlippedHorizontal);
	}
	
	@Override
    public void setFlippedVertical(final boolean pFlippedVertical) {
		this.expectedFlipY = pFlippedVertical;
		super.setFlippedVertical(pFlippedVertical);
	}
	
	@Override
    public void setAlpha(final float pAlpha) {
		this.expectedAlpha = pAlpha;
		super.setAlpha(pAlpha);
	}
	
	@Override
    public void setScale(final float pScale) {
		this.expectedScaleX = pScale;
		this.expectedScaleY = pScale;
		super.setScale(pScale);
    }

    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
    	this.expectedScaleX = pScaleX;
		this.expectedScaleY = pScaleY;
		super.setScale(pScaleX, pScaleY);
    }
    
    public void resetPosition() {
    	// Modifiers are cleared first so that a running move modifier cannot carry the sprite away
    	// again on the next update. setPosition then restores the original anchor position and
    	// refreshes expectedX and expectedY.
    	this.clearEntityModifiers();
    	setPosition(this.originalX, this.originalY);
    }
    
    public float getRealX() {
    	// Inverse of setPosition: adds the anchor fraction of the width back to the top-left X.
    	return this.getX() + anchorX * this.getWidth();
    }
    
    public float getRealY() {
    	return this.getY() + anchorY * this.getHeight();
    }
    
    public void setAnchorPoint(float pAnchorX, float pAnchorY) {
    	// Reads the current anchor location before the anchor changes, then places the new anchor
    	// point there, so the sprite shifts by (old minus new anchor) times its size. A 100x40
    	// sprite with top-left (0, 0) and a centered anchor has its anchor at (50, 20);
    	// setAnchorPoint(0, 0) stores anchor (0, 1) and moves the top-left to (50, -20).
    	float origX = this.getRealX();
    	float origY = this.getRealY();
    	this.anchorX = pAnchorX;
    	this.anchorY = 1f - pAnchorY; // the given Y anchor counts from the bottom edge

    	// Rotation then pivots around the new anchor, given in local pixels.
    	this.setRotationCenterX(this.getWidth() * anchorX);
		this.setRotationCenterY(this.getHeight() * anchorY);
		this.setPosition(origX, origY);
    }
    
    
    public void setAnchorPointX(float pAnchorX) {
    	// Passes 1 - anchorY to undo the inversion setAnchorPoint applies, so the Y anchor stays
    	// as it was.
    	this.setAnchorPoint(pAnchorX, 1f - this.anchorY);
    }
    
    public void setAnchorPointY(float pAnchorY) {
    	// anchorX is stored unconverted, so passing it back leaves X unchanged.
    	this.setAnchorPoint(this.anchorX, pAnchorY);
    }
    
    public ArrayList<NZActionSprite> getChildren() {
    	ArrayList<NZActionSprite> spriteArray = new ArrayList<NZActionSprite>();
    	for (int i = 0; i < this.getChildCount(); i++) {
        	// Each child must be an NZActionSprite; any other entity attached as a child makes
        	// this cast throw ClassCastException.
        	NZActionSprite sprite = (NZActionSprite) this.getChildByIndex(i);
        	spriteArray.add(sprite);
        }
    	return spriteArray;
    }
    
    /*
	 * ####################################
	 * #           runAnimation           #
	 * ####################################
	 */
    public void runAnimationWithAnimationBean(NZAnimationBean animationBean) {
    	// Shows frame 0 at once and leaves currentFrame pointing at frame 1 as the next to show.
    	// The bean's frame list must not be empty, or get(0) throws.
    	this.animationBean = animationBean;
    	this.runAnimation = true;
    	this.timeElapsedSinceLastFrame = 0;
    	setTextureRegion(animationBean.getFrames().get(0));
    	currentFrame = 1;
    	runCount = 1;
    }

    public void stopAnimation() {
    	// While running, this resets the counters and shows frame 0, the same as a natural end of
    	// the animation. When nothing runs, the call does nothing.
    	if (this.runAnimation) {
    		//フラグ設定
    		runCount = 1;
    		currentFrame = 1;
    		timeElapsedSinceLastFrame = 0;
    		setTextureRegion(animationBean.getFrames().get(0));
    		this.runAnimation = false;
    	}
    }
    
    @Override
    public void onManagedUpdate(final float pSecondsElapsed) {
    	// The base update runs first, so modifiers and children update before the frame is
    	// advanced.
    	super.onManagedUpdate(pSecondsElapsed);
    	if (this.runAnimation) {
    		timeElapsedSinceLastFrame += pSecondsElapsed;
    		// At most one frame advances per update. The timer resets to 0, so time beyond the
    		// delay is dropped rather than carried over.
    		if(timeElapsedSinceLastFrame >= animationBean.getDelay()) {
    			// Example with 3 frames, delay 0.1 and repeat 2: frame 0 at start, frame 1 at
    			// 0.1s, frame 2 at 0.2s, back to frame 0 with runCount 2 at 0.3s, then frames 1
    			// and 2, and at 0.6s the animation stops on frame 0.
    			if (currentFrame < animationBean.getFrameCount()) {
    				setTextureRegion(animationBean.getFrames().get(currentFrame));
    				currentFrame++;
    				timeElapsedSinceLastFrame = 0;
    			}else if(runCount < animationBean.getRepeat()){
    				runCount++;
    				setTextureRegion(animationBean.getFrames().get(0));
    				currentFrame = 1;
    				timeElapsedSinceLastFrame = 0;
    			}else {
    				//フラグ設定
    				runCount = 1;
    				// Ends on frame 0, not the last frame, and clears the flag so later updates
    				// skip this block.
    				currentFrame = 1;
    				timeElapsedSinceLastFrame = 0;
    				setTextureRegion(animationBean.getFrames().get(0));
    				this.runAnimation = false;
    			}
    		}
    		
    	}
    }
}
