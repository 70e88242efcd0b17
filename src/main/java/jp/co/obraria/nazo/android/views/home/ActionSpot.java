/*
 * Home map marker for one act. It is a fully transparent clickable rectangle holding a head sprite
 * that bobs up and down and a shadow sprite that pulses in scale beneath it, with images chosen by
 * PointType. A map pin is added when the act's middle puzzle is solved. setPointType rebuilds both
 * sprites and their animations, so the marker can change state in place, and clicks reach an
 * ActionSpot-typed listener.
 */
package jp.co.obraria.nazo.android.views.home;

import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class ActionSpot extends ClickableRectangle {
	Sprite head = null;
	Sprite light = null;
	Sprite shadow = null;
	Sprite check = null;
	Sprite pin = null;

	int actionNumber = 0;

	PointType headType = PointType.NOT_YET;

	public ActionSpot(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager, int chapter) {

		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		// The chapter argument is stored as the act number, which is used for the story lookup and
		// by getActNumber.
		actionNumber = chapter;
		// The pin must exist before setMiddleNazoAnsweredMark attaches it.
		setPin();
		if (StatusManager.getInstance().getStoryManager().getAct(actionNumber).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSolved()) {
			setMiddleNazoAnsweredMark();
		}
	}

	public static ActionSpot getInstance(float pX, float pY, PointType headtype, int chapter) {
		// Size is fixed at 50 by 100. The point type is applied after construction, and that step
		// creates the head and shadow.
		ActionSpot actionSpot =
		new ActionSpot(pX, pY, 50, 100, Utils.getBaseGameActivity().getVertexBufferObjectManager(), chapter);
		actionSpot.setPointType(headtype);

		return actionSpot;
	}

	public PointType getPointType(){
		return headType;
	}

	public void setMiddleNazoAnsweredMark() {
		if(check == null) {
			attachChild(pin);
		}
	}

	public int getActNumber() {
		return actionNumber;
	}

	public void setPointType(PointType headtype) {
		headType = headtype;
		init();
	}

	/**
	 *  現在の状態に合わせて表示とアニメーションを設定し直します。
	 */
	private void init() {
		// Alpha 0 hides the rectangle itself, so only its child sprites show.
		setColor(0, 0, 0, 0);
		setHead(headType);
		setAnimation();
	}

	private void setPin() {
		pin = Utils.makeSprite(45, 40, "map_pin.png");
	}

	private void setAnimation() {
		// Each leg takes 0.8 s, so the head sinks 15 px and returns in 1.6 s per loop. In the same
		// rhythm, the shadow grows from 1 to 1.5 times its size and back.
		float duration = 0.8f;
		head.registerEntityModifier(
			new LoopEntityModifier(
				new SequenceEntityModifier(
						new MoveModifier(
								duration,//duration
								head.getX(), //fromX
								head.getX(), //toX
								head.getY(), //fromY
								head.getY() + 15, //toY
								 EaseSineInOut.getInstance()),
						new MoveModifier(
								duration,//duration
								head.getX(), //fromX
								head.getX(), //toX
								head.getY() + 15, //fromY
								head.getY(), //toY
								EaseSineInOut.getInstance())
				)
			)
		);

		shadow.registerEntityModifier(
			new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(duration, 1, 1.5f),
						new ScaleModifier(duration, 1.5f, 1)
				)
			)
		);
	}

	/**
	 * Detaching the old sprites also drops their looping modifiers, so repeated setPointType calls
	 * do not stack animations.
	 */
	private void detachChilds() {
		if (head != null) {
			detachChild(head);
			head = null;
		}
		if (shadow != null) {
			detachChild(shadow);
			shadow = null;
		}
	}

	private void setHead(PointType headtype) {
		detachChilds();
		//ポイント
		head = Utils.makeSprite(0, 0, "home_point" + headtype.getPointRefernceIndex() + ".png");
		attachChild(head);
		//シャドウ
		shadow = Utils.makeSprite(0, 70, "home_point" + headtype.getShadowReferenceIndex() + "_shadow.png");
		attachChild(shadow);
		// Centres the shadow under the head. For example, a 50 px head and a 30 px shadow give x =
		// 25 - 15 = 10.
		shadow.setPosition(head.getWidth()/2 - shadow.getWidth()/2, shadow.getY());
	}

	public void setOnClickListener(OnClickListener pOnClickListener) {
		mOnClickListener = pOnClickListener;
	}

	public static abstract class OnClickListener implements ClickableRectangle.OnClickListener {
		@Override
		public void onClick(ClickableRectangle pClickableRec,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// Narrows the clicked rectangle to ActionSpot, so handlers receive the spot directly.
			onClick((ActionSpot)pClickableRec, pTouchAreaLocalX, pTouchAreaLocalY);
		}

		/**
		 * スポットがタッチされた際の処理.
		 * @param selectedSpot　選択されたACT
		 * @param pTouchAreaLocalX タッチした x座標
		 * @param pTouchAreaLocalY タッチした y座標
		 */
		public abstract void onClick(ActionSpot selectedSpot, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	/**
	 * 状態のenum
	 */
	public enum PointType {
		NOT_YET (1), //未達成
		DONE(2), //達成済み
		CURRENT(3);  //現在章.

		int index = 0;

		private PointType (int referenceIndex){
			this.index = referenceIndex;
		}

		public int getPointRefernceIndex() {
			return index;
		}

		public int getShadowReferenceIndex() {
			// NOT_YET uses shadow 1, while DONE and CURRENT both use shadow 2. For example,
			// CURRENT gives home_point3.png with home_point2_shadow.png.
			return index < 2 ? 1 : 2;
		}
	}
}
