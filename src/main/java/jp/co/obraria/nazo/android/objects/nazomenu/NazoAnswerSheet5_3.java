/*
 * Builds the answer sheet for the KONAZO3 puzzle of act 5. It shows a single row of five small
 * checkable boxes, and one of them may be marked per round. onAreaTouched passes each touch to
 * responseToButtons, which routes it to an unmarked box as long as nothing has been picked yet.
 * The box's listener then raises touchIndex and enables the reset and decide buttons. Deciding is
 * correct only when the rightmost box has tag 1, and a correct answer clears the selection.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet2_2.TouchableNumberRectangle;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet5_3 extends NazoAnswerSheet {


	public NazoAnswerSheet5_3(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 5 , NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3 , layer);
		initialize();
	}
	
	ArrayList<TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	int touchIndex = 0;
	
	private void initialize() {
		// The positions on this sheet are fixed and do not depend on the language.
		setNazoButtons(192);
		setHintButton(702);
		setHintItems(870);
		if (!isReleased()) {
			setCannotAnswerPopup(100);
		}
		makeAnswerButtons();
	}	
	
	private void makeAnswerButtons() {
		final Point leftTop = new Point(22, 78);
		final Point distance = new Point(96, 230);
		for (int i = 0; i < 5 ; i++) {
			// The boxes sit in one row 96 units apart, so i = 4 gives x = 22 + 384 = 406 at y =
			// 78.
			final TouchableNumberRectangle rec = new TouchableNumberRectangle(leftTop.X + distance.X * i, leftTop.Y , 80, 70);
			rec.setItemReference("check.png");
			attachChild(rec);
			answerButtons.add(rec);
			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle rectangle, float localX, float localY) {
					enableButton(resetButton, true);
					// The first pick of a round passes 1 to setIndex.
					touchIndex++;
					((TouchableNumberRectangle)rectangle).setIndex(touchIndex);
					if (touchIndex >= 1) {
						enableButton(decideButton, true);
					}
				}
			});
		}
	}

	@Override
	protected boolean determineTheAnswer() {		
		// Index 4 is the rightmost box, and only its tag decides the answer.
		return answerButtons.get(4).getTag() == 1;
	}
	
	@Override
	protected void onDecideButtonClick() {
		// Nothing happens until a box has been picked.
		if(!isAnswerReady())
			return;

		super.onDecideButtonClick();
		if (determineTheAnswer()) {
			responseToAnswer(true);
			// Clearing after a correct answer resets touchIndex and removes the mark, so the sheet
			// starts empty again.
			onResetButtonClick();
		} else {
			responseToAnswer(false);
		}
	}
	
	private boolean isAnswerReady() {
		return touchIndex >= 1;
	}
	
	@Override
	protected void onResetButtonClick() {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		// Once touchIndex is zero, responseToButtons accepts a new pick.
		touchIndex = 0;
		resetButtons();
	}
	
	private void resetButtons() {
		for ( TouchableNumberRectangle button : answerButtons ) {
			button.removeItem();
		}
	}
	
	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		final boolean isChallengable = StatusManager.getInstance().getStoryManager().getAct(5).getNazo(NAZOTYPE.KONAZO3).isSovable();
		final boolean isSolved = StatusManager.getInstance().getStoryManager().getAct(5).getNazo(NAZOTYPE.KONAZO3).isSolved();
		// Touches are refused while the puzzle is not solvable, is already solved, or already has
		// a pick, which limits each round to a single box.
		if (!isChallengable || touchIndex >= 1 || isSolved) return false;
		
		
		for (TouchableNumberRectangle button : answerButtons) {
			// Only an unmarked box with tag -1 can take the touch, and the first one that matches
			// consumes it.
			if (button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && button.getTag() == -1) {
				button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
