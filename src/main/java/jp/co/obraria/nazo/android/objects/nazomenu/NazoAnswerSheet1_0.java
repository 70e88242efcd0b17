/*
 * Runs a press-order puzzle with nine buttons in a three-by-three grid, tagged 0 to 8, that record
 * the order in which they are pressed. The answer is right only for the sequence 6, 3, 2. A
 * pressed button stays disabled until reset, so no tag repeats. Reset clears the sequence and
 * enables every button again. A right answer also resets, and then the released/solved lock is
 * applied again.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet1_0 extends NazoAnswerSheet{
	/**
	 * Top-left origin of the grid: button i sits at (25 + (i % 3) * 100, 110 + (i / 3) * 100), so
	 * i = 5 lands at (225, 210).
	 */
	private static ScrollView.Point ButtonO = new ScrollView.Point(25.0f, 110.0f);

	ArrayList<Integer> answerlist;
	ArrayList<NZButtonSprite> knockButtonList;

    public NazoAnswerSheet1_0(float pX, float pY, NZMenuLayer menuLayer) {
    	super(pX, pY, 1, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, menuLayer);
    	answerlist = new ArrayList<Integer>();
		knockButtonList = new ArrayList<NZButtonSprite>();
		setObjects();
	}

	protected void setObjects(){
		setButtons();
		setNazoButtons(440.0f);
		setHintButton(525.0f);
		setHintItems(699.0f);

		if(!isReleased()){
			setCannotAnswerPopup(250.0f);
		}
	}


	@Override
	protected boolean determineTheAnswer() {
		// Order matters: pressing tags 6, 3, 2 is right, while 3, 6, 2 is wrong even though the
		// same buttons are used.
		return answerlist.size() == 3 && answerlist.get(0) == 6 && answerlist.get(1) == 3 && answerlist.get(2) == 2;
	}

	@Override
	protected void onDecideButtonClick(){
		super.onDecideButtonClick();
  		// Fewer than three presses are ignored, and the click listener stops adding at three, so
  		// the size never goes above it.
  		if(answerlist.size() == 3){
	  		boolean right = determineTheAnswer();
	  		responseToAnswer(right);
			if (right) {
				onResetButtonClick();
				// Must come after the reset, because resetButtons(true) enables every button and
				// this call locks them again if the puzzle is unreleased or solved.
				initialButtons();
			}
  		}
	}

	protected void onResetButtonClick(){
  		super.onResetButtonClick();
		answerlist.clear();
		resetButtons(true);
	}

	private void setButtonsAlpha(float alpha, boolean sw){
		for(NZButtonSprite btn : knockButtonList){
			btn.setAlpha(alpha);

			//turns off the event detection
			btn.setEnable(sw);
		}
	}

	private void resetButtons(boolean sw){
		for(NZButtonSprite btn : knockButtonList){
			btn.switchShadow(sw);
			//turns off the event detection
			btn.setEnable(sw);
		}
	}

	private void setButtons(){

		for (int i = 0; i < 9; i++) {

			// Tag i uses image nazo1_btn(i+1).png; for example, i = 5 uses nazo1_btn6.png.
			final NZButtonSprite button = Utils.makeNZButtonSprite(
					ButtonO.X + (i % 3) * 100.0f,
					ButtonO.Y + (i / 3) * 100.0f,
					"nazo1_btn" + (i + 1) + ".png"
					);
			attachChild(button);
			knockButtonList.add(button);

			button.setTag(i);
			button.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite,
                                    float pTouchAreaLocalX, float pTouchAreaLocalY) {

					// Enforces the three-press limit; reset becomes available at the first press
					// and decide at the third.
					if(answerlist.size() < 3){
						NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);

						((NZButtonSprite)pButtonSprite).switchShadow(false);
						((NZButtonSprite)pButtonSprite).setEnable(false);
						answerlist.add(((NZButtonSprite)pButtonSprite).getTag());

						if(answerlist.size() == 3){

							enableButton(decideButton, true);
						}

						enableButton(resetButton, true);

					}
				}
			});
		}

		initialButtons();
	}


	private void initialButtons(){


		//The buttons are disabled unless the nazo is released and not yet solved.
		for(NZButtonSprite btn : knockButtonList){
			if(!isReleased() || isSolved()){
				btn.setEnable(false);
	            btn.setAlpha(DisableAlphaValue);
			}
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
		boolean result = false;

	    for(NZButtonSprite s : knockButtonList) {
	        // Forwards the touch to the first button whose bounds contain it; onAreaTouched does
	        // not use the result.
	        if(s.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
	            result = s.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	            break;
	        }
	    }

		return result;
	}
}
