/*
 * Runs a three-digit code puzzle. Three one-digit numeric text fields sit side by side, and the
 * decide button checks them against a fixed sequence. setObjects builds the fields first, then
 * asks the NazoAnswerSheet base for its buttons, hints and, for an unreleased sheet, a popup. A
 * touch goes to whichever field contains it and then always to the base handler. A correct answer
 * reports success, clears the fields through the reset path and re-runs initializeFields, which
 * disables the fields if the sheet is unreleased or solved.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import android.text.InputType;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * 暗証番号の謎を入力するElem
 *
 */
public class NazoAnswerSheet2_0 extends NazoAnswerSheet {

	/**
	 * Fields in left-to-right order; determineTheAnswer reads them by index 0..2, so the add order
	 * in setTextInputFields matters.
	 */
	ArrayList<NazoAnswerSheet1_2.BackgroundText> inputFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();

	public NazoAnswerSheet2_0(float pX, float pY, NZMenuLayer menuLayer) {
		super(pX, pY, 2, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE,
				menuLayer);

		setObjects();
	}

	private void setObjects() {
		setTextInputFields();

		setNazoButtons(520);
		setHintButton(1057);
		setHintItems(1230);

		if (!isReleased()) {
			setCannotAnswerPopup(300);
		}
	}

	/**
	 * Returns false at the first empty field; an empty list yields true.
	 */
	private boolean fieldsCompleted() {
		for (NazoAnswerSheet1_2.BackgroundText text : this.inputFields) {
			if (text.getText().length() == 0)
				return false;
		}
		return true;
	}

	@Override
	protected boolean determineTheAnswer() {
		if (!fieldsCompleted())
			return false;

		// Exact string match per position, so fields "7","1","5" pass and "7","5","1" fail; the
		// earlier completeness check keeps empty fields from reaching this.
		return (this.inputFields.get(0).getText().equals("7")
				&& this.inputFields.get(1).getText().equals("1") && this.inputFields
				.get(2).getText().equals("5"));
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// An incomplete entry gets no response at all, neither success nor failure.
		if (!fieldsCompleted()) {
			return;
		} else {
			if (determineTheAnswer()) {
				this.responseToAnswer(true);
				// The reset also clears the fields; initializeFields afterwards applies the
				// disabled look if the sheet now counts as solved.
				this.onResetButtonClick();
				this.initializeFields();
			} else {
				this.responseToAnswer(false);
			}
		}
	}

	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		this.clearInputFields();
	}

	private void clearInputFields() {
		for (NazoAnswerSheet1_2.BackgroundText text : this.inputFields) {
			text.setText("");
		}
	}

	private void setTextInputFields() {
		// Each field is placed 163 units right of the previous one, so the x positions are -3, 160
		// and 323.
		final ScrollView.Point STR_POS = new ScrollView.Point(-3, 350);

		for (int i = 0; i < 3; i++) {
			NazoAnswerSheet1_2.BackgroundText field = new NazoAnswerSheet1_2.BackgroundText(STR_POS.X + i * 163f,
					STR_POS.Y, "nazo2_btn.png", 70, 18, new ScrollView.Point(58, 4),
					new ScrollView.Point(100, 67));
			field.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 477));
			// A maximum length of 1 plus numeric input keeps each field to a single digit.
			field.setMaxTextLength(1);
			field.setInputType(InputType.TYPE_CLASS_NUMBER);

			this.attachChild(field);
			this.inputFields.add(field);
		}

		// Disables every field of a locked or already solved sheet so it cannot be edited.
		this.initializeFields();
	}

	/**
	 * @return
	 * 			true if at least three fields have text
	 */
	@Override
	protected boolean isAllFieldFinished() {
		// Counts non-empty fields; with three fields, finish > 2 means all are filled, e.g. two
		// filled gives 2 and returns false.
		int finish = 0;
		for (NazoAnswerSheet1_2.BackgroundText text : this.inputFields) {
			if (text.getText().length() != 0) {
				finish++;
			}
		}
		if (finish > 2) {
			return true;
		}
		return false;
	}

	private void initializeFields() {
		for (NazoAnswerSheet1_2.BackgroundText text : this.inputFields) {
			// Only disables; nothing here turns a field back on.
			if (!isReleased() || isSolved()) {
				text.setEnable(false);
				text.setAlpha(DisableAlphaValue);
			}
		}
	}

	private boolean responseToTextFields(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		for (NazoAnswerSheet1_2.BackgroundText text : this.inputFields) {
			// Only the first field containing the scene point receives the event, and
			// onAreaTouched ignores the result.
			if (text.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				return text.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		}

		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		this.responseToTextFields(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
		// The base handler runs whether or not a field took the touch, so the shared buttons keep
		// responding.
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}
}
