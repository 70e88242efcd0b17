/* Stand-in for AndEngine's ITouchArea (GLES2), written for this project; not the library's code. */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

/**
 * Something a {@link Scene} offers touches to.
 */
public interface ITouchArea {

	/** Whether the scene point lies on the area. */
	boolean contains(float pX, float pY);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	/** @return true if the touch was handled, which ends its dispatch. */
	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
