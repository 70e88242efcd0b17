/*
 * Collects a four-digit answer through four one-character numeric fields and checks it on decide.
 * The fields are built once in a row and greyed out together when the puzzle is unreleased or
 * solved. Decide acts only when all four hold a digit. A right answer clears them and re-runs the
 * greying, while the reset button clears them without changing whether they are enabled.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

import android.text.InputType;

public class NazoAnswerSheet7_2 extends NazoAnswerSheet{

	/**
	 * Fields in left-to-right order; the index matches the digit position checked in
	 * determineTheAnswer.
	 */
	ArrayList<NazoAnswerSheet1_2.BackgroundText> inputFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();

	public NazoAnswerSheet7_2(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 7,NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, layer);
		initialize();
	}

	private void initialize(){
		setTextInputFields();
		setNazoButtons(690);
		setHintButton(778);
		setHintItems(960);
		if(!isReleased())
			setCannotAnswerPopup(400);

	}
	/**
	 * テキストフィールドが入力済みが判定する
	 * @return
	 */
	private boolean fieldsCompleted(){
		// Any single empty field makes the set incomplete; an empty list would count as complete.
		for(NazoAnswerSheet1_2.BackgroundText text:inputFields){
			if(text.getText().length() == 0)
				return false;
		}
		return true;
	}

	@Override
	protected boolean determineTheAnswer() {
		if(!fieldsCompleted())
			return false;

		// Compared exactly, with no trimming, against 8, 6, 4, 8 in order.
		return 	inputFields.get(0).getText().equals("8")&&
				inputFields.get(1).getText().equals("6")&&
				inputFields.get(2).getText().equals("4")&&
				inputFields.get(3).getText().equals("8");
	}

	/**
	 * 解答
	 */
	@Override
	protected void onDecideButtonClick(){
		super.onDecideButtonClick();
		if(fieldsCompleted()){
			if(determineTheAnswer()){
				responseToAnswer(true);
				onResetButtonClick();
				// Runs after the reset, so a solved puzzle leaves all four fields disabled.
				initializeFields();
			}
			else{
				responseToAnswer(false);
			}
		}
	}


	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		clearInputFields();
	}
	/**
	 * 入力フィールドのクリア
	 */
	private void clearInputFields() {
		for(NazoAnswerSheet1_2.BackgroundText text:inputFields){
			text.setText("");
		}
	}

	private void setTextInputFields() {
		//テキストフィールド
		ScrollView.Point offset = new ScrollView.Point(10,350);
		for(int i=0;i<4;i++){
			// x steps by 120 from 10, giving 10, 130, 250 and 370, all at y 590.
			NazoAnswerSheet1_2.BackgroundText t = new NazoAnswerSheet1_2.BackgroundText(offset.X + i*120,590,"nazo3_btn1.png",38,18,new ScrollView.Point(10,4),new ScrollView.Point(90,67));
			t.setPositionForcedBeingScrolled(new ScrollView.Point(-42,944));
			// One digit per field, with the number input type requested.
			t.setMaxTextLength(1);
			t.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.attachChild(t);
			inputFields.add(t);
		}
		initializeFields();
	}

	@Override
	protected boolean isAllFieldFinished() {
		int count=0;
		for(NazoAnswerSheet1_2.BackgroundText b:inputFields){
			if(b.getText().length()!=0)
				count++;
		}
		// With four fields, this is true only when every one is filled.
		return count>=4;
	}
	private void initializeFields(){
		for(NazoAnswerSheet1_2.BackgroundText t:inputFields){
			// The condition does not depend on the field, so either every field is disabled or
			// none is.
			if(isReleased()&&!isSolved())
				continue;
			t.setEnable(false);
			t.setAlpha(DisableAlphaValue);
		}
	}
	/**
	 * テキストフィールドにタッチイベントを処理する
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 */
	private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Stops at the first field that contains the touch point.
		for(NazoAnswerSheet1_2.BackgroundText t:inputFields){
			if(t.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				return t.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return false;
	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		responseToTextFields(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}




}
