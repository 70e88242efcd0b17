/* Stand-in for AndEngine's SurfaceGestureDetector (GLES2), written for this project; not the library's code. */
package org.andengine.input.touch.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

/**
 * Feeds the touches' motion events to an Android {@link GestureDetector} (made on the calling
 * thread, which needs a Looper) and reports single taps, double taps and swipes. A fling of at
 * least 120 px is a swipe: sideways if it is faster sideways than up or down.
 */
public abstract class SurfaceGestureDetector extends BaseDetector {

	private static final float SWIPE_MIN_DISTANCE = 120;

	private final GestureDetector mGestureDetector;

	public SurfaceGestureDetector(final Context pContext) {
		this.mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent pMotionEvent) {
				return SurfaceGestureDetector.this.onSingleTap();
			}

			@Override
			public boolean onDoubleTap(final MotionEvent pMotionEvent) {
				return SurfaceGestureDetector.this.onDoubleTap();
			}

			@Override
			public boolean onFling(final MotionEvent pMotionEventStart, final MotionEvent pMotionEventEnd,
					final float pVelocityX, final float pVelocityY) {
				if (pMotionEventStart == null || pMotionEventEnd == null) {
					return false;
				}
				final float distanceX = pMotionEventEnd.getX() - pMotionEventStart.getX();
				final float distanceY = pMotionEventEnd.getY() - pMotionEventStart.getY();
				if (Math.abs(pVelocityX) > Math.abs(pVelocityY)) {
					if (distanceX >= SWIPE_MIN_DISTANCE) {
						return SurfaceGestureDetector.this.onSwipeRight();
					} else if (distanceX <= -SWIPE_MIN_DISTANCE) {
						return SurfaceGestureDetector.this.onSwipeLeft();
					}
				} else {
					if (distanceY >= SWIPE_MIN_DISTANCE) {
						return SurfaceGestureDetector.this.onSwipeDown();
					} else if (distanceY <= -SWIPE_MIN_DISTANCE) {
						return SurfaceGestureDetector.this.onSwipeUp();
					}
				}
				return false;
			}
		});
	}

	protected abstract boolean onSingleTap();

	protected abstract boolean onDoubleTap();

	protected abstract boolean onSwipeUp();

	protected abstract boolean onSwipeDown();

	protected abstract boolean onSwipeLeft();

	protected abstract boolean onSwipeRight();

	@Override
	boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		return motionEvent != null && this.mGestureDetector.onTouchEvent(motionEvent);
	}
}
