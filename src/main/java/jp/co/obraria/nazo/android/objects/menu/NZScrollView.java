/*
 * Scrolls a set of child views by dragging a transparent content rectangle that they are all
 * attached to. onAreaTouched first passes each touch to every inner view under the finger. It then
 * turns down, move and up events into position changes of that rectangle, and on release starts a
 * short vertical inertia glide. Each step is checked against scrollViewOringin and
 * scrollViewFinalPoint and is dropped if it would cross them. setScrollType must be set before
 * addInnerView, which stacks views along the current axis.
 */
package jp.co.obraria.nazo.android.objects.menu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollEnable;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.objects.NZTouchEvent;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCircularOut;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class NZScrollView extends RectangularShape implements ITouchArea,TouchEnable,ScrollEnable {

	private static final float SCROLLWIDTH = 640f;
	Sprite frontFrame = null;// z-index 10
	/**
	 * Views added through addInnerView; used for hit testing, touch forwarding, alpha and edge
	 * lookup.
	 */
	protected ArrayList<RectangularShape> innerViews = new ArrayList<RectangularShape>();//ScrollViewに加えたViewの集まり
	/**
	 * Transparent content rectangle holding every inner view; scrolling moves only this rectangle,
	 * and its width or height is the extent that movable checks.
	 */
	protected Rectangle scrollView = null;// z-index 9
	ScrollView.Point downPoint = null;
	ScrollType scrollType = ScrollType.HORIZONTAL; // default
	
	ScrollView.IntertiaController intertialController = new ScrollView.IntertiaController();
	boolean intertialFlag = true;
	/** The inertia move still running from the last lift, if any. */
	private IEntityModifier intertiaModifier = null;

	/**
	 * Scroll bounds: the content's x and y must stay less than this origin, and its right and
	 * bottom edges must stay greater than scrollViewFinalPoint.
	 */
	ScrollView.Point scrollViewOringin = new ScrollView.Point(0,0);
	ScrollView.Point scrollViewFinalPoint = new ScrollView.Point(0,0);
	
	//クリック、スクロールの有効判定
	boolean enable = true;
	boolean scrollEnable = true;
	
	//縦スクロール領域を広げた分の高さを累積して保持する
	protected float originalHeight = 0;
	
	/**
	 * Value of scrollEnable at the previous event; when it changes, the next event is handled as a
	 * fresh ACTION_DOWN so the drag restarts at the current finger position.
	 */
	boolean scrollEnablePre = true;

	public NZScrollView(float pX, float pY, float width, float height) {
		super(pX, pY, width, height, PositionColorTextureCoordinatesShaderProgram.getInstance() );
		setObjects();
	}

	public NZScrollView(float width, float height) {
		this(0, 0, width, height);
	}

	@Override
	public void setAlpha(float pAlpha) {
		// Only inner views take the alpha; this view, its background and any frame keep theirs,
		// since super is not called.
		for( IEntity e : innerViews ) {
			e.setAlpha(pAlpha);
		}
	}
	
	/**
	 * Resizes the whole view to the image and puts it behind everything at z -1; sortChildren
	 * makes that order take effect.
	 */
	protected void setBackground(float x, float y, String filename) {
		Sprite back = Utils.makeSprite(x, y, filename);
		attachChild(back);
		setWidth(back.getWidth());
		setHeight(back.getHeight());
		back.setZIndex(-1);
		sortChildren();
	}

	/*****
	 * スクロールタイプの変更
	 * 
	 * @param scrollType
	 *            スクロールタイプ
	 */
	public void setScrollType(ScrollType scrollType) {
		this.scrollType = scrollType;
	}
	public ScrollType getScrollType(){
		return scrollType;
	}

	/***************
	 * scrollViewが移動できる範囲の開始点と終末 点を決める
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void setScrollArea(float x1, float y1, float x2, float y2) {
		scrollViewOringin.setPoint(x1, y1);
		scrollView.setPosition(x1, y1);
		scrollViewFinalPoint.setPoint(x2, y2);

	}

	public void setScrollArea(float x2, float y2) {
		scrollViewFinalPoint.setPoint(x2, y2);
	}

	public void setScrollArea(float y2) {
		scrollViewFinalPoint.setPoint(scrollViewFinalPoint.X, y2);
	}
	/*****************
	 * ScrollViewの準備
	 */
	private void setObjects() {
		setScrollView();
	}

	protected void setScrollView() {
		scrollView = new Rectangle(0f, 0f, getWidth(), getHeight(), Utils
				.getBaseGameActivity().getVertexBufferObjectManager());
		scrollView.setZIndex(9);
		scrollView.setColor(Color.TRANSPARENT);
		attachChild(scrollView);
	}

	public void moveInnerViewToSpoint(ScrollView.Point p) {
		final float duration = 0.2f;
		// Clearing first stops any running inertia or earlier move, so two MoveModifiers don't
		// fight over the position.
		scrollView.clearEntityModifiers();
		scrollView.registerEntityModifier(new MoveModifier(duration, scrollView
				.getX(), p.X, scrollView.getY(), p.Y, EaseSineInOut.getInstance()));
	}
	
	public void moveInnerViewToSpoint(ScrollView.Point p,final Runnable afterMoved) {
		final float ratio = 0.003f;
		final ScrollView.Point currentPoint = new ScrollView.Point(scrollView
				.getX(), scrollView.getY());
		// Duration grows with distance, e.g. a 500-unit move takes 0.003 × 500 = 1.5 seconds.
		final double duration =ratio * p.getDistance(currentPoint);// 1000.0の距離を3秒で移動
		scrollView.clearEntityModifiers();
		scrollView.registerEntityModifier(new MoveModifier((float)duration, scrollView
				.getX(), p.X, scrollView.getY(), p.Y,new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						if( afterMoved != null )
							afterMoved.run();
					}
				}, EaseSineInOut.getInstance()));
	}

	public boolean isEnable() {
		return enable;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	@Override
	public boolean getEnable() {
		return enable;
	}
	
	@Override
    public IVertexBufferObject getVertexBufferObject() {
		return null;
	}

	@Override
    protected void onUpdateVertices() {
		
	}

	@Override
    protected void draw(GLState pGLState, Camera pCamera) {
		super.draw(pGLState, pCamera);
	}

	public void addRecFrame(Color c, float pX, float pY, float width, float height) {
		Rectangle rec = new Rectangle(pX, pY, width, height, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		rec.setColor(c);
		rec.setZIndex(10);
		attachChild(rec);
		sortChildren();
	}
	/*****************
	 * もっとも前面に表示されるフレームを設定する。
	 * 
	 * @param filename
	 */
	public void setFrontFrame(float pX, float pY, String filename) {
		frontFrame = Utils.makeSprite(pX, pY, filename);
		frontFrame.setZIndex(10);
		setWidth(frontFrame.getWidth());
		setHeight(frontFrame.getHeight());
		// The frame's bottom-right corner becomes the scroll limit, so content cannot scroll its
		// right or bottom edge inside the frame's far edge.
		scrollViewFinalPoint.X = frontFrame.getX() + frontFrame.getWidth();
		scrollViewFinalPoint.Y = frontFrame.getY() + frontFrame.getHeight();		
		attachChild(frontFrame);
	}

	/****************************
	 * このScrollViewに"View"を加える
	 * 
	 * @param view
	 *            加えたいView。スクロール方向の末尾に配置される
	 */
	public void addInnerView(RectangularShape view) {
		innerViews.add(view);
		view.setZIndex(9);
		// Views are stacked along the axis: with content width 0, a view at x 10 and width 200
		// stays at 10 and the content becomes 210 wide, while the next such view moves to 220.
		// NONE and BOTH take neither branch, so the view keeps its position and the content size
		// is unchanged.
		if( scrollType == ScrollType.HORIZONTAL ) {
			view.setPosition(view.getX() + scrollView.getWidth(), view.getY());
			scrollView.setWidth(view.getX() + view.getWidth());
		} else if(scrollType == ScrollType.VERTICAL ) {// TODO X軸の調整がされない
			view.setPosition(view.getX(), view.getY() + scrollView.getHeight());
			scrollView.setHeight(view.getY() + view.getHeight() );
		}
		scrollView.attachChild(view);
	}
	
	/**
	 * Adds room along the scroll axis only; vertical growth is also added to originalHeight.
	 */
	protected void extendScrollSize(float size) {
		if(scrollType == ScrollType.HORIZONTAL){	
			scrollView.setWidth(scrollView.getWidth() + size );
		}else if(scrollType == ScrollType.VERTICAL){
			scrollView.setHeight(scrollView.getHeight() + size );
			originalHeight += size;
		}
	}
	
	public void setScrollViewHeight( float height) {
		scrollView.setHeight(height);
	}	
	
	public void modifyScrollViewHeight( float diff) {
		// Grows the content height by diff plus a fixed 150 units.
		scrollView.setHeight(scrollView.getHeight() + diff + 150);
	}
	
	protected float getInnerViewVertex(DIRECTION d) {
		// Returns the outermost edge of the inner views in content coordinates. RIGHT and DOWN
		// start from 0, so the result is never negative; LEFT and UP start from Float.MAX_VALUE,
		// which is returned as is when there are no views.
		float value = 0;
		if (d == DIRECTION.LEFT || d == DIRECTION.UP) {
			value = Float.MAX_VALUE;
		}
		for (RectangularShape r : innerViews) {
			if (d == DIRECTION.RIGHT) {// 右端を探す
				if (value < r.getX() + r.getWidth()) {
					value = r.getX() + r.getWidth();
				}
			} else if (d == DIRECTION.DOWN) {// 下端を探す
				if (value < r.getY() + r.getHeight()) {
					value = r.getY() + r.getHeight();
				}
			} else if (d == DIRECTION.UP) {// 上端を探す
				if (value > r.getY()) {
					value = r.getY();
				}
			} else if (d == DIRECTION.LEFT) {// 左端を探す
				if (value > r.getX()) {
					value = r.getX();
				}
			}
		}
		return value;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// Only points over an inner view count, so empty space, the background or a frame give
		// false.
		for( RectangularShape rs : innerViews ) {
			if( rs.contains(pX, pY) ) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean insideRectangle(float pX, float pY) {
		return super.contains(pX, pY);
	}
	
	@Override
	public boolean isScrollEnable() {
		return scrollEnable;
	}

	@Override
	public void setScrollEnable(boolean scrollEnable) {
		this.scrollEnable = scrollEnable;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The inertia controller sees every event, even while scrolling is disabled.
		intertialController.updateStatus(pSceneTouchEvent);

		// Each inner view under the point gets the event in its local coordinates, in list order,
		// with return values ignored; scrolling still follows.
		for( RectangularShape rs : innerViews ) {
			if( rs.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) ) {
				if( enable ) {
					final float[] local = rs.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
					rs.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
				}
			}
		}

		if (scrollEnable) {
			// Scrolling was just switched on mid-gesture, so the event is rewritten as ACTION_DOWN
			// to reset downPoint instead of jumping by the distance moved meanwhile.
			if( scrollEnablePre != scrollEnable ) {
				NZTouchEvent event = new NZTouchEvent(pSceneTouchEvent.getX(), pSceneTouchEvent.getY(), TouchEvent.ACTION_DOWN, pSceneTouchEvent.getPointerID(), pSceneTouchEvent.getMotionEvent());
				scrollView(event, pTouchAreaLocalX, pTouchAreaLocalY);
			} else {
				scrollView(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		
		// Inertia starts on release only while scrolling is enabled and intertialFlag is set.
		if (scrollEnable && pSceneTouchEvent.isActionUp()) {
			intertialMoving();
		}

		
		if( scrollEnablePre != scrollEnable ) {
			scrollEnablePre = scrollEnable;
		}
		return true;
	}

	private boolean scrollView(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			Utils.debugLog("originalHeight ScrollView Down " + pTouchAreaLocalX + "," + pTouchAreaLocalY );
			// A new touch stops a running inertia glide so the content halts under the finger.
			if (intertiaModifier != null) scrollView.unregisterEntityModifier(intertiaModifier);
			downPoint = new ScrollView.Point(pTouchAreaLocalX, pTouchAreaLocalY);
		} else if (pSceneTouchEvent.isActionCancel()) {
			Utils.debugLog("originalHeight ScrollView Cancel "+ pTouchAreaLocalX + "," + pTouchAreaLocalY );
			downPoint = null;
		} else if (pSceneTouchEvent.isActionOutside()) {
			Utils.debugLog("originalHeight ScrollView Outside "+ pTouchAreaLocalX + "," + pTouchAreaLocalY );
			downPoint = null;
		} else if (pSceneTouchEvent.isActionUp()) {
			Utils.debugLog("originalHeight ScrollView Up "+ pTouchAreaLocalX + "," + pTouchAreaLocalY );
			downPoint = null;
		} else if (pSceneTouchEvent.isActionMove()) {
			ScrollView.Point toPoint = new ScrollView.Point(pTouchAreaLocalX, pTouchAreaLocalY);
			// A move with no recorded down starts the drag at this point.
			if( downPoint == null ) {
				downPoint = new ScrollView.Point(pTouchAreaLocalX, pTouchAreaLocalY);
			}
			final ScrollView.Point diff = toPoint.getDifference(downPoint);
			Utils.debugLog("downP : " + downPoint + "  toPoint : " + toPoint + "  diff : " + diff);
			moveInnerView(diff);
			// Moving downPoint forward makes each move apply only the change since the last event.
			downPoint = toPoint;
		}
		return true;
	}

	public void setIntertialEnable(boolean sw)	{
		this.intertialFlag = sw;
	}
	private void intertialMoving() {
		// Only vertical inertia is used: Y is zeroed unless the type includes VERTICAL, and the
		// target keeps the current X. Near an edge, modifyDiff drops the whole step, so there is
		// no glide; otherwise the content eases over 0.3 seconds.
		final ScrollView.Point intertia = intertialController.getCompensation();
		if( intertialFlag ) {
			final ScrollView.Point intertia1 = new ScrollView.Point(-intertia.X, -intertia.Y);
			if (!scrollType.Contains(ScrollType.VERTICAL)) {
				intertia1.Y = 0;
			}
			final ScrollView.Point intertia2 = modifyDiff(intertia1);
			final ScrollView.Point finalPoint = new ScrollView.Point(scrollView.getX(), scrollView.getY() - intertia2.Y);
			intertiaModifier = new MoveModifier(0.3f,scrollView.getX(), finalPoint.X, scrollView.getY(), finalPoint.Y,EaseCircularOut.getInstance());
			scrollView.registerEntityModifier(intertiaModifier);
		}
	}
	private void moveInnerView(ScrollView.Point diff) {
		// Axes outside the scroll type are zeroed in the passed point itself, so the caller's diff
		// object is changed.
		if (!scrollType.Contains(ScrollType.HORIZONTAL)) {
			diff.X = 0;
		}
		if (!scrollType.Contains(ScrollType.VERTICAL)) {
			diff.Y = 0;
		}
		final ScrollView.Point point = modifyDiff(diff);
		scrollView.setPosition(scrollView.getX() - point.X, scrollView.getY() - point.Y );
	}

	
	private ScrollView.Point modifyDiff(ScrollView.Point diff) {
		// Each axis is checked on its own, and a step that would cross a bound is set to 0 rather
		// than clamped. The same object is changed and returned.
		if ( diff.X > 0 ) {
			if (!movable(DIRECTION.LEFT, diff)) {
				diff.X = 0;
			}
		}
		if (diff.X < 0) {
			if (!movable(DIRECTION.RIGHT, diff)) {
				diff.X = 0;
			}
		}
		if ( diff.Y > 0 ) {
			if (!movable(DIRECTION.UP, diff)) {
				diff.Y = 0;
			}
		}
		if (diff.Y < 0) {
			if (!movable(DIRECTION.DOWN, diff)) {
				diff.Y = 0;
			}
		}
		return diff;
	}

	private boolean movable(DIRECTION d, ScrollView.Point diff) {
		boolean ret = true;
		if (d == DIRECTION.LEFT) {// 左方向への移動が可能かテスト
			// Example with final X 640 and content at x 0, width 700: a step of 50 leaves the
			// right edge at 650 > 640 and is allowed, while a step of 70 gives 630 and is refused.
			if (!(scrollView.getX() + scrollView.getWidth() - diff.X > scrollViewFinalPoint.X)) {
				ret = false;
			}
		} else if (d == DIRECTION.UP) {
			if (!(scrollView.getY() + scrollView.getHeight() - diff.Y > scrollViewFinalPoint.Y)) {
				ret = false;
			}
		} else if (d == DIRECTION.RIGHT) {
			if (!(scrollView.getX() - diff.X < scrollViewOringin.X )) {
				ret = false;
			}
		} else {
			if (!(scrollView.getY() - diff.Y < scrollViewOringin.Y)) {
				ret = false;
			}
		}
		return ret;
	}
	
	protected enum DIRECTION {
		UP, RIGHT, DOWN, LEFT
	}
	
	public enum ScrollType {
		/**
		 * Bit flags: BOTH is 3, which is HORIZONTAL 1 | VERTICAL 2, so BOTH.Contains(VERTICAL) is
		 * 3 & 2 = 2, true; NONE contains nothing.
		 */
		NONE(0), HORIZONTAL(1), VERTICAL(2), BOTH( 3 );
		int index;
		ScrollType( int value ) {
			this.index = value;
		}
		public int getindex() {
			return index;
		}
		public boolean Contains( ScrollType t) {
			return (index & t.getindex()) != 0;
		}
	}
}
