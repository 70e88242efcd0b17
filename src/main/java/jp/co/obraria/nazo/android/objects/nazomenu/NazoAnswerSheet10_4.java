/*
 * Handles one free-text answer field for a big puzzle. Typed text is checked against a fixed set
 * of strings, and confirmed text is kept as the answer record for that puzzle in the story
 * manager. When the sheet is built, any stored answer is put back into the field and confirmed,
 * which locks it. Reset clears the field and the stored record. The static isRightAnswer tests the
 * stored record without needing an instance.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet10_4 extends BigNazoAnswerSheet {

	/**
	 * Accepted answers for the stored check in isRightAnswer. The list includes full-width digit
	 * forms, which determineTheAnswer also accepts.
	 */
	static String[] answers = {"0", "0時", "24", "24時", "０", "０時", "２４", "２４時"};

	NazoAnswerSheet1_2.BackgroundText ansText = null;

	public NazoAnswerSheet10_4(float pX, float pY){
		//BigNazo needs to be moved a little to the left.
		super(pX - 10.0f, pY, 10, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO4);
		initialize();
	}

	private void initialize(){
		// Must run before modifyTextFields, because that method writes into ansText, which is
		// still null until this call creates it.
		setAnswerTextFields();

		setNazoButtons(802.0f);
		setHintButton(873.0f);
		setHintItems(1006.0f);

		modifyTextFields();
	}

	//Restores a previously stored answer into the text field and confirms it.
	private void modifyTextFields(){
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(type).getAnswer();
		if(answer != null && answer.size() > 0){
			String ansString = answer.get(0);
			ansText.setText(ansString);
			Utils.debugLog("bignazotext : ansText set to : " + ansString);
			confirmAnswer();
		}
	}

	private void setAnswerTextFields(){
		// English and Spanish layouts move the field 140 further down: its forced scroll Y becomes
		// 2510 + 75 + 140 = 2725 instead of 2585.
		float langOffset = (Utils.isLanguegeEnglish() || Utils.isLanguageEs() ? 140 : 0);
		ansText = new NazoAnswerSheet1_2.BackgroundText(155.0f, 720.0f, "nazo2_btn.png", 80.0f, 18.0f, new ScrollView.Point(58.0f, 4.0f), new ScrollView.Point(100.0f, 40.0f + 27.0f));
		ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42.0f, 2510.0f + 75.0f + langOffset));	
		ansText.setMaxTextLength(15);
		attachChild(ansText);

		initializeAnsText();
	}

	private void initializeAnsText(){
		// Locks and dims the field when the puzzle is not yet released or is already solved.
		if(!isReleased() || isSolved()){	
			ansText.setEnable(false);
			ansText.setAlpha(DisableAlphaValue);
		}
	}

	private boolean isAnswerReady(){

		boolean result = true;
		String text = ansText.getText();
		// Only empty text blocks a decision; whitespace-only text passes here and then fails the
		// trimmed comparison.
		if(text.length() == 0){
			result = false;
		}

		return result;
	}
	
	/**
	 * Reads the stored answer, not the field, so only confirmed text counts. A null or empty list
	 * gives false, and only the first entry is compared, trimmed and ignoring case, so " 24時 "
	 * matches.
	 */
	public static boolean isRightAnswer(){
		boolean result = false;
		
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO4).getAnswer();
		if(answer != null && answer.size() >= 1){
			String text = answer.get(0);
			for(int i = 0 ; i < answers.length ; i++){
				if(text.trim().equalsIgnoreCase(answers[i])){
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	protected boolean determineTheAnswer(){
		boolean result = false;

		// Both half-width and full-width forms are accepted here.
		if(ansText.getText().trim().equalsIgnoreCase("0")
			|| ansText.getText().trim().equalsIgnoreCase("0時")
			|| ansText.getText().trim().equalsIgnoreCase("24")
			|| ansText.getText().trim().equalsIgnoreCase("24時")
			|| ansText.getText().trim().equalsIgnoreCase("０")
			|| ansText.getText().trim().equalsIgnoreCase("０時")
			|| ansText.getText().trim().equalsIgnoreCase("２４")
			|| ansText.getText().trim().equalsIgnoreCase("２４時")
		){
			result = true;
		}

		return result;
	}

	@Override
	protected void onDecideButtonClick(){
		super.onDecideButtonClick();

		// With an empty field the decide button does nothing beyond the superclass handling.
		if(isAnswerReady()){
			if(determineTheAnswer()){
				responseToAnswer(true);

				// Applies the released/solved lock again after a right answer.
				initializeAnsText();
			} else {
				responseToAnswer(false);
			}
		}
	}

	@Override
	protected boolean isAllFieldFinished(){
		return true;
	}
	
	@Override
	protected void onResetButtonClick(){
		ansText.setText("");
		ansText.setEnable(true);
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(null);
		// The stored answer is set to null before the listener is notified, so isRightAnswer
		// already returns false when the listener runs.
		rightAnswerListener.onRightAnswer(act, type);
		super.onResetButtonClick();
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		
		if(ansText != null){
			
			// Touches reach the field only inside its bounds and while the puzzle is solvable;
			// super is called either way.
			if(ansText.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
				if(StatusManager.getInstance().getStoryManager().getBigNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO4).isSovable()){
					ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
	
		}
		
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

	}
	
	@Override
	protected void confirmAnswer(){
		enableButton(decideButton, false);
		enableButton(resetButton, true);

		ArrayList<String> answer = new ArrayList<String>();
		// The field text is saved as a one-element list, the shape that modifyTextFields and
		// isRightAnswer read back.
		answer.add(ansText.getText());
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(answer);

		ansText.setEnable(false);
		ansText.setAlpha(DisableAlphaValue);
	}
}
