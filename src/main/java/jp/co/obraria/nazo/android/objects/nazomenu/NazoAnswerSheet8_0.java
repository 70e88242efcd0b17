/*
 * Builds the answer sheet for the middle puzzle of act 8, where the player types two numbers of up
 * to two digits into side-by-side text fields. Taps are passed from onAreaTouched to the first
 * field whose area contains them. Pressing decide runs the base handling, then, only when both
 * fields hold text, compares the trimmed entries with 12 and 15; a match reports success, clears
 * the fields and re-applies the enable rule, while a mismatch reports failure and keeps the text.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import android.text.InputType;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet8_0 extends NazoAnswerSheet {

	ArrayList<NazoAnswerSheet1_2.BackgroundText> inputFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();

	public NazoAnswerSheet8_0(float pX, float pY, NZMenuLayer mMenuLayer) {
		super(pX, pY, 8, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, mMenuLayer);
		initialize();
	}

	private void initialize() {
		setTextInputFields();
		setNazoButtons(596f); // y+596
		setHintButton(695f); // y+695
		setHintItems(879f); // y+879

		if (!isReleased())
			setCannotAnswerPopup(350f);
	}

	private void setTextInputFields() {
		ScrollView.Point pos = new ScrollView.Point(69, 499);

		// Fields land at x 69 and 249, both at y 499.
		for (int i = 0; i < 2; i++) {
			NazoAnswerSheet1_2.BackgroundText field = new NazoAnswerSheet1_2.BackgroundText(
					pos.X + (i * 180), pos.Y,
					"nazo2_btn.png", 70, 18,
					new ScrollView.Point(58, 4),
					new ScrollView.Point(100f, 67f));

			field.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 627));
			field.setMaxTextLength(2);
			field.setInputType(InputType.TYPE_CLASS_NUMBER);

			attachChild(field);
			inputFields.add(field);
		}
		initializeFields();
	}

	private void initializeFields() {
		for (NazoAnswerSheet1_2.BackgroundText field : inputFields) {
			// Fields stay usable only while the puzzle is released and unsolved; otherwise they
			// are disabled and faded to DisableAlphaValue.
			if (isReleased() && !isSolved())
				continue;

			field.setEnable(false);
			field.setAlpha(DisableAlphaValue);
		}
	}

	// 問題ごとの答えを判定する
	@Override
	protected boolean determineTheAnswer() {
		boolean result = false;
		if (fieldsCompleted()) {
			if (inputFields.get(0).getText().trim().equals("12")
					&& inputFields.get(1).getText().trim().equals("15")) {
				result = true;
			}
		}
		return result;
	}

	private void clearInputFields() {
		for (NazoAnswerSheet1_2.BackgroundText field : inputFields) {
			field.setText("");
		}
	}

	@Override
	protected boolean isAllFieldFinished() {
		int finishedField = 0;

		for (NazoAnswerSheet1_2.BackgroundText field : inputFields) {
			if (field.getText().length() != 0)
				finishedField++;
		}

		// Both fields must be non-empty; with two fields this gives the same result as
		// fieldsCompleted.
		return finishedField >= 2;
	}

	@Override
	// 問題ごとの挙動を記述する
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// With an empty field, decide gives no response beyond the base handling.
		if (fieldsCompleted()) {
			if (determineTheAnswer()) {
				responseToAnswer(true);
				onResetButtonClick();
				// Runs after the reset so the fields are disabled if the sheet now reports itself
				// solved.
				initializeFields();
			} else {
				responseToAnswer(false);
			}
		}
	}

	private boolean fieldsCompleted() {
		boolean complete = true;
		for (NazoAnswerSheet1_2.BackgroundText field : inputFields) {
			if (field.getText().length() == 0) {
				complete = false;
				break;
			}
		}
		return complete;
	}

	@Override
	protected void onResetButtonClick() {
		// Text is cleared before the base reset runs.
		clearInputFields();
		super.onResetButtonClick();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float mX, float mY) {
		responseToTextFields(pSceneTouchEvent, mX, mY);
		return super.onAreaTouched(pSceneTouchEvent, mX, mY);
	}

	private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float mX, float mY) {
		boolean responce = false;
		for (NazoAnswerSheet1_2.BackgroundText field : inputFields) {
			if (field.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				// Only the first field containing the point gets the touch.
				responce = field.onAreaTouched(pSceneTouchEvent, mX, mY);
				break;
			}
		}
		return responce;
	}
}
