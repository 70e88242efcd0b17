package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.nazomenu.NZMenuHintPopuoScene.HintView.OnSkipButtonListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * The menu's sliding nazo sheet panel: holds the act's answer view (the big nazo view for act 10),
 * scrolled to the given offset, and passes touches and the hint skip listener on to it. A right
 * answer shows the right-answer view; once a middle nazo is solved, the big nazo view takes the
 * act's place and reveals the act's line of the lyrics.
 */
public class NazoAnwserView extends Rectangle {

	private NazoActAnwserView answerView = null;
	private NZMenuLayer menuLayer = null;
	private OnSkipButtonListener skipListener = null;

	public NazoAnwserView(int act, float yOffset, NZMenuLayer menuLayer) {
		super(0, 0, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		setColor(Color.TRANSPARENT);
		this.menuLayer = menuLayer;
		if (act == 10) {
			BigNazoView bigNazoView = new BigNazoView(this, menuLayer);
			bigNazoView.initialize();
			setAnswerView(bigNazoView);
		} else {
			setAnswerView(new NazoActAnwserView(act, this, menuLayer));
			answerView.setRightAnswerListener(new NazoAnswerSheet.RightAnswerListener() {
				@Override
				public void onRightAnswer(final int act, NAZOTYPE type) {
					CorrectAnswerView view = new CorrectAnswerView(type == NAZOTYPE.MIDDLE, false);
					if (type == NAZOTYPE.MIDDLE) {
						view.setOnCloseListener(new CorrectAnswerView.OnCloseListener() {
							@Override
							public void onClose() {
								showSolvedLyrics(act);
							}
						});
					}
					Utils.getBaseGameActivity().pushScene(view);
				}
			});
		}
		answerView.moveToYPosition(yOffset);
	}

	private void setAnswerView(NazoActAnwserView view) {
		answerView = view;
		answerView.setSkipListener(skipListener);
		setWidth(view.getWidth());
		setHeight(view.getHeight());
		attachChild(view);
	}

	private void showSolvedLyrics(int act) {
		Utils.removeEntity(answerView);
		BigNazoView bigNazoView = new BigNazoView(this, menuLayer);
		bigNazoView.hideText(act);
		bigNazoView.initialize();
		setAnswerView(bigNazoView);
		bigNazoView.showRightAnswerAnimation(act);
	}

	public void openNazoSheetView(int act, NAZOTYPE type) {
		answerView.openNazoView(act, type, true);
	}

	public void closeAllNazoSheet() {
		answerView.closeAllSheet(NAZOTYPE.UNKNOWN);
	}

	public void setSkipListener(OnSkipButtonListener skipListener) {
		this.skipListener = skipListener;
		answerView.setSkipListener(skipListener);
	}

	@Override
	public boolean contains(float pX, float pY) {
		return answerView.contains(pX, pY);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return answerView.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
}
