/*
 * Lets the player number two cells of a 4x4 grid in the order they touch them, for act 4's KONAZO3
 * puzzle. A touch reaches a cell through onAreaTouched and responseToButtons. The cell's click
 * listener raises touchIndex and gives the cell that number, and after two numbered cells the
 * decide button opens. Deciding compares the cells' tags with one expected order, and a correct
 * answer clears the grid again.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet4_3 extends NazoAnswerSheet {

	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	/**
	 * Count of cells numbered since the last reset, which is also the number handed to the most
	 * recent cell.
	 */
	int touchIndex = 0;

	public NazoAnswerSheet4_3(final float pX, final float pY, NZMenuLayer parentLayer) {
		super(pX, pY, 4, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, parentLayer);
		initialize();
	}

	private void initialize() {
		setNazoButtons(582.0F);
		setHintButton(672.0F);
		setHintItems(870.0F);
		if (!isReleased()) {
			setCannotAnswerPopup(280.0F);
		}
		makeAnswerButtons();
	}

	private void makeAnswerButtons() {
		ScrollView.Point firstPoint = new ScrollView.Point(50.0F, 100.0F);
		// spacing between neighbouring buttons in the 4x4 grid
		ScrollView.Point offsetPoint = new ScrollView.Point(99.0F, 100.0F);

		// Cell i goes to column i % 4 and row i / 4, so i = 6 lands at (50 + 198, 100 + 100) =
		// (248, 200).
		for (int i = 0; i < 16; i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle b =
				new NazoAnswerSheet2_2.TouchableNumberRectangle(firstPoint.X + offsetPoint.X * (i % 4),
					firstPoint.Y + offsetPoint.Y * (i / 4), 90.0F,
					85.0F);
			this.attachChild(b);
			answerButtons.add(b);
			b.setOnClickListener(new ClickableRectangle.OnClickListener() {

				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
					enableButton(resetButton, true);

					// Incrementing before setIndex gives the first cell 1 and the second cell 2.
					++touchIndex;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(touchIndex);

					if (touchIndex >= 2) {
						enableButton(decideButton, true);
					}
				}
			});
		}
	}

	@Override
	protected boolean determineTheAnswer() {
		// Expects cell 1 (top row, second column) to carry tag 2 and cell 2 (top row, third
		// column) to carry tag 1.
		return answerButtons.get(1).getTag() == 2 && answerButtons.get(2).getTag() == 1;
	}

	@Override
	protected void onDecideButtonClick() {
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			boolean isCorrect = determineTheAnswer();
			if (isCorrect) {
				responseToAnswer(true);
				// Only a correct answer clears the numbering; after a wrong one the cells keep
				// their numbers until reset.
				onResetButtonClick();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean isAnswerReady() {
		if (touchIndex >= 2) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onResetButtonClick() {
		// Does not call the superclass reset; it closes both buttons, zeroes the counter and
		// clears every cell itself.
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
			StatusManager.getInstance().getStoryManager().getAct(4)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSovable();
		boolean isSolved =
			StatusManager.getInstance().getStoryManager().getAct(4)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSolved();
		// Touches pass only while the puzzle is sovable, unsolved and has fewer than two numbered
		// cells, and only to a cell whose tag is still -1, so a numbered cell cannot be
		// renumbered.
		if (isTouchEnable && touchIndex < 2 && !isSolved) {
			for (final NazoAnswerSheet2_2.TouchableNumberRectangle num : answerButtons) {
				if (num.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					if (num.getTag() == -1) {
						num.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
							pTouchAreaLocalY);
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
