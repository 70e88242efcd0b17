/*
 * Presents one free-text answer field for a puzzle and judges it when the decide button is
 * pressed. Construction lays out the field and the shared controls, and greys the field out if the
 * puzzle is unreleased or already solved. A decide press checks the trimmed input against an
 * answer set that depends on the language. A right answer clears the input and re-runs the greying
 * check; touches reach the field before the base class sees them.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet6_2 extends NazoAnswerSheet{

	/**
	 * Limited to 15 characters. It stays null until the constructor builds it, which is why the
	 * touch handler checks for null.
	 */
	NazoAnswerSheet1_2.BackgroundText ansText = null;

	public NazoAnswerSheet6_2(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 6, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, layer);
		initialize();
	}
	private void initialize(){
		setAnswerTextFields();
		setNazoButtons(585);
		setHintButton(674);
		setHintItems(852);
		if(!isReleased())
			setCannotAnswerPopup(300);
	}
	private void setAnswerTextFields(){
		//テキストフィールド
		ansText = new NazoAnswerSheet1_2.BackgroundText(25,475,"nazo1_btn13.png",70,18);
		ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42,827));
		ansText.setMaxTextLength(15);
		this.attachChild(ansText);
		initializeAnsText();
	}

	private void initializeAnsText() {
		// Disables input when the puzzle is either unreleased or solved. Nothing here enables the
		// field again.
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
		// Japanese accepts any of six fixed spellings, matched exactly after trimming. English and
		// Chinese share one phrase, and every other language falls to the last branch; both are
		// upper-cased first, so case is ignored.
		if(Utils.isLanguageJapanese())
			return ansText.getText().trim().equals("私は大丈夫")||
				ansText.getText().trim().equals("ワタシハダイジョウブ")||
				ansText.getText().trim().equals("わたしはだいじょうぶ")||
				ansText.getText().trim().equals("わたしは大丈夫")||
				ansText.getText().trim().equals("私ハダイジョウブ")||
				ansText.getText().trim().equals("ワタシハ大丈夫");
		else if(Utils.isLanguegeEnglish()||Utils.isLanguageZh())
			return ansText.getText().trim().toUpperCase().equals("DO NOT WORRY");
		else
			return ansText.getText().trim().toUpperCase().equals("NO PASA NADA");
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// A blank entry does nothing beyond the base handling, so no wrong-answer response
		// appears.
		if(isAnswerReady()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				onResetButtonClick();
				// Runs after the reset so that a puzzle now solved leaves the field disabled.
				initializeAnsText();
			}
			else
				responseToAnswer(false);
		}
	}
	@Override
	protected boolean isAllFieldFinished() {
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
		// The field's result is dropped, and the returned value always comes from the base class.
		responseToTextFields(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
