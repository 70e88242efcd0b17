/*
 * Runs a pick-two puzzle with nine check boxes in a three-by-three grid, tagged 0 to 8. Each box
 * shows a mark once touched and reports its tag to a shared listener. After two picks every box is
 * locked and decide is enabled; the answer is right when the picks are tags 2 and 7 in either
 * order. A touch is tracked from press to release, so a box registers only when both land on it.
 * Reset hides every mark, clears the picks and unlocks the boxes.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NazoAnswerSheet1_1 extends NazoAnswerSheet{

	ArrayList<OneTouchItem> touchableList;
	ArrayList<Integer> answerList;
	OneTouchItem currentItem = null;

    public NazoAnswerSheet1_1(float pX, float pY, NZMenuLayer menuLayer) {
    	super(pX, pY, 1, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, menuLayer);
    	touchableList = new ArrayList<OneTouchItem>();
    	answerList = new ArrayList<Integer>();
    	setObjects();
	}

	private void setObjects(){
		setAnswerArea();
		setNazoButtons(435.0f);
		setHintButton(510.0f);
		setHintItems(690.0f);

		if(!isReleased()){
			setCannotAnswerPopup(250.0f);
		}
	}

	//the answer is the set of touched items, stored in an integer ArrayList.
	@Override
	protected boolean determineTheAnswer() {
		// Order is ignored: picking 7 then 2 passes, and so does 2 then 7.
		return answerList.size() == 2 && answerList.contains(2) && answerList.contains(7);
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();

		// There is no size check here; decide is only enabled by the listener once two boxes are
		// picked.
		if(determineTheAnswer ()) {
			responseToAnswer(true);
			// A right answer clears the marks and picks and enables every box again.
			onResetButtonClick();

		} else {
			responseToAnswer(false);
		}
	}

	@Override
	protected void onResetButtonClick(){
		super.onResetButtonClick();
		for(OneTouchItem item : touchableList){
			item.reset();
		}
  		answerList.clear();
  		setallButtonEnable(true);
	}

	//arrange and add items to this nazo.
	private void setAnswerArea(){

		final OneTouchItem.OnTouchListener touchListener = new OneTouchItem.OnTouchListener() {

			public void OnTouch(OneTouchItem item) {
				NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
				Utils.debugLog("item touched " + item.getTag());
				// Duplicates cannot arrive here, because a box whose mark is showing ignores
				// further touches until reset.
				answerList.add(item.getTag());
				enableButton(resetButton, true);
				if (answerList .size() >= 2) {
					setallButtonEnable(false);
					enableButton(decideButton, true);
				}
			}
		};

		// Box i is placed at (68 + (i % 3) * 150, 75 + (i / 3) * 100); tag 7, for instance, sits
		// at (218, 275).
		ScrollView.Point offset = new ScrollView.Point(68.0f, 75.0f);

		for(int i = 0 ; i < 9 ; i++){
			OneTouchItem item = new OneTouchItem(
					offset.X + (i % 3) * 150.0f,
					offset.Y + (i / 3) * 100.0f,
					"check.png"
					);

			attachChild(item);
			item.setTag(i);
			touchableList.add(item);
			item.setListner(touchListener);
		}

		initializeItems();
	}

	private void initializeItems(){
		for(OneTouchItem item : touchableList){
			// Boxes stay inert when the puzzle is unreleased or already solved; unlike the other
			// sheets, no alpha is changed.
			if(!isReleased() || isSolved()){
				item.setEnable(false);
			}
		}
	}

	private void setallButtonEnable(boolean sw){
		for(OneTouchItem item : touchableList){
			item.setEnable(sw);
			//checkbox has to behave differantly from other buttons.
			//so the image shouldn't be changed.
		}
	}

	private boolean responseToAnswerButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
		boolean result = false;
		// A press remembers the box under it, and the release is passed on only if it is still
		// inside that same box, so sliding off cancels the pick.
		if(pSceneTouchEvent.isActionDown()){
			currentItem = null;
			for(OneTouchItem item : touchableList){
				if(item.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					currentItem = item;
					result = true;
					break;
				}
			}
		} else if(pSceneTouchEvent.isActionUp()){
			if(currentItem != null){
				if(currentItem.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
					result = currentItem.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				} else {
					currentItem = null;
				}
			}
		}

		return result;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		responseToAnswerButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

	}

	//OneTouchItem is basically a rectangle with a checkmark appearing on top of it per touch.
	static class OneTouchItem extends Rectangle implements TouchEnable{

		Sprite mark = null;
		OnTouchListener listner = new OnTouchListener();
		boolean enable = true;

		public OneTouchItem(float pX, float pY, String spritename) {
			super(pX, pY, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			setMark(spritename);
			setColor(Color.TRANSPARENT);
		}

		private void setMark(String filename){
			mark = Utils.makeSprite(0, 0, filename);
			attachChild(mark);
			// The rectangle takes the mark sprite's size, so the touch area matches the check
			// image.
			setWidth(mark.getWidth());
			setHeight(mark.getHeight());
			mark.setVisible(false);
		}

		public boolean isClicked(){
			// The mark's visibility doubles as the checked state.
			return mark.isVisible();
		}

		public void reset(){

			mark.setVisible(false);
		}

		public void setListner(OnTouchListener listner){
			this.listner = listner;
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

			boolean result = false;

			// Only releases on the mark of an enabled box count; the first one shows the mark and
			// fires the listener once.
			if(enable){
				if (pSceneTouchEvent.isActionUp()) {
					if(mark != null && mark.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
						if (!isClicked()) {
							mark.setVisible(true);
							listner.OnTouch(this);
						}
					}

					// Returns super's result for every release, repeated ones included; presses
					// and disabled boxes give false.
					result = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
			return result;
		}

		@Override
		public void setEnable(boolean sw) {
			enable = sw;
		}

		@Override
		public boolean getEnable() {
			return enable;
		}

		/**
		 * The default listener does nothing, so a box without setListner stays silent.
		 */
		static class OnTouchListener{
			public void OnTouch(OneTouchItem item){}
		}
	}
}
