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
 * scrolled to the given offset, and passes touches and the hint skip listener on to it.
 */
public class NazoAnwserView extends Rectangle {

	private NazoActAnwserView answerView = null;

	public NazoAnwserView(int act, float yOffset, NZMenuLayer menuLayer) {
		super(0, 0, 0, 0, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		setColor(Color.TRANSPARENT);
		if (act == 10) {
			BigNazoView bigNazoView = new BigNazoView(this, menuLayer);
			bigNazoView.initialize();
			answerView = bigNazoView;
		} else {
			answerView = new NazoActAnwserView(act, this, menuLayer);
		}
		setWidth(answerView.getWidth());
		setHeight(answerView.getHeight());
		attachChild(answerView);
		answerView.moveToYPosition(yOffset);
	}

	public void openNazoSheetView(int act, NAZOTYPE type) {
		answerView.openNazoView(act, type, true);
	}

	public void closeAllNazoSheet() {
		answerView.closeAllSheet(NAZOTYPE.UNKNOWN);
	}

	public void setSkipListener(OnSkipButtonListener skipListener) {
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
