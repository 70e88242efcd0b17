/*
 * Builds the answer sheet for the first small puzzle of act 8, where the player taps five pictures
 * in turn. Each picture is a sprite with a 90 by 90 touch rectangle turned 45 degrees over it; a
 * tap reaching a rectangle through onAreaTouched and responseToButtons makes its click listener
 * number it with the next touchIndex. Decide is enabled only after all five are numbered, and the
 * numbering is then checked; success reports and clears the sheet, failure reports and keeps the
 * numbers.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet8_1 extends NazoAnswerSheet {

	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();

	/**
	 * Top-left corners of the five pictures: the four corners of a square plus its centre.
	 */
	ScrollView.Point[] positions = new ScrollView.Point[] {
			new ScrollView.Point(43, 71),
			new ScrollView.Point(313, 71),
			new ScrollView.Point(183, 182),
			new ScrollView.Point(43, 286),
			new ScrollView.Point(313, 286)
	};

	/**
	 * Number of pictures tapped since the last reset; after incrementing it is the number given to
	 * the tapped picture.
	 */
	int touchIndex = 0;

	public NazoAnswerSheet8_1(float pX, float pY, NZMenuLayer mMenuLayer) {
		super(pX, pY, 8, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, mMenuLayer);
		initialize();
	}

	private void initialize() {
		// English and Spanish layouts push the buttons, hint items and pictures 2 down.
		float sp = (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) ? 2f : 0f;
		setNazoButtons(501f + sp); // y+501
		setHintButton(592f + sp); // y+592
		setHintItems(770f + sp); // y+770

		if (!isReleased())
			setCannotAnswerPopup(180f);

		makeAnswerButtons(sp);
	}

	private void makeAnswerButtons(float space) {

		for (int i = 0; i < 5; i++) {
			// Images are named by 1-based position, nazo8_1_1btn.png to nazo8_1_5btn.png.
			Sprite btn = Utils.makeSprite(positions[i].X, positions[i].Y + space, "nazo8_1_" + (i + 1) + "btn.png");
			attachChild(btn);
			// The rectangle is offset from the picture's corner by a quarter of the sprite's width
			// and height.
			NazoAnswerSheet2_2.TouchableNumberRectangle rec = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					positions[i].X + btn.getWidth() / 4,
					positions[i].Y + btn.getHeight() / 4 + space, 90f, 90f);

			rec.setRotation(45f);

			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {

				@Override
				public void onClick(ClickableRectangle pClickableRec, float mX, float mY) {
					enableButton(resetButton, true);
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(touchIndex);

					// Decide only becomes available once every picture has a number.
					if (touchIndex >= 5)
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
		// The expected tags per picture, in list order, are 2, 3, 5, 4 and 1.
		if (answerButtons.get(0).getTag() == 2 &&
				answerButtons.get(1).getTag() == 3 &&
				answerButtons.get(2).getTag() == 5 &&
				answerButtons.get(3).getTag() == 4 &&
				answerButtons.get(4).getTag() == 1)
			result = true;

		return result;

	}

	@Override
	protected void onDecideButtonClick() {
		// Decide is ignored, including the base handling, until all five are numbered.
		if (isAnswerReady()) {
			super.onDecideButtonClick();
			if (determineTheAnswer()) {
				responseToAnswer(true);
				onResetButtonClick();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean isAnswerReady() {
		return touchIndex >= 5;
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
		boolean isAnswer = !StatusManager.getInstance().getStoryManager().getAct(8)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSovable()
				|| StatusManager.getInstance().getStoryManager().getAct(8)
						.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSolved();
		// Taps are forwarded only while the puzzle is solvable and unsolved and fewer than five
		// pictures are numbered; only rectangles with tag -1 receive them.
		if (!isAnswer && touchIndex < 5) {
			for (NazoAnswerSheet2_2.TouchableNumberRectangle btn : answerButtons) {
				if (btn.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
					if (btn.getTag() == -1)
						btn.onAreaTouched(pSceneTouchEvent, mX, mY);
			}
		}
		// Always returns false; onAreaTouched ignores the result.
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float mX, float mY) {
		responseToButtons(pSceneTouchEvent, mX, mY);
		return super.onAreaTouched(pSceneTouchEvent, mX, mY);
	}
}
