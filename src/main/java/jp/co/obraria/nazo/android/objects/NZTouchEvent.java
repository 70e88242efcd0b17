/*
 * A TouchEvent built directly from given coordinates, action, pointer ID and MotionEvent by
 * writing the inherited fields after the no-argument super constructor.
 */
package jp.co.obraria.nazo.android.objects;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class NZTouchEvent extends TouchEvent {

	public NZTouchEvent(float pX, float pY, int pAction, int pPointerID, MotionEvent pMotionEvent) {
		super();
		this.mX = pX;
		this.mY = pY;
		this.mAction = pAction;
		this.mPointerID = pPointerID;
		this.mMotionEvent = pMotionEvent;
	}
}
