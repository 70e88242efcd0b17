/*
 * Runs a free-text puzzle. The player types into one text field, and the decide button compares it
 * with answers stored as encoded strings, which Utils.convertToPlainText converts at check time.
 * The device language picks the answer: English, Chinese and Spanish each check one entry after
 * upper-casing the input, and any other language accepts every entry of answers, matched as typed.
 * A correct answer triggers the shared success response, clears the field and re-runs
 * initializeText, which disables the field for an unreleased or solved sheet.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet2_3 extends NazoAnswerSheet {

	/**
	 * Kept encoded; each entry is converted only at comparison time.
	 */
	private static String[] answers = { "44Kt44Oq", "6Zyn", "44GN44KK" };
	private static String[] answersEng = { "Rk9H" };
	private static String[] answersEs = { "TklFQkxB" };

	NazoAnswerSheet1_2.BackgroundText text = null;

	public NazoAnswerSheet2_3(float pX, float pY, NZMenuLayer menuLayer) {
		super(pX, pY, 2, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3,
				menuLayer);

		setObjects();
	}

	private void setObjects() {
		setAnswerTextLabel();

		setNazoButtons(280);
		setHintButton(362);
		setHintItems(540);

		if (!isReleased()) {
			setCannotAnswerPopup(250);
		}
	}

	private boolean isAnswerReady() {
		// Empty input is never judged.
		if (this.text.getText().length() == 0) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean determineTheAnswer() {
		String str = this.text.getText();
		return this.containsAnswer(str);
	}

	/*
	 * 入力を現在の言語の答え(デコード後)と比較する
	 */
	private boolean containsAnswer(String input) {
		// Upper-casing the input here makes the match case-insensitive for a target with no
		// lowercase letters; the default branch compares the input exactly as typed.
		if (Utils.isLanguegeEnglish()) {
			input = input.toUpperCase();
			if (Utils.convertToPlainText(answersEng[0]).equals(input))
				return true;
		} else if (Utils.isLanguageZh()) {
			input = input.toUpperCase();
			// The Chinese branch compares only against answers[1].
			if (Utils.convertToPlainText(answers[1]).equals(input))
				return true;
		} else if (Utils.isLanguageEs()) {
			input = input.toUpperCase();
			if (Utils.convertToPlainText(answersEs[0]).equals(input))
				return true;
		} else {
			for (String encryptedStr : NazoAnswerSheet2_3.answers) {
				if (Utils.convertToPlainText(encryptedStr).equals(input))
					return true;
			}
		}

		return false;
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		if (!isAnswerReady()) {
			return;
		} else {
			if (determineTheAnswer()) {
				this.responseToAnswer(true);
				this.onResetButtonClick();
				this.initializeText();
			} else {
				this.responseToAnswer(false);
			}
		}
	}

	@Override
	protected boolean isAllFieldFinished() {
		// Reports the field as finished whatever it holds; emptiness is checked in isAnswerReady
		// instead.
		return true;
	}

	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		this.text.setText("");
	}

	private void setAnswerTextLabel() {
		// Single 370-wide field at (35, 180) with the same inner offset as the numeric fields of
		// other sheets.
		text = new NazoAnswerSheet1_2.BackgroundText(35f, 180f, "nazo1_btn13.png", 70, 18,
				new ScrollView.Point(58, 4), new ScrollView.Point(370, 67));
		text.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 647));

		this.attachChild(text);
		this.initializeText();
	}

	private void initializeText() {
		if (!isReleased() || isSolved()) {
			text.setAlpha(DisableAlphaValue);
			text.setEnable(false);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// The field gets the event only when the scene point falls inside it; the base handler
		// always runs afterwards.
		if (this.text != null) {
			if (text.contains(pSceneTouchEvent.getX(),
					pSceneTouchEvent.getY())) {
				this.text.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		}
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}
}
