/*
 * Lets the player number five of twelve diamond buttons set in a ring, in the order they are
 * tapped, and checks that order on decide. Each tap on an empty button stamps it with the next
 * count from touchIndex. The fifth tap enables decide, and later taps are ignored. A right answer
 * or a reset clears every button and the counter, and disables decide and reset again.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet6_3 extends NazoAnswerSheet {

	/**
	 * Twelve buttons in ring order; button i sits at angle i × 30° minus 90°.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	/**
	 * Counts the buttons tapped since the last reset. It is handed to the tapped button after the
	 * increment, so the first tap gets 1.
	 */
	int touchIndex = 0;
	public NazoAnswerSheet6_3(float x, float y, NZMenuLayer layer) {
		super(x, y, 6,NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, layer);
		initialize();
	}

	private void initialize(){
		setNazoButtons(481);
		setHintButton(560);
		setHintItems(747);
		if(!isReleased())
			setCannotAnswerPopup(180);
		makeAnswerButtons();
	}

	private void makeAnswerButtons(){
		ScrollView.Point rareydrawCenter = new ScrollView.Point(210,180);
		float r = 131;
		// PI/6 is 30°, so twelve steps make a full circle. For example, i=0 lands at (210, 49) and
		// i=3 at (341, 180).
		double worldRadian = Math.PI/6;
		NazoAnswerSheet2_2.TouchableNumberRectangle answer;
		for(int i=0;i<12;i++){
			answer = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					(float)(rareydrawCenter.X + r*Math.cos(worldRadian*i-Math.PI/2)),
					(float)(rareydrawCenter.Y + r*Math.sin(worldRadian*i-Math.PI/2)),
					60f,60f);
			answer.setRotation(45f);
			answer.setOnClickListener(new ClickableRectangle.OnClickListener() {
				@Override
				public void onClick(ClickableRectangle pClickableRec,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Reset becomes usable as soon as one button is numbered.
					enableButton(resetButton, true);
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle)pClickableRec).setIndex(touchIndex);
					if(touchIndex>=5)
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
		// Checks only buttons 1, 2, 5, 8 and 9, which must hold tags 1, 4, 2, 3 and 5. The other
		// seven are not examined.
		return answerButtons.get(1).getTag()==1&&
				answerButtons.get(2).getTag()==4&&
				answerButtons.get(5).getTag()==2&&
				answerButtons.get(8).getTag()==3&&
				answerButtons.get(9).getTag()==5;
	}

	@Override
	protected void onDecideButtonClick() {
		if(isAnswerReady()){
			// The base handling runs only once five buttons are numbered, so an early press does
			// nothing at all.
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
		return touchIndex>=5;
	}
	@Override
	protected void onResetButtonClick() {
		// Does not call the base reset. Both buttons are disabled here and the item is removed
		// from every button.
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
		// Status is read from the story manager on each touch, so a change in solvable or solved
		// state applies to the next touch.
		boolean isSovable = StatusManager.getInstance().getStoryManager().getAct(6).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSovable();
		boolean isSolved =  StatusManager.getInstance().getStoryManager().getAct(6).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSolved();
		// Five taps is the cap, the same as the readiness check, so taps are dropped until a
		// reset.
		if(!isSovable|| touchIndex>=5||isSolved)
			return false;
		for(NazoAnswerSheet2_2.TouchableNumberRectangle button:answerButtons){
			// Only buttons still at tag -1 receive the touch, so a numbered button cannot be
			// numbered again.
			if(button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
				//まだアイテムがセットされていないボタンのみ
				if(button.getTag()==-1)
					button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		// Always false, so the base class's return value decides the result of the touch.
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		responseToButtons(pSceneTouchEvent,pTouchAreaLocalX,pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
