/*
 * Answer sheet for act 5's MIDDLE puzzle: six diamond-shaped cells, which the player numbers in
 * the order they touch them. Numbering happens directly in responseToButtons, which raises
 * touchIndex, gives the new value to the touched cell and opens the decide button at six. Deciding
 * checks one fixed order of tags and clears the cells only when it matches.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet5_0 extends NazoAnswerSheet {

	/**
	 * Positions alternate between y 315 and 264 while x steps by about 50, giving a zigzag row of
	 * six cells.
	 */
	private static ScrollView.Point[] positions = new ScrollView.Point[] {
			new ScrollView.Point(81.0F, 315.0F),
			new ScrollView.Point(132.0F, 264.0F),
			new ScrollView.Point(182.0F, 315.0F),
			new ScrollView.Point(232.0F, 264.0F),
			new ScrollView.Point(281.0F, 315.0F),
			new ScrollView.Point(332.0F, 264.0F) };

	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	int touchIndex = 0;

	public NazoAnswerSheet5_0(final float pX, final float pY, NZMenuLayer parentLayer) {
		super(pX, pY, 5, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, parentLayer);
		initialize();
	}

	private void initialize() {
		setNazoButtons(551.0F);
		setHintButton(845.0F);
		setHintItems(1030.0F);
		if (!isReleased()) {
			setCannotAnswerPopup(280.0F);
		}
		makeAnswerButtons();
	}

	private void makeAnswerButtons() {
		for (int i = 0; i < 6; i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle b =
				new NazoAnswerSheet2_2.TouchableNumberRectangle(positions[i].X, positions[i].Y,
					67.0F, 67.0F);
			// Rotating the 67-pixel squares by 45 degrees turns them into diamonds.
			b.setRotation(45.0F);
			this.attachChild(b);
			answerButtons.add(b);
		}
	}

	@Override
	protected boolean determineTheAnswer() {
		// Expected tags by position, left to right: 1, 4, 3, 5, 2, 6.
		return answerButtons.get(0).getTag() == 1 && answerButtons.get(1).getTag() == 4
			&& answerButtons.get(2).getTag() == 3 && answerButtons.get(3).getTag() == 5
			&& answerButtons.get(4).getTag() == 2 && answerButtons.get(5).getTag() == 6;
	}

	@Override
	protected void onDecideButtonClick() {
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			boolean isCorrect = determineTheAnswer();
			if (isCorrect) {
				responseToAnswer(true);
				// A wrong answer leaves the numbers in place until the player presses reset.
				onResetButtonClick();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean isAnswerReady() {
		if (touchIndex >= 6) {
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
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSovable();
		boolean isSolved =
			StatusManager.getInstance().getStoryManager().getAct(5)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSolved();
		// Counting stops at six, and any cell whose tag is not -1 is skipped, so each cell gets
		// one number per round.
		if (isTouchEnable && touchIndex < 6 && !isSolved) {
			for (final NazoAnswerSheet2_2.TouchableNumberRectangle num : answerButtons) {
				if (num.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					if (num.getTag() == -1) {
						enableButton(resetButton, true);

						// Pre-increment gives the first touched cell 1 and the sixth cell 6, and
						// the decide button opens on that sixth touch.
						++touchIndex;
						num.setIndex(touchIndex);

						if (touchIndex >= 6) {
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
