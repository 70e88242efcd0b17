/*
 * Runs a tap-to-place puzzle. The player taps inside an invisible touchable rectangle to drop a
 * check-mark sprite, and the decide button succeeds when the mark's centre lies inside a second
 * invisible strike rectangle. Each touch passes through setMark, which records the down point and
 * treats a release within 10 units of it as a tap. A tap creates or moves the single mark and
 * enables the decide and reset buttons. Reset detaches the mark on the engine's update thread. An
 * unreleased or solved sheet shrinks the touchable rectangle to zero width, so taps no longer land
 * in it.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NazoAnswerSheet2_1 extends NazoAnswerSheet {

	// the area the center of the mark must lie in to be correct
	Rectangle strikeArea = null;
	// the area where touches would be accepted actually
	Rectangle touchableArea = null;
	/**
	 * Null until the first accepted tap; determineTheAnswer treats null as a wrong answer.
	 */
	Sprite mark = null;
	/**
	 * Added to the tap's position relative to the touchable area to get the mark's position.
	 */
	ScrollView.Point markOffset = new ScrollView.Point(17, 50);
	/**
	 * Scene point of the latest ACTION_DOWN; it stays set between gestures.
	 */
	ScrollView.Point downP = null;

	public NazoAnswerSheet2_1(float pX, float pY, NZMenuLayer menuLayer) {
		super(pX, pY, 2, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1,
				menuLayer);

		setObjects();
	}

	private void setObjects() {
		// throw check items
		setStrikeArea();

		setNazoButtons(360);
		setHintButton(445);
		setHintItems(630);

		if (!isReleased()) {
			setCannotAnswerPopup(250);
		}
	}

	private void setStrikeArea() {
		// isRightAnswer reads this as x 320..365 and y 97..292; the transparent colour means it
		// only serves hit testing.
		this.strikeArea = new Rectangle(320, 97, 45, 195,
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.attachChild(this.strikeArea);
		this.strikeArea.setColor(Color.TRANSPARENT);

		this.touchableArea = new Rectangle(40, 50 + 40, 410, 200,
				Utils.getBaseGameActivity().getVertexBufferObjectManager());
		this.attachChild(this.touchableArea);
		this.touchableArea.setColor(Color.TRANSPARENT);

		this.initializeTouchArea();
	}

	private void initializeTouchArea() {
		// The empty branch leaves a playable sheet unchanged; zero width makes contains fail, so
		// setMark stops placing marks.
		if (isReleased() && !isSolved()) {
		} else {
			this.touchableArea.setWidth(0);
		}
	}

	@Override
	protected boolean determineTheAnswer() {
		if (this.mark == null)
			return false;

		return this.isRightAnswer();
	}

	private boolean isRightAnswer() {
		// Centre of the mark, e.g. a 40×40 mark at (300, 150) gives (320, 170), which passes
		// because the edge checks are strict and edges count as inside.
		ScrollView.Point markP = new ScrollView.Point(this.mark.getX() + (this.mark.getWidth() / 2),
				this.mark.getY() + (this.mark.getHeight() / 2));

		if (markP.X < this.strikeArea.getX())
			return false;
		if (markP.X > this.strikeArea.getX() + this.strikeArea.getWidth())
			return false;
		if (markP.Y < this.strikeArea.getY())
			return false;
		if (markP.Y > this.strikeArea.getY() + this.strikeArea.getHeight())
			return false;
		return true;
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// No readiness check here; with no mark, determineTheAnswer reports a wrong answer.
		if (determineTheAnswer()) {
			this.responseToAnswer(true);
			// Reset removes the mark, then initializeTouchArea collapses the touch area if the
			// sheet is now solved.
			this.onResetButtonClick();
			this.initializeTouchArea();
		} else {
			this.responseToAnswer(false);
		}
	}

	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		if (mark != null) {
			// The field is cleared at once so the next tap creates a new mark, while the detach
			// waits for runOnUpdateThread so the scene is only changed during the engine's update
			// pass.
			Sprite beDestroyed = mark;
			mark = null;
			Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					beDestroyed.detachSelf();
				}
			});
		}
	}

	private boolean setMark(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if (pSceneTouchEvent.isActionDown()) {
			this.downP = new ScrollView.Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		}

		ScrollView.Point currentP = new ScrollView.Point(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

		if (this.downP != null) {
			// Any event more than 10 units from the down point ends processing, so a drag never
			// places a mark.
			double dist = this.downP.getDistance(currentP);
			if (dist > 10) {
				return false;
			}
		}

		if (this.downP != null && pSceneTouchEvent.isActionUp()) {
			// A mark is placed only on a release inside touchableArea; diffP comes from the area's
			// screen position and the tap point, and markOffset is added to it.
			if (this.touchableArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				ScrollView.Point touchAreaPosition = Utils.getPositionRelatedToScreen(this.touchableArea);
				ScrollView.Point diffP = touchAreaPosition.getDifference(currentP);

				if (this.mark == null) {
					this.mark = Utils.makeSprite(this.markOffset.X + diffP.X, this.markOffset.Y + diffP.Y, "check.png");
					this.attachChild(this.mark);
				}
				else {
					this.mark.setPosition(this.markOffset.X + diffP.X, this.markOffset.Y + diffP.Y);
				}

				enableButton(this.decideButton, true);
				enableButton(this.resetButton, true);
			}
		}

		// Always false; onAreaTouched ignores the result and passes the event to the base.
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		this.setMark(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
