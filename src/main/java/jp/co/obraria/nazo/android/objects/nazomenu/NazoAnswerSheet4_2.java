/*
 * Builds the answer sheet for act 4's KONAZO2 puzzle: two stacked groups of three text buttons,
 * and the player picks one button from each. A click selects the button and sets that group's
 * flag. Once both flags are set the decide button is enabled. Deciding checks whether the second
 * upper button and the third lower button are the ones selected. Reset clears both groups and
 * flags, and clickability follows the story state, which is read again after every decision.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

import android.opengl.GLES20;

public class NazoAnswerSheet4_2 extends NazoAnswerSheet {

	/**
	 * Upper group, with captions nazo4_2_btn_title1 to 3; the answer expects index 1 here.
	 */
	ArrayList<TextButton> workButtons = new ArrayList<TextButton>();
	ArrayList<TextButton> firstPlaceButton = new ArrayList<TextButton>();
	/**
	 * Set by a click in the matching group and cleared only by resetAllButtons; both must be true
	 * before isAnswerReady allows deciding.
	 */
	boolean workSelected = false;
	boolean placeSelected = false;

	public NazoAnswerSheet4_2(float pX, float pY, NZMenuLayer parentLayer) {
		super(pX, pY, 4, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, parentLayer);
		initialize();
	}

	private void initialize() {
		makeButtons();
		setNazoButtons(710.0F);

		setHintButton(782.0F);
		setHintItems(1000.0F);
		if (!isReleased()) {
			setCannotAnswerPopup(350.0F);
		}
	}

	private void makeButtons() {
		// English text needs more room above the buttons, so the upper group starts lower: button
		// i sits at offsetY + 74i, for example 152 + 148 = 300 for the third English button.
		float offsetY = Utils.isLanguegeEnglish() ? 152 : 137;
		for (int i = 0; i < 3; i++) {
			TextButton workButton = new TextButton(50.0F, offsetY
				+ i * 74, Utils.getRString("nazo4_2_btn_title" + (1 + i)), "nazo1_btn10.png");
			workButtons.add(workButton);
			attachChild(workButton);
			workButton.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(final ButtonSprite pButtonSprite,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					// select() also disables the clicked button, so it cannot be clicked again
					// until reset.
					workSelected = true;
					((TextButton) pButtonSprite).select();
					Utils.debugLog("nazo4-2 selected");
					enableButton(resetButton, true);
					enableButton(decideButton, isAnswerReady());
				}
			});
		}
		for (int i = 0; i < 3; i++) {
			// The lower group starts at a fixed 408 whatever the language, so its buttons sit at
			// 408, 482 and 556.
			TextButton firstPlaceButton2 = new TextButton(50.0F, 408
				+ i * 74, Utils.getRString("nazo4_2_btn_title" + (4 + i)), "nazo1_btn10.png");
			firstPlaceButton.add(firstPlaceButton2);
			attachChild(firstPlaceButton2);
			firstPlaceButton2.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(final ButtonSprite pButtonSprite,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					placeSelected = true;
					((TextButton) pButtonSprite).select();
					Utils.debugLog("nazo4-2 selected");
					enableButton(resetButton, true);
					enableButton(decideButton, isAnswerReady());
				}
			});
		}
		// Runs after both groups exist, so the story state can disable and dim all six buttons
		// together.
		updateButtonClickable();
	}

	/**
	 * The buttons are clickable only while the puzzle is sovable and not yet solved; otherwise
	 * every button is disabled and faded to DisableAlphaValue.
	 */
	private void updateButtonClickable() {
		boolean clickable =
			StatusManager.getInstance().getStoryManager().getAct(4)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSovable();
		boolean isSolved =
			StatusManager.getInstance().getStoryManager().getAct(4)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSolved();
		if (isSolved) {
			clickable = false;
		}
		for (final TextButton textButton : workButtons) {
			textButton.setEnable(clickable);
			if (!clickable) {
				textButton.setAlpha(DisableAlphaValue);
			}
		}
		for (final TextButton textButton : firstPlaceButton) {
			textButton.setEnable(clickable);
			if (!clickable) {
				textButton.setAlpha(DisableAlphaValue);
			}
		}
	}

	private boolean isAnswerReady() {
		if (placeSelected && workSelected) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sprite button with a centred white caption; it keeps its own selected flag so
	 * determineTheAnswer can read the choice after the click.
	 */
	private static class TextButton extends NZButtonSprite {

		boolean selected = false;

		public TextButton(float pX, float pY, String title, String sprite) {
			super(pX, pY, Utils.getTextureRegion(sprite), Utils.getBaseGameActivity()
				.getVertexBufferObjectManager());
			// Standard alpha blending, so the alpha set by updateButtonClickable shows as fading.
			this.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			NZText text =
				new NZText(title, 10.0F,
					10.0F, 30.0F,
					Color.WHITE, this.getWidth(), this.getHeight(), HorizontalAlign.CENTER);

			this.attachChild(text);
		}

		public void select() {
			setEnable(false);
			switchShadow(false);
			selected = true;
		}

		public void unselect() {
			setEnable(true);
			switchShadow(true);
			selected = false;
		}

		public boolean isSelected() {
			return selected;
		}

	}

	/**
	 * Correct only when the middle upper button (index 1) and the bottom lower button (index 2)
	 * are both selected.
	 */
	@Override
	protected boolean determineTheAnswer() {
		return workButtons.get(1).isSelected() && firstPlaceButton.get(2).isSelected();
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		responseToAnswer(determineTheAnswer());
		// Reads the puzzle state again after responseToAnswer, so the buttons become disabled if
		// that decision changed it.
		updateButtonClickable();
	}

	/**
	 * unselect re-enables each button and restores its shadow; clearing the flags lets
	 * responaseToButtons pass touches to both groups again.
	 */
	private void resetAllButtons() {
		for (TextButton w : workButtons) {
			w.unselect();
		}
		for (TextButton p : firstPlaceButton) {
			p.unselect();
		}
		workSelected = false;
		placeSelected = false;
	}

	@Override
	protected void onResetButtonClick() {
		resetAllButtons();
		super.onResetButtonClick();
	}

	/**
	 * Forwards a scene touch to the first button under it. The upper group is checked only while
	 * workSelected is false and the lower group only while placeSelected is false, so a group that
	 * already has a pick ignores further touches here.
	 */
	private boolean responaseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
		float pTouchAreaLocalY) {
		if (!workSelected) {
			for (final TextButton num : workButtons) {
				if (num.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					return num.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				}
			}
		}
		if (!placeSelected) {
			for (final TextButton num : firstPlaceButton) {
				if (num.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					return num.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
		float pTouchAreaLocalY) {
		// The button's result is discarded; the superclass decides what onAreaTouched returns.
		responaseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
