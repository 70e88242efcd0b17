/*
 * Offers one free-text field for a one-word answer, compared without regard to case or surrounding
 * spaces. The field and the nazo, hint and hint-item rows move down 65 for English and Spanish.
 * Decide checks only a non-empty entry. A right answer clears the field and greys it out once the
 * puzzle is no longer open.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet7_1 extends NazoAnswerSheet{


	/**
	 * Up to 15 characters; null until the constructor builds it.
	 */
	NazoAnswerSheet1_2.BackgroundText ansText = null;

	public NazoAnswerSheet7_1(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 7, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, layer);
		initialize();
	}
	private void initialize(){
		float yOffset = ((Utils.isLanguegeEnglish()||Utils.isLanguageEs())?65:0);

		setAnswerTextFields(yOffset);
		setNazoButtons(615+yOffset);
		setHintButton(704+yOffset);
		setHintItems(882+yOffset);
		if(!isReleased())
			setCannotAnswerPopup(350);
	}
	private void setAnswerTextFields(float yOffset){
		//テキストフィールド
		ansText = new NazoAnswerSheet1_2.BackgroundText(25,515+yOffset,"nazo1_btn13.png",70,18);
		ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42,757+yOffset));
		ansText.setMaxTextLength(15);
		this.attachChild(ansText);
		initializeAnsText();
	}

	private void initializeAnsText() {
		if(!isReleased() ||isSolved() ){
			ansText.setEnable(false);
			ansText.setAlpha(DisableAlphaValue);
		}

	}
	/**
	 * 答えが全て入力されているか判定する
	 * @return
	 */
	private boolean isAnswerReady(){
		return ansText.getText().length()!=0;
	}
	@Override
	protected boolean determineTheAnswer() {
		// Trimmed and case-insensitive, so " attack " is accepted.
		return
				ansText.getText().trim().equalsIgnoreCase("ATTACK");
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// A blank entry does nothing beyond the base handling.
		if(isAnswerReady()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				onResetButtonClick();
				initializeAnsText();
			}
			else
				responseToAnswer(false);
		}
	}
	@Override
	protected boolean isAllFieldFinished() {
		// Always true; readiness here rests only on the non-empty check.
		return true;
	}
	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		ansText.setText("");
	}

	/**
	 * テキストフィールドにタッチイベントを処理する
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 */
	private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if(ansText!=null)
			if(ansText.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				return ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return false;
	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The field's result is ignored, and the return value comes from the base class.
		responseToTextFields(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
