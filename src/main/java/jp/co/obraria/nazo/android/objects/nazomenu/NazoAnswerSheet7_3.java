/*
 * Builds the answer sheet for the third small puzzle of act 7: five tappable rectangles, each able
 * to show a check image, of which the player marks one. A tap goes from onAreaTouched through
 * responseToButtons to the rectangle's own touch handling, whose click listener numbers the
 * rectangle with touchIndex and enables the reset and decide buttons. Pressing decide judges the
 * mark, then either reports success and clears the sheet, or reports failure and leaves the mark
 * in place.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet7_3 extends NazoAnswerSheet {

	/**
	 * Rectangles in creation order, so index 0 is the top-left one that determineTheAnswer checks.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();

	/**
	 * Count of marks made since the last reset; after incrementing, it is the number given to the
	 * newly marked rectangle.
	 */
	int touchIndex = 0;

	public NazoAnswerSheet7_3(float pX, float pY, NZMenuLayer mMenuLayer) {
		super(pX, pY, 7, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, mMenuLayer);
		initialize();
	}

	private void initialize() {
		setNazoButtons(550f); // y+550
		setHintButton(639f); // y+639
		setHintItems(816f); // y+816

		if (!isReleased())
			setCannotAnswerPopup(310f);

		makeAnswerButtons();
	}

	private void makeAnswerButtons() {
		ScrollView.Point init = new ScrollView.Point(15, 65);
		ScrollView.Point space = new ScrollView.Point(170, 250);

		float img_width = 115f;
		float img_height = 210f;

		float width_align = 0f;

		// Two rows: i 0..2 sit at x 15, 185 and 355 on y 65; i 3 and 4 get an extra shift, giving
		// x 92 and 270 on y 315.
		for (int i = 0; i < 5; i++) {
			if (i == 3)
				width_align = 77f;
			else if (i > 3)
				width_align = 85f;
			else
				width_align = 0f;
			NazoAnswerSheet2_2.TouchableNumberRectangle rec = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					init.X + ((i % 3) * space.X) + width_align,
					init.Y + ((i / 3) * space.Y), img_width, img_height);

			rec.setItemReference("check.png");

			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {

				@Override
				public void onClick(ClickableRectangle pClickableRec, float mX, float mY) {
					enableButton(resetButton, true);
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(touchIndex);

					if (touchIndex >= 1)
						enableButton(decideButton, true);
				}
			});

			attachChild(rec);
			answerButtons.add(rec);
		}
	}

	// 問題ごとの答えを判定する
	@Override
	protected boolean determineTheAnswer() {
		boolean result = false;
		// The answer is accepted only when the first rectangle's tag is 1.
		if (answerButtons.get(0).getTag() == 1) {
			result = true;
		}
		return result;

	}

	@Override
	protected void onDecideButtonClick() {
		// Decide does nothing, not even the base handling, until one mark exists.
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			if (determineTheAnswer()) {
				responseToAnswer(true);
				// A correct answer clears the mark and disables both buttons again; a wrong one
				// keeps it until the player resets.
				onResetButtonClick();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean isAnswerReady() {
		return touchIndex >= 1;
	}

	@Override
	protected void onResetButtonClick() {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		touchIndex = 0;
		resetButtons();
	}

	private void resetButtons() {
		for (NazoAnswerSheet2_2.TouchableNumberRectangle btn : answerButtons) {
			btn.removeItem();
		}
	}

	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float mX, float mY) {
		boolean touched = false;
		// Marking is blocked when the puzzle cannot be solved yet or is already solved.
		boolean isAnswer = !StatusManager.getInstance().getStoryManager().getAct(7)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSovable()
				|| StatusManager.getInstance().getStoryManager().getAct(7)
						.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSolved();
		// touchIndex below 1 stops a second mark, and only a rectangle whose tag is -1 receives
		// the touch.
		if (!isAnswer && touchIndex < 1) {
			for (NazoAnswerSheet2_2.TouchableNumberRectangle btn : answerButtons) {
				if (btn.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					if (btn.getTag() == -1) {
						btn.onAreaTouched(pSceneTouchEvent, mX, mY);
						touched = true;
						break;
					}
				}
			}
		}
		return touched;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float mX, float mY) {
		responseToButtons(pSceneTouchEvent, mX, mY);
		return super.onAreaTouched(pSceneTouchEvent, mX, mY);
	}

}
