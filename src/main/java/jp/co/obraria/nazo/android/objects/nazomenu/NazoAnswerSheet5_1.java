/*
 * Answer sheet for act 5's KONAZO1 puzzle: three tall cells side by side, which the player numbers
 * in touch order. responseToButtons raises touchIndex, numbers the touched cell and opens the
 * decide button after three. Deciding expects tags 2, 1, 3 from left to right and clears the cells
 * on a correct answer. The whole layout moves down by 42 for English or Spanish.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet5_1 extends NazoAnswerSheet {

	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	int touchIndex = 0;

	public NazoAnswerSheet5_1(float pX, float pY, NZMenuLayer parentLayer) {
		super(pX, pY, 5, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, parentLayer);
		initialize();
	}

	private void initialize() {
		// offset is 42 for English or Spanish and 0 otherwise.
		float offset = Utils.isLanguegeEnglish() || Utils.isLanguageEs() ? 42 : 0;
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			// With offset 42 the nazo, hint and item rows land at 364, 452 and 632; the else
			// branch adds 0, giving 352, 430 and 610.
			setNazoButtons(322.0F + offset);

			setHintButton(410.0F + offset);
			setHintItems(590.0F + offset);
		} else {
			setNazoButtons(352.0F + offset);

			setHintButton(430.0F + offset);
			setHintItems(610.0F + offset);
		}
		if (!isReleased()) {
			setCannotAnswerPopup(130.0F);
		}
		makeAnswerButtons(offset);
	}

	private void makeAnswerButtons(float offset) {
		// Cells start at y 30 + offset, which is 72 in English or Spanish, so they move with the
		// shifted rows.
		ScrollView.Point firstPoint = new ScrollView.Point(0.0F, 30.0F + offset);
		ScrollView.Point offsetPoint = new ScrollView.Point(162.0F, 100.0F);

		for (int i = 0; i < 3; i++) {
			// Cell i sits at x = 162i (0, 162, 324) and is 160 wide, leaving a 2-pixel gap between
			// cells.
			NazoAnswerSheet2_2.TouchableNumberRectangle b =
				new NazoAnswerSheet2_2.TouchableNumberRectangle(firstPoint.X + offsetPoint.X * i,
					firstPoint.Y, 160.0F, 180.0F);
			this.attachChild(b);
			answerButtons.add(b);
		}
	}

	@Override
	protected boolean determineTheAnswer() {
		// Correct only for tags 2, 1, 3: the middle cell touched first, the left cell second and
		// the right cell last.
		return answerButtons.get(0).getTag() == 2 && answerButtons.get(1).getTag() == 1
			&& answerButtons.get(2).getTag() == 3;
	}

	@Override
	protected void onDecideButtonClick() {
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			boolean isCorrect = determineTheAnswer();
			if (isCorrect) {
				responseToAnswer(true);
				// The reset runs only after a correct answer; a wrong answer keeps the numbers
				// visible until reset is pressed.
				onResetButtonClick();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean isAnswerReady() {
		if (touchIndex >= 3) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResetButtonClick() {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		touchIndex = 0;
		resetButtons();
	}

	private void resetButtons() {
		for (final NazoAnswerSheet2_2.TouchableNumberRectangle num : answerButtons) {
			num.removeItem();
		}
	}

	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
		float pTouchAreaLocalY) {
		boolean isTouchEnable =
			StatusManager.getInstance().getStoryManager().getAct(5)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSovable();
		boolean isSolved =
			StatusManager.getInstance().getStoryManager().getAct(5)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSolved();
		// Touches pass only while the puzzle is sovable, unsolved and has fewer than three
		// numbered cells, and only to a cell whose tag is still -1.
		if (isTouchEnable && touchIndex < 3 && !isSolved) {
			for (final NazoAnswerSheet2_2.TouchableNumberRectangle num : answerButtons) {
				if (num.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					if (num.getTag() == -1) {
						enableButton(resetButton, true);

						++touchIndex;
						num.setIndex(touchIndex);

						if (touchIndex >= 3) {
							enableButton(decideButton, true);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
		float pTouchAreaLocalY) {
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
