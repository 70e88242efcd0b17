/* Stand-in for AndEngine's SurfaceGestureDetectorAdapter (GLES2), written for this project; not the library's code. */
package org.andengine.input.touch.detector;

import android.content.Context;

/**
 * A {@link SurfaceGestureDetector} whose callbacks do nothing; subclasses override the ones they
 * need.
 */
public class SurfaceGestureDetectorAdapter extends SurfaceGestureDetector {

	public SurfaceGestureDetectorAdapter(final Context pContext) {
		super(pContext);
	}

	@Override
	protected boolean onSingleTap() {
		return false;
	}

	@Override
	protected boolean onDoubleTap() {
		return false;
	}

	@Override
	protected boolean onSwipeUp() {
		return false;
	}

	@Override
	protected boolean onSwipeDown() {
		return false;
	}

	@Override
	protected boolean onSwipeLeft() {
		return false;
	}

	@Override
	protected boolean onSwipeRight() {
		return false;
	}
}
