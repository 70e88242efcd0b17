/*
 * Builds the answer sheet for the KONAZO2 puzzle of act 5. It shows six checkable cards in a
 * two-row grid, and the player may mark only one of them per round. Every touch goes first to
 * responseToButtons, which hands it to an unmarked card, and then to the base sheet. A card's
 * click listener raises touchIndex and enables the reset and decide buttons. Deciding checks
 * whether the middle card of the bottom row has tag 1, reports the result, and clears the
 * selection after a correct answer.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet2_2.TouchableNumberRectangle;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet5_2 extends NazoAnswerSheet {


	public NazoAnswerSheet5_2(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 5 , NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2 , layer);
		initialize();
	}
	
	ArrayList<TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	int touchIndex = 0;
	
	private void initialize() {
		// In English the cards, nazo buttons, hint button and hint items all move down by 42
		// units; in other languages the offset is 0.
		float offset = Utils.isLanguegeEnglish() ? 42 : 0;
		setNazoButtons(502 + offset);
		setHintButton(612 + offset);
		setHintItems(780 + offset);
		if (!isReleased()) {
			setCannotAnswerPopup(280);
		}
		makeAnswerButtons(offset);
	}	
	
	private void makeAnswerButtons(final float offset) {
		final Point leftTop = new Point(30, 60 + offset);
		final Point distance = new Point(150, 230);
		for (int i = 0; i < 6 ; i++) {
			// The column is i % 3 and the row is i / 3, so i = 4 gives x = 30 + 150 = 180 and y =
			// 60 + offset + 230, the middle card of the second row.
			final TouchableNumberRectangle rec = new TouchableNumberRectangle(leftTop.X + distance.X * ( i % 3 ), leftTop.Y + distance.Y * ( i / 3 ), 115, 180);
			rec.setItemReference("check.png");
			attachChild(rec);
			answerButtons.add(rec);
			rec.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle rectangle, float localX, float localY) {
					enableButton(resetButton, true);
					// touchIndex counts the picks made this round, so the first pick passes 1 to
					// setIndex.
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
		// Index 4 is the middle card of the bottom row, and the answer counts as correct only when
		// that card reports tag 1.
		return answerButtons.get(4).getTag() == 1;
	}
	
	@Override
	protected void onDecideButtonClick() {
		// Nothing happens until a card has been picked, so the base decide handling never runs on
		// an empty selection.
		if(!isAnswerReady())
			return;

		super.onDecideButtonClick();
		if (determineTheAnswer()) {
			responseToAnswer(true);
			// A correct answer also clears the marks and disables both buttons.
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
		// Setting touchIndex back to zero lets cards take touches again, since responseToButtons
		// refuses them while touchIndex is at least 1.
		touchIndex = 0;
		resetButtons();
	}
	
	private void resetButtons() {
		for ( TouchableNumberRectangle button : answerButtons ) {
			button.removeItem();
		}
	}
	
	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		final boolean isChallengable = StatusManager.getInstance().getStoryManager().getAct(5).getNazo(NAZOTYPE.KONAZO2).isSovable();
		final boolean isSolved = StatusManager.getInstance().getStoryManager().getAct(5).getNazo(NAZOTYPE.KONAZO2).isSolved();
		// No card reacts while the puzzle is not yet solvable, is already solved, or already has a
		// pick this round, so at most one card is marked between resets.
		if (!isChallengable || touchIndex >= 1 || isSolved) return false;
		
		
		for (TouchableNumberRectangle button : answerButtons) {
			// Only a card with tag -1 takes the touch, and the first card that matches consumes
			// it.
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
		
		// The result is ignored, and the touch is always passed on to the base sheet as well.
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
