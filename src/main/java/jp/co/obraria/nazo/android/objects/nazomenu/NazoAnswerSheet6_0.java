/*
 * Builds the answer sheet for the MIDDLE puzzle of act 6, which consists of four one-digit numeric
 * text fields in a row. Each touch is offered first to the field under the finger and then to the
 * base sheet. Deciding requires every field to be filled; the digits are then compared with a
 * fixed sequence whose last digit depends on whether the language is Spanish. A correct answer
 * clears the fields and reapplies the locking rule in initializeFields. Reset runs the base reset
 * and then empties the fields.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import android.text.InputType;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet1_2.BackgroundText;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet6_0 extends NazoAnswerSheet {

	public NazoAnswerSheet6_0(float pX, float pY, NZMenuLayer layer) {
		super(pX, pY, 6 , NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE , layer);
		initialize();
	}

	ArrayList<BackgroundText> inputFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();
	
	private void initialize() {
		setTextInputFields();
		setNazoButtons(650);
		// In English the hint button and hint items move down by 38 units.
		final float offset = Utils.isLanguegeEnglish() ? 38 : 0;
		setHintButton(738 + offset);
		setHintItems(920 + offset);
		
		if (!isReleased()) {
			setCannotAnswerPopup(370);
		}

	}
	
	private boolean fieldsCompleted() {
		
		for( BackgroundText t : inputFields ) {
			// Any field with empty text makes the input incomplete.
			if (t.getText().length() == 0 ) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected boolean determineTheAnswer() {
		
		// An empty field makes the answer wrong without comparing any digits.
		if (!fieldsCompleted()) return false;
		
		// Only the fourth digit differs between the Spanish answer and the answer for other
		// languages.
		if(Utils.isLanguageEs())
			return 
			inputFields.get(0).getText().equals("8") && inputFields.get(1).getText().equals("2") && 
			inputFields.get(2).getText().equals("1") && inputFields.get(3).getText().equals("6");
		else
			return 
				inputFields.get(0).getText().equals("8") && inputFields.get(1).getText().equals("2") && 
				inputFields.get(2).getText().equals("1") && inputFields.get(3).getText().equals("5");
	}
	
	@Override
	protected void onDecideButtonClick() {
		// The base handler runs before the completeness check, so it runs even when a field is
		// still empty.
		super.onDecideButtonClick();
		if(!fieldsCompleted())
			return;
		
		if(determineTheAnswer() ) {
			responseToAnswer(true);
			onResetButtonClick();
			// After a correct answer the locking rule is applied again, disabling the fields
			// unless the sheet is released and unsolved.
			initializeFields();
		} else {
			responseToAnswer(false);
		}
	}
	
	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		clearInputFields();
	}

	private void clearInputFields() {
		for(BackgroundText t : inputFields)
			t.setText("");
	}

	private void setTextInputFields() {
		final Point pos = new Point(10, 350);
		for (int i = 0; i < 4 ; i++) {
			// Each field sits 120 units to the right of the previous one, so i = 3 gives x = 10 +
			// 360 = 370, and every field is at y = 550.
			final BackgroundText target = new BackgroundText(pos.X + i * 120, 550 , "nazo3_btn1.png", 38, 18, new Point(10,4), new Point(90, 67));
			target.setPositionForcedBeingScrolled(new Point(-42,677));
			// Each field accepts a single character through a numeric keyboard, matching the
			// one-digit answers.
			target.setMaxTextLength(1);
			target.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			attachChild(target);
			inputFields.add(target);
		}
		initializeFields();
	}
	
	@Override
	protected boolean isAllFieldFinished() {
		int count = 0;
		for (BackgroundText field : inputFields) {
			if (field.getText().length() != 0) count++;
		}
		// This returns true only when all four fields hold text.
		return count >= 4;
	}
	
	private void initializeFields() {
		for (BackgroundText field : inputFields) {
			// A field stays editable only while the sheet is released and unsolved; in every other
			// case it is disabled and dimmed to DisableAlphaValue.
			if (isReleased() && !isSolved()) continue;
			field.setEnable(false);
			field.setAlpha(DisableAlphaValue);
		}
		
	}

	private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		for (BackgroundText field : inputFields) {
			if (field.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					// The first field that contains the touch takes it, and that field's result is
					// returned.
					return field.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// The field result is ignored, and the base sheet always receives the touch too.
		responseToTextFields(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}	
	
}
