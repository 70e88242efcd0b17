/*
 * A rectangle that tracks touch state and reports clicks through its own listener interface.
 * onAreaTouched moves mState between NORMAL, PRESSED and DISABLED. It fires onClick only when a
 * release follows a press that was not cancelled, did not leave the bounds and was not dragged
 * more than 20 units. contains makes a hidden rectangle untouchable, and setText attaches an
 * optional centred label as a child.
 */
package jp.co.obraria.nazo.android.objects;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.primitive.vbo.IRectangleVertexBufferObject;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class ClickableRectangle extends Rectangle
{
	/**
	 * タッチの状態.
	 *
	 */
	public enum  State {
		NORMAL(0),
		PRESSED(1),
		DISABLED(2);

		private final int mTiledTextureRegionIndex;

		State(int pTiledTextureRegionIndex) {
			this.mTiledTextureRegionIndex = pTiledTextureRegionIndex;
		}

		public int getTiledTextureRegionIndex() {
			return this.mTiledTextureRegionIndex;
		}
	}

	protected OnClickListener mOnClickListener;
	private Text mText = null;

	public ClickableRectangle(float pX, float pY, float pWidth,
			float pHeight) {

		super(pX, pY, pWidth, pHeight, Utils.getBaseGameActivity().getVertexBufferObjectManager());
	}

	public ClickableRectangle(float pX, float pY, float pWidth, float pHeight,
			IRectangleVertexBufferObject pRectangleVertexBufferObject) {

		super(pX, pY, pWidth, pHeight, pRectangleVertexBufferObject);
	}

	public ClickableRectangle(float pX, float pY, float pWidth, float pHeight,
			VertexBufferObjectManager pVertexBufferObjectManager) {

		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}

	public ClickableRectangle(float pX, float pY, float pWidth, float pHeight,
			VertexBufferObjectManager pVertexBufferObjectManager,
			DrawType pDrawType) {

		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, pDrawType);
	}

	/**
	 * setText
	 *
	 * @param str as String
	 * @param touchX as float
	 * @param touchY as float
	 * @param font Font
	 */
	public void setText(String str, float touchX, float touchY, Font font)
	{
		// An empty string returns before the old label is detached, so the previous text stays in
		// place.
		if( str.length() == 0 )
			return;

		if (mText != null) {
			detachChild(mText);
		}

		// The y offset centres the label vertically: a height of 80 and a line height of 30 give
		// 80/2 - 30/2 = 25.
		mText = Utils.makeStandardText(str, 0, getHeight()/2.0f - (font.getLineHeight()/2.0f),
				getWidth(), getHeight(), font);
		mText.setHorizontalAlign(HorizontalAlign.CENTER);
		attachChild(mText);
	}

	public boolean isEnabled() {
		return this.mEnabled;
	}

	public Text getText() {
		return this.mText;
	}

	public void setEnabled(boolean pEnabled) {
		this.mEnabled = pEnabled;
		// Re-enabling changes only the DISABLED state; a PRESSED or NORMAL state is left as it is.
		if ((this.mEnabled) && (this.mState == State.DISABLED))
			changeState(State.NORMAL);
		else if (!(this.mEnabled))
			changeState(State.DISABLED);
	}

	public boolean isPressed() {
		return (this.mState == State.PRESSED);
	}

	/**
	 * Starts as null, so isPressed is false and getState returns null until the first state
	 * change.
	 */
	private State mState;

	public State getState() {
		return this.mState;
	}

	public void setOnClickListener(OnClickListener pOnClickListener) {
		this.mOnClickListener = pOnClickListener;
	}

	private boolean mEnabled = true;
	/**
	 * Scene position of the last down event. It is cleared when a drag ends the press.
	 */
	ScrollView.Point downP = null;

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Branch order matters here. A disabled rectangle only records DISABLED. The cancel and
		// out-of-bounds test runs before the up test, so a release outside the bounds resets the
		// state without a click.
		if (!(isEnabled())) {
			changeState(State.DISABLED);
		} else if (pSceneTouchEvent.isActionDown()) {
			changeState(State.PRESSED);
			downP = new ScrollView.Point(pSceneTouchEvent);
		} else if ((pSceneTouchEvent.isActionCancel()) || (!(contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())))) {
			changeState(State.NORMAL);
		} else if ((pSceneTouchEvent.isActionUp()) && (this.mState == State.PRESSED)) {
			changeState(State.NORMAL);
			if (this.mOnClickListener != null)
				this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
		} else if( (pSceneTouchEvent.isActionMove()) ){
			ScrollView.Point p = new ScrollView.Point(pSceneTouchEvent);
			// A move with no recorded down point, including any move after a drag has ended the
			// press, is not consumed.
			if( downP == null )return false;
			// Travel of more than 20 units from the down point counts as a drag. The state returns
			// to NORMAL, so the following up event fires no click.
			if( 20 < p.getDistance(downP) ){
				changeState(State.NORMAL);
				downP = null;
			}
		}

		// Every other case consumes the event, including touches on a disabled rectangle.
		return true;
	}

	@Override
	public boolean contains(float pX, float pY)
	{
		if( !isVisible() ){
			return false;
		}
		return super.contains(pX,	pY);
	}

	private void changeState(State pState) {
		if (pState != this.mState) {
			this.mState = pState;
		}
	}

	/**
	 * OnClickListener.
	 *
	 */
	public static abstract interface OnClickListener
	{
		public abstract void onClick(ClickableRectangle pRectangle,
				float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

}
