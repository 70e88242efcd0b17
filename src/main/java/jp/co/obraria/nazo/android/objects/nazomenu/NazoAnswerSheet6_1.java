/*
 * Builds the answer sheet for the KONAZO1 puzzle of act 6. It shows three columns of four
 * checkable boxes, one column per calculation, and one box may be marked in each column. Each box
 * stores its column as its reference type, and the shared click listener uses that value to set
 * answeredFlag for the column and ignore later clicks in a column that is already marked. Decide
 * is enabled once all three flags are set. The answer is correct only when the first box of column
 * 0, the third of column 1 and the fourth of column 2 are marked. Reset and a correct answer both
 * clear the marks and the flags.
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

public class NazoAnswerSheet6_1 extends NazoAnswerSheet {


	public NazoAnswerSheet6_1(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 6 , NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1 , layer);
		initialize();
	}
	
	ArrayList<ArrayList<TouchableNumberRectangle>> answerButtons = new ArrayList<ArrayList<TouchableNumberRectangle>>();
	/**
	 * There is one flag per column, set when a box in that column is marked and cleared by
	 * resetButtons.
	 */
	boolean[] answeredFlag = new boolean[3];
	
	private void initialize() {
		// In English every element moves down by 32 units.
		final float offset = Utils.isLanguegeEnglish() ? 32 : 0;
		setNazoButtons(502 + offset);
		setHintButton(612 + offset);
		setHintItems(790 + offset);
		if (!isReleased()) {
			setCannotAnswerPopup(280);
		}
		makeAnswerButtons(offset);
	}	
	
	private void makeAnswerButtons(final float offset) {
		final Point leftTop = new Point(60, 85 + offset);
		final Point distance = new Point(150, 81);
		for (int i = 0; i < 3 ; i++) {
			final ArrayList<TouchableNumberRectangle> operations = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
			
			for (int j=0; j < 4 ; j ++) {
				// i selects the column and j the row, so i = 2, j = 3 gives x = 60 + 300 = 360 and
				// y = 85 + offset + 243.
				final TouchableNumberRectangle rec = new TouchableNumberRectangle(leftTop.X + distance.X * i, leftTop.Y + distance.Y * j, 60, 60);
				rec.setItemReference("check.png");
				attachChild(rec);
				// The column index is stored so the listener knows which flag to check and set.
				rec.setReferenceType(i);
				operations.add(rec);
				rec.setOnClickListener(new ClickableRectangle.OnClickListener() {
					
					@Override
					public void onClick(ClickableRectangle rectangle, float localX, float localY) {
						final int type = ((TouchableNumberRectangle)rectangle).getRefType();
						// 1計算に1つ選択したら終了
						if (!answeredFlag[type]) {
							enableButton(resetButton, true);
							answeredFlag[type] = true;
							((TouchableNumberRectangle)rectangle).setIndex(1);
							if (isAnswerReady()) {
								enableButton(decideButton, true);
							}
						}
					}
				});

			}
			
			answerButtons.add(operations);
		}
	}

	@Override
	protected boolean determineTheAnswer() {		
		// The expected picks are row 0 in column 0, row 2 in column 1 and row 3 in column 2.
		return 
				answerButtons.get(0).get(0).getTag() == 1 &&				
				answerButtons.get(1).get(2).getTag() == 1 &&	
				answerButtons.get(2).get(3).getTag() == 1;
	}
	
	@Override
	protected void onDecideButtonClick() {
		// Nothing happens until every column has a mark.
		if(!isAnswerReady())
			return;

		super.onDecideButtonClick();
		if (determineTheAnswer()) {
			responseToAnswer(true);
			// A correct answer clears all marks and flags and disables both buttons.
			onResetButtonClick();
		} else {
			responseToAnswer(false);
		}
	}
	
	private boolean isAnswerReady() {
		return answeredFlag[0] && answeredFlag[1] && answeredFlag[2];
	}
	
	@Override
	protected void onResetButtonClick() {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		resetButtons();
	}
	
	private void resetButtons() {
		for ( ArrayList<TouchableNumberRectangle> buttons : answerButtons ) {
			for( TouchableNumberRectangle button : buttons) {
				button.removeItem();
			}
		}
		
		// Clearing the flags lets each column accept a new mark.
		for (int i = 0; i < 3; i ++) {
			answeredFlag[i] = false;
		}
	}
	
	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		final boolean isChallengable = StatusManager.getInstance().getStoryManager().getAct(6).getNazo(NAZOTYPE.KONAZO1).isSovable();
		final boolean isSolved = StatusManager.getInstance().getStoryManager().getAct(6).getNazo(NAZOTYPE.KONAZO1).isSolved();
		// No pick count applies here; the per-column flag in the listener is what limits the
		// marks.
		if (!isChallengable || isSolved) return false;
		
		
		for (ArrayList<TouchableNumberRectangle> buttons : answerButtons) {
			for( TouchableNumberRectangle button : buttons) {
				// Every box under the touch that has tag -1 receives it, because the loop does not
				// stop at the first match, and the method returns false in either case.
				if (button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && button.getTag() == -1) {
					button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// The touch always goes on to the base sheet as well.
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
