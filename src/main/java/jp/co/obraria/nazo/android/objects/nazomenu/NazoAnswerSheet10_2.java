/*
 * A text-answer sheet: one BackgroundText field holds a typed word, which is checked against the
 * accepted words for the current language. The language picks a row of answers (ja 0, en 1, zh 2,
 * es 3), and any other language keeps the default row 0. Confirming saves the text as a
 * one-element list in the story manager and locks the field. Construction reloads the saved text
 * and confirms it again, and reset clears both the field and the saved answer.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet1_2.BackgroundText;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet10_2 extends BigNazoAnswerSheet {
	
	/*
	*  accepted answers for the text field, per language (ja, en, zh, es)
	*/

	
	private static String[][] answers =  {
										{ "ぶれすれっと",  
										"ブレスレット", 
										"くしろ", 
										"クシロ", 
										"腕輪",  
										"うでわ", 
										"ウデワ"}, 
										
										{"BRACELET", "WRISTLET"},
										
										{"\u624b\u9432"}, 
										
										{"Brazalete", "Pulsera"} 
										};
	
	BackgroundText ansText = null;
	
	public NazoAnswerSheet10_2(float pX, float pY) {
		super(pX, pY, 10, NAZOTYPE.KONAZO2);

		initialize();
	}
	
	
	private void initialize(){
		setAnswerTextFields();
		setNazoButtons(312.0f);
		setHintButton(390.0f);
		setHintItems(526.0f);
		
		modifyTextFields();
	}
	
	

	private void modifyTextFields() {
		
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(type).getAnswer();
		
		// A saved answer is put back into the field, and confirmAnswer then saves it again and
		// locks the field.
		if(answer != null && answer.size() > 0){
			String ansString = answer.get(0);
			BackgroundText ansText = this.ansText;
		
			ansText.setText(ansString);
			Utils.debugLog("bignazotext : ansText set to : " + ansString);
			confirmAnswer();
		}
	
	}

	private void setAnswerTextFields(){
		// English moves the field's forced scroll point down by 137.
		float langOffset = Utils.isLanguegeEnglish() ? 137: 0;
		
		ansText = new BackgroundText(25f, 220f, "nazo1_btn13.png", 70f, 18f);
		ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-39, 1864 + langOffset));
		ansText.setMaxTextLength(15);
		
		attachChild(ansText);
		
		initializeAnsText();
	}
	
	private void initializeAnsText(){
		// The field stays locked while the nazo is not released, or once it is solved.
		if(!isReleased() || isSolved()){
			ansText.setEnable(false);
			ansText.setAlpha(DisableAlphaValue);
		}
	}
	
	private boolean isAnswerReady(){
		return (ansText.getText().length() != 0);
	}
	
	
	@Override
	protected boolean determineTheAnswer() {
		// Stays 0 for any language not tested below, so Japanese answers are used.
		int lang = 0;
		
		if (Utils.isLanguageJapanese()) {
			lang = 0;
		} else if (Utils.isLanguegeEnglish()) {
			lang = 1;
		} else if (Utils.isLanguageZh()) {
            lang = 2;
        } else if (Utils.isLanguageEs()) {
            lang = 3;
        }
		
		for(int i=0; i<answers[lang].length; i++){
			if(ansText.getText().trim().equalsIgnoreCase((answers[lang][i]) )){
				return true;
			}
		}
		
		return false;
	}

	
	public static boolean isRightAnswer(){
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO2).getAnswer();
		
		// Checks the saved text instead of the live field, with the same language row and matching
		// rule.
		if(answer == null || answer.size() < 1){
			return false;
		}
		
		String ansString = answer.get(0);
		
		int lang = 0;

		if (Utils.isLanguageJapanese()) {
			lang = 0;
		} else if (Utils.isLanguegeEnglish()) {
			lang = 1;
		} else if (Utils.isLanguageZh()) {
            lang = 2;
        } else if (Utils.isLanguageEs()) {
            lang = 3;
        }
		
		for(int i=0; i<answers[lang].length; i++){
			if(ansString.trim().equalsIgnoreCase((answers[lang][i]))){
				return true;
			}
		}
		
		return false;
	}
	
	
	@Override
	protected void confirmAnswer() {
		
		enableButton(decideButton, false);
		enableButton(resetButton, true);
		
		ArrayList<String> answer = new ArrayList<String>();
		// Stored as a one-element list; both modifyTextFields and isRightAnswer read index 0.
		answer.add(ansText.getText());
		
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(answer);
		
		ansText.setEnable(false);
		ansText.setAlpha(DisableAlphaValue);
	}
	
	
	@Override
	protected void onDecideButtonClick() {
		// The superclass handler runs even when the field is empty; judging happens only if text
		// was entered.
		super.onDecideButtonClick();
		
		if(isAnswerReady()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				// Runs the lock check again, which disables the field once isSolved reports true.
				initializeAnsText();
			}else{
				responseToAnswer(false);
			}
		}
	}
	
	
	@Override
	protected boolean isAllFieldFinished() {
		// Reports completion every time; an empty field is handled in onDecideButtonClick through
		// isAnswerReady.
		return true;
	}
	
	
	@Override
	protected void onResetButtonClick() {
		ansText.setText("");
		ansText.setEnable(true);
		
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(null);
		
		super.onResetButtonClick();
	}


	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// The field gets the touch only if it has been created, contains the point and the nazo is
		// solvable.
		if(ansText != null && ansText.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
			if(StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO2).isSovable()){
				ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
