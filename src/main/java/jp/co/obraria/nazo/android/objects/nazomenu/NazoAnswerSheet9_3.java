/*
 * Builds a grid of check buttons, three rows by four columns, where the player picks one button
 * per row for act 9's KONAZO3 puzzle. Touches reach the buttons through onAreaTouched and
 * responseToButtons, which forward them only while that puzzle is solvable and not yet solved.
 * Each click listener marks its row in answeredFlag and enables reset. Once all three rows are
 * marked, it also enables decide. Deciding compares the tags of three fixed buttons and reports
 * the result. On success it clears the grid, while reset clears the grid and disables both
 * buttons.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet9_3 extends NazoAnswerSheet {

	
	/**
	 * The outer list is indexed by row (0-2) and the inner list by column (0-3);
	 * determineTheAnswer reads cells by these indices, so makeAnswerButtons must keep adding them
	 * row by row.
	 */
	ArrayList<ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>> answerButtons = new ArrayList<ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>>();
	/**
	 * One flag per row, set by the first pick in that row and cleared only by resetButtons.
	 */
	boolean[] answeredFlag = new boolean[3];
	
	public NazoAnswerSheet9_3(float pX, float pY, NZMenuLayer menuLayer) {
		super(pX, pY, 9, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, menuLayer);
		initialize();
		
	}
	
	private void initialize() {
	
		setNazoButtons(732);
		setHintButton(829);
		setHintItems(1009);
		// The cannot-answer popup is set up only when isReleased() is false.
		if (!isReleased())
			setCannotAnswerPopup(400);
		makeAnswerButtons();
		
	}
	

	private void makeAnswerButtons() {
		ScrollView.Point origin = new ScrollView.Point(94,447);
		ScrollView.Point offset = new ScrollView.Point(90,70);
		
		for (int i = 0; i < 3; i++)
		{
			ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> operations = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
			for (int j = 0; j < 4 ; j++)
			{
				// Row i, column j lands at (94 + 90j, 447 + 70i) with size 90x45; for example, row
				// 2, column 3 is placed at (364, 587).
				NazoAnswerSheet2_2.TouchableNumberRectangle button = new NazoAnswerSheet2_2.TouchableNumberRectangle(origin.X + offset.X *j,
						origin.Y + offset.Y * i, 90, 45);
				button.setItemReference("check.png");
				
				attachChild(button);
				
				// The row index is stored on the button so the shared listener code can tell which
				// answeredFlag entry to set.
				button.setReferenceType(i);
				
				operations.add(button);
				button.setOnClickListener(new ClickableRectangle.OnClickListener()
				{

					@Override
					public void onClick(ClickableRectangle pClickableRec,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						int type = ((NazoAnswerSheet2_2.TouchableNumberRectangle)pClickableRec).getRefType();
						// Only the first click in a row counts; later clicks in the same row do
						// nothing until a reset clears the flag.
						if (!answeredFlag[type])
						{
							enableButton(resetButton,true);
							answeredFlag[type] = true;
							((NazoAnswerSheet2_2.TouchableNumberRectangle)pClickableRec).setIndex(1);
							if(isAnswerReady())
								enableButton(decideButton,true);
						}
							
					}
					
				});
				
			}
			
			answerButtons.add(operations);
		}
		
	}
	


	@Override
	protected boolean determineTheAnswer() {
		// Only row 0 column 0, row 1 column 1 and row 2 column 0 are checked; the tags of the
		// other nine buttons do not affect the result.
		return (answerButtons.get(0).get(0).getTag() == 1) &&
				(answerButtons.get(1).get(1).getTag() == 1) &&
				(answerButtons.get(2).get(0).getTag() == 1);
	}

	@Override
	protected void onDecideButtonClick() {
		if(isAnswerReady())
		{

			super.onDecideButtonClick();
			// A wrong answer leaves the current picks and the enabled buttons as they are; only a
			// correct one clears them through onResetButtonClick.
			if (determineTheAnswer())
			{
				responseToAnswer(true);
				onResetButtonClick();
			}
			else
				responseToAnswer(false);
		}

			
		
	}

	private boolean isAnswerReady()
	{
		return answeredFlag[0] && answeredFlag[1] && answeredFlag[2];
	}

	@Override
	protected void onResetButtonClick() {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		resetButtons();
	}

	private void resetButtons() {
		for (ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> buttons: answerButtons)
		{
			for(NazoAnswerSheet2_2.TouchableNumberRectangle button : buttons)
			{
				button.removeItem();
			}
		}
		
		for (int i = 0; i < 3; i++)
			answeredFlag[i] = false;
	}

	private boolean responseToButtons(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		boolean solvable = StatusManager.getInstance().getStoryManager().getAct(9).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSovable();
		boolean solved = StatusManager.getInstance().getStoryManager().getAct(9).getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSolved();
		if (solvable && !solved)
		{
			for (ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> buttons: answerButtons)
			{
				for(NazoAnswerSheet2_2.TouchableNumberRectangle button : buttons)
				{
					// Hit testing uses the scene touch coordinates, and a touched button is
					// forwarded the event only while its tag is -1.
					if (button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) )
					{
						if (button.getTag() == -1)
						button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					}
				}
			}
		}
		return false;
	}
	

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// Buttons see the touch before the superclass handles it, and the superclass result is
		// what gets returned.
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}


}
