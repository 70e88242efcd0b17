/*
 * A numeric answer sheet with an explanation text and two number fields of up to two digits each,
 * placed 180 units apart. The answer is right only when both fields hold exactly "9". Confirming
 * stores both texts in order in the story manager and locks the fields. Construction restores and
 * confirms a saved answer, and reset clears the fields and the saved record. Touches reach a field
 * only while the nazo is solvable.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import android.text.InputType;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet1_2.BackgroundText;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NazoAnswerSheet10_3 extends BigNazoAnswerSheet {
	
	
	ArrayList<BackgroundText> inputFields = new ArrayList<BackgroundText>();
	
	float materialOffset = 0.0f;
	
	public NazoAnswerSheet10_3(float pX, float pY) {
		super(pX, pY, 10, NAZOTYPE.KONAZO3);
		initialize();
	}
	
	private void initialize(){
		if(Utils.isLanguegeEnglish()){
			materialOffset = 0.0f;
		}
		
		setTextInputFields();
		setExplainText();
		// Controls sit at fixed heights below the fields, shifted by materialOffset, which also
		// moves the fields.
		setNazoButtons(1220.0f + materialOffset);
		setHintButton(1291.0f + materialOffset);
		setHintItems(1423.0f + materialOffset);
		
		modifyTextFields();
	}
	
	
	private void setExplainText(){
		NZText text = new NZText(Utils.getRString("nazo10_3_text"), 70f, 140f, 20f, Color.BLACK, AndengineViewBaseActivity.DISPLAY_WIDTH, 30f);
		attachChild(text);
	}
	
	
	private void modifyTextFields() {
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(type).getAnswer();
		
		
		// Both saved entries are needed to restore the fields; with one or none the fields stay
		// empty.
		if(answer == null || answer.size() <= 1){
			return;
		}
		
		for(int i=0; i<inputFields.size(); i++){
			String ansString = answer.get(i);
			BackgroundText ansText = inputFields.get(i);
		
			ansText.setText(ansString);
		}
		
		confirmAnswer();
	}
	
	
	public static boolean isRightAnswer(){
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO3).getAnswer();
		
		// Integer.parseInt expects each of the first two saved entries to be numeric.
		if(answer == null || answer.size() <= 1){
			return false;
		}
		
		for(int i=0; i<2; i++){
			String ansString = answer.get(i);
			
			int ans = Integer.parseInt(ansString);
			
			// Both the parsed value and the trimmed text must match, so "09" parses to 9 but is
			// still rejected.
			if(i==0 && (ans != 9 || !ansString.trim().equals("9"))){
			return false;
			}else if(i==1 && (ans != 9 || !ansString.trim().equals("9"))){
			return false;
			}
		}
		
		return true;
	}
	
	
	private void setTextInputFields(){
		// English moves the fields' forced scroll point down by 220.
		float langOffset = Utils.isLanguegeEnglish() ? 220: 0;
		
		ScrollView.Point offset = new Point(69, 1135 + materialOffset);
		
		for(int i=0; i<2; i++){
			// Field i sits at x=69+180i, so x=69 and x=249, at y=1135 plus materialOffset.
			BackgroundText field = new BackgroundText(offset.X + i*180, offset.Y, "nazo2_btn.png", 70f, 18f, new Point(58f,4f), new Point(100f, 67f));
			field.setPositionForcedBeingScrolled(new Point(-42, 2888 + langOffset));
			// Limits input to two characters and opens a number keyboard.
			field.setMaxTextLength(2);
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			attachChild(field);
			
			inputFields.add(field);
		}
		
		initializeFields();
	}
	
	
	private void initializeFields(){
		for(BackgroundText field : inputFields){
			// Fields stay locked while the nazo is not released, or once it is solved.
			if(!isReleased() || isSolved()){
				field.setEnable(false);
				field.setAlpha(DisableAlphaValue);
			}
		}
	}

	@Override
	protected boolean determineTheAnswer() {
		if(!fieldsCompleted()){
			return false;
		}
		// Uses text comparison, so "9" and " 9" pass but "09" does not.
		return (inputFields.get(0).getText().trim().equals("9") && inputFields.get(1).getText().trim().equals("9"));
	}
	
	private void clearInputFields(){
		for(BackgroundText field : inputFields){
			field.setText("");
			field.setEnable(true);
		}
	}

	@Override
	protected boolean isAllFieldFinished() {
		
		int count = 0;
		
		for(BackgroundText input : inputFields){
			if(input.getText().length() != 0){
				count++;
			}
		}
		
		// True only when both fields hold text, so count is 2.
		return (count <= 1) ? false : true;
	}
	
	
	@Override
	protected void onDecideButtonClick() {
		// The superclass handler runs first; judging happens only when both fields hold text.
		super.onDecideButtonClick();

		
		if(fieldsCompleted()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				// Locks the fields again once isSolved reports solved.
				initializeFields();
			}else{
				responseToAnswer(false);
			}
		}
	}
	
	private boolean fieldsCompleted(){
		for(BackgroundText field : inputFields){
			if(field.getText().length() == 0){
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected void onResetButtonClick() {
		clearInputFields();
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(null);
		
		super.onResetButtonClick();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		responseToTextFields(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
		boolean handled = false;
		
		if(StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO3).isSovable()){
			
			for(BackgroundText field : inputFields){
				// Only the first field that contains the touch point gets the touch.
				if(field.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					handled = field.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					break;
				}
			}
		}
		
		return handled;
	}
	
	

	@Override
	protected void confirmAnswer() {
		enableButton(decideButton, false);
		enableButton(resetButton, true);
		
		ArrayList<String> answer = new ArrayList<String>();
		// Saves the texts in field order, which modifyTextFields and isRightAnswer rely on, and
		// locks each field.
		for(BackgroundText ansText : inputFields){
			answer.add(ansText.getText());
			ansText.setEnable(false);
			
			ansText.setAlpha(DisableAlphaValue);
		}
		
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(answer);
	}
}
