/*
 * Builds the answer panel for act 9's middle puzzle: a single text field, limited to 15
 * characters, where the player types a word that is checked against a per-language answer when
 * decide is pressed. initializeAnsText greys the field out unless the puzzle is released and
 * unsolved. It runs once at setup and again after each correct answer. Touches inside the field go
 * to the field first, then every touch goes to the parent class.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet9_0 extends NazoAnswerSheet {
	/**
	 * 解答を入力するテキストフィールドです.
	 */
	NazoAnswerSheet1_2.BackgroundText ansText = null;
	/**
	 * 謎9の中謎のコンストラクター.
	 * 
	 * @param pX
	 * @param pY
	 * @param menuLayer
	 */
	public NazoAnswerSheet9_0(float pX, float pY, NZMenuLayer menuLayer){
		super(pX, pY, 9, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, menuLayer);
		initialize();
	}
	/**
	 * 初期化を行います.
	 */
	private void initialize(){
		setAnswerTextFields();
		setNazoButtons(486);
		setHintButton(548);
		setHintItems(732);
		if(!isReleased())
			setCannotAnswerPopup(350);			
	}
	/**
	 * 解答を入力するテキストフィールドを追加します.
	 */
	private void setAnswerTextFields(){
		ansText = new NazoAnswerSheet1_2.BackgroundText(25, 420, "nazo1_btn13.png", 70, 18);
		ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 552));
		ansText.setMaxTextLength(15);
		
		attachChild(ansText);
		
		initializeAnsText();
	}
	/**
	 * すでに謎が解かれているか、解答権がない場合に解答入力フィールドを無効にします。それ以外の場合はこのメソッドはなにも処理しません.
	 * 
	 */
	private void initializeAnsText() {
		// The field stays enabled only when the puzzle is released and not yet solved. Every other
		// state disables it and dims it to DisableAlphaValue.
		if (isReleased() && !isSolved())
			return;
		
		ansText.setEnable(false);
		ansText.setAlpha(DisableAlphaValue);
	}	
	/**
	 * 回答が用意できているかどうかを判定します.<br>
	 * フィールドが空の場合はfalseを返します.
	 * @return
	 */
	private boolean isAnswerReady(){
		// Any non-empty text counts as ready, even text that is only spaces. determineTheAnswer
		// trims it before comparing.
		return ansText.getText().length() != 0;
	}
	/**
	 * <p>回答が正解であるかどうかを判定します.</p>
	 * @return 正解の場合にtrueを返します
	 */
	@Override
	protected boolean determineTheAnswer() {

		// Japanese accepts the kanji or either kana spelling as an exact match after trimming.
		// English and Chinese accept LAKE, and every other language accepts LAGO, both ignoring
		// case, so " lake " passes in English.
		if (Utils.isLanguageJapanese()) {
			return	(ansText.getText().trim().equals("湖")
					|| ansText.getText().trim().equals("みずうみ")
					|| ansText.getText().trim().equals("ミズウミ"));
		} else if(Utils.isLanguegeEnglish() || Utils.isLanguageZh()){
			return (ansText.getText().trim().equalsIgnoreCase("LAKE"));
		} else {
			return (ansText.getText().trim().equalsIgnoreCase("LAGO"));			
		}
	}
	/**
	 * <p>「これにきめた」ボタンの処理を請け負います．</p>
	 * 正解の場合は入力フィールドを空にするなどの処理を行います．
	 */
	@Override
	protected void onDecideButtonClick(){
		// super runs first, even when the field is empty, and the answer is only checked when text
		// is present. After a correct answer the text is cleared and initializeAnsText runs again,
		// so the field greys out if the puzzle now counts as solved.
		super.onDecideButtonClick();
		if(isAnswerReady()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				onResetButtonClick();
				initializeAnsText();
			} else {
				responseToAnswer(false);
			}
		}
	}
	
	@Override
	protected boolean isAllFieldFinished() {
		// Returns true unconditionally. Readiness is decided instead by isAnswerReady inside
		// onDecideButtonClick.
		return true;
	}
	
	@Override
	protected void onResetButtonClick() {
		// The parent's reset runs first, then the typed text is emptied.
		super.onResetButtonClick();
		ansText.setText("");
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		///// タッチに反応：枠の処理
		if(ansText != null && ansText.contains(pSceneTouchEvent.getX(),pSceneTouchEvent.getY())){
			// The field receives the touch only when the point lies inside it. The parent still
			// gets the touch afterwards in every case.
			ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		///// タッチに反応：親クラスの処理
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
