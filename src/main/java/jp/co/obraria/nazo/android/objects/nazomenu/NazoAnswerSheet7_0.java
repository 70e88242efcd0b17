/*
 * Lays out nine diamond buttons in a 3×3 grid, numbers them in tap order, and on decide checks
 * that exactly the right cells hold the right numbers. Layout moves for English and Spanish, and
 * moves sideways for every other language except Japanese. A single tap already enables decide. Up
 * to nine taps are accepted until a reset, which clears the counter, every button and both control
 * buttons.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet7_0 extends NazoAnswerSheet {

	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	int touchIndex = 0;
	public NazoAnswerSheet7_0(float x, float y, NZMenuLayer layer) {
		super(x, y, 7,NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, layer);
		initialize();
	}

	private void initialize(){
		// English and Spanish push the nazo, hint and hint-item rows down by 65; other languages
		// keep the base positions.
		float yOffset = ((Utils.isLanguegeEnglish()||Utils.isLanguageEs())?65:0);
		setNazoButtons(451+yOffset);
		setHintButton(845+yOffset);
		setHintItems(1040+yOffset);
		if(!isReleased())
			setCannotAnswerPopup(180);
		makeAnswerButtons();
	}

	private void makeAnswerButtons(){
		ScrollView.Point offset;
		// Japanese keeps the base origin. English and Spanish move it 10 left and 37 down, and any
		// other language moves it only 10 left.
		if(Utils.isLanguegeEnglish()||Utils.isLanguageEs())
			offset = new ScrollView.Point(-10,37);
		else if(Utils.isLanguageJapanese())
			offset = new ScrollView.Point(0,0);
		else
			offset = new ScrollView.Point(-10,0);

		// The base origin is (113, 76); for English the grid starts at (103, 113).
		ScrollView.Point origin = new ScrollView.Point(113+offset.X,76+offset.Y);
		ScrollView.Point offsett = new ScrollView.Point(100,90);

		NazoAnswerSheet2_2.TouchableNumberRectangle answer;
		for(int i=0;i<9;i++){
			answer = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					origin.X + offsett.X*(i%3),
					origin.Y + offsett.Y*(i/3),
					60f,60f);
			answer.setRotation(45f);
			answer.setOnClickListener(new ClickableRectangle.OnClickListener() {
				@Override
				public void onClick(ClickableRectangle pClickableRec,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					enableButton(resetButton, true);
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle)pClickableRec).setIndex(touchIndex);
					// touchIndex is at least 1 right after the increment, so every tap enables
					// decide.
					if(touchIndex>=1)
						enableButton(decideButton, true);
				}
			});
			this.attachChild(answer);
			answerButtons.add(answer);
		}
	}
	/**
	 * ボタンの値が正しく設定されているかを判定する
	 */
	@Override
	protected boolean determineTheAnswer() {
		// Buttons 2, 4 and 7 must hold tags 1, 2 and 3, and the other six must still be -1. Any
		// extra tap therefore makes the answer wrong, even when those three are right.
		return answerButtons.get(0).getTag()==-1&&
				answerButtons.get(1).getTag()==-1&&
				answerButtons.get(2).getTag()==1&&
				answerButtons.get(3).getTag()==-1&&
				answerButtons.get(4).getTag()==2&&
				answerButtons.get(5).getTag()==-1&&
				answerButtons.get(6).getTag()==-1&&
				answerButtons.get(7).getTag()==3&&
				answerButtons.get(8).getTag()==-1;
	}

	@Override
	protected void onDecideButtonClick() {
		// Needs at least one numbered button before anything, including the base handling,
		// happens.
		if(isAnswerReady()){
			super.onDecideButtonClick();
			if(determineTheAnswer()){
				responseToAnswer(true);
				onResetButtonClick();
			}
			else
				responseToAnswer(false);
		}
	}
	private boolean isAnswerReady(){
		return touchIndex>=1;
	}
	@Override
	protected void onResetButtonClick() {
		// Disabling decide here restores the one-tap minimum after a reset.
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		touchIndex = 0;
		resetButtons();
	}

	/**
	 * セットされたアイテムの解除
	 */
	private void resetButtons(){
		for(NazoAnswerSheet2_2.TouchableNumberRectangle button:answerButtons){
			button.removeItem();
		}
	}

	/**
	 * ボタンにタッチイベントを処理する
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 */
	private boolean responseToButtons(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean isSovable = StatusManager.getInstance().getStoryManager().getAct(7).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSovable();
		boolean isSolved =  StatusManager.getInstance().getStoryManager().getAct(7).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE).isSolved();
		// After nine taps no empty button remains, so the cap here is the grid size rather than
		// the answer length.
		if(!isSovable|| touchIndex>=9||isSolved)
			return false;
		for(NazoAnswerSheet2_2.TouchableNumberRectangle button:answerButtons){
			if(button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				//まだアイテムがセットされていないボタンのみ
				if(button.getTag()==-1)
					button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		// Always false, so the base class decides the result of the touch.
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		responseToButtons(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
