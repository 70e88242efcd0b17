/*
 * Builds the answer sheet for the second small puzzle of act 8: a three by three grid of tappable
 * cells, each able to show a check image, of which the player marks one. Taps go from
 * onAreaTouched through responseToButtons to the first cell under the finger whose tag is -1,
 * whose listener numbers it and enables reset and decide. Decide judges the mark, reporting
 * success and clearing the grid, or reporting failure and keeping the mark.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet8_2 extends NazoAnswerSheet {

	/**
	 * Cells in row-major order, so index 0 is the top-left cell.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();

	/**
	 * Marks made since the last reset; a value of 1 ends marking.
	 */
	int touchIndex = 0;

	public NazoAnswerSheet8_2(float pX, float pY, NZMenuLayer mMenuLayer) {
		super(pX, pY, 8, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, mMenuLayer);
		initialize();
	}

	private void initialize() {
		// In English or Spanish sp is 35 and the base offsets are 35 smaller, so the buttons end
		// at y 572, 665 and 840 in every language; only the grid moves down by sp.
		float sp = (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) ? 35f : 0f;

		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			setNazoButtons(537f + sp); // y+537
			setHintButton(630f + sp); // y+630
			setHintItems(805f + sp); // y+805
		} else {
			setNazoButtons(572f + sp); // y+572
			setHintButton(665f + sp); // y+665
			setHintItems(840f + sp); // y+840
		}

		if (!isReleased())
			setCannotAnswerPopup(280f);

		makeAnswerButtons(sp);
	}

	private void makeAnswerButtons(float yAlign) {
		// Cells are 115 by 120 on a 150 by 161 pitch: cell i sits in column i % 3 and row i / 3,
		// so cell 4 lands at x 180, y 231 plus yAlign.
		ScrollView.Point init = new ScrollView.Point(30, 70 + yAlign);
		ScrollView.Point space = new ScrollView.Point(150, 161);

		float img_width = 115f;
		float img_height = 120f;

		for (int i = 0; i < 9; i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle rec = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					init.X + ((i % 3) * space.X),
					init.Y + ((i / 3) * space.Y), img_width, img_height);

			rec.setItemReference("check.png");
			attachChild(rec);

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

			answerButtons.add(rec);
		}
	}

	// 問題ごとの答えを判定する
	@Override
	protected boolean determineTheAnswer() {
		boolean result = false;
		// The answer is accepted only when the top-left cell's tag is 1.
		if (answerButtons.get(0).getTag() == 1) {
			result = true;
		}
		return result;

	}

	@Override
	protected void onDecideButtonClick() {
		// Decide is ignored, including the base handling, until a cell is marked.
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			if (determineTheAnswer()) {
				responseToAnswer(true);
				// A correct answer clears the mark and disables both buttons; a wrong one leaves
				// it for the player to reset.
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
		boolean isAnswer = !StatusManager.getInstance().getStoryManager().getAct(8)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSovable()
				|| StatusManager.getInstance().getStoryManager().getAct(8)
						.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSolved();
		// touchIndex below 1 limits the grid to one mark until reset, and the loop stops at the
		// first matching cell.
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
