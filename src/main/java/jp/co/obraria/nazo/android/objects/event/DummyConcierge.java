/*
 * Builds a static look-alike of the concierge board from fixed images and sample values: frame and
 * arrows, chapter titles, a puzzle number line, a puzzle image, hint text, two status displays,
 * two item images and two faded buttons. initialize runs its steps in order; fonts load before any
 * text is made, and setChapterTitle precedes setKonazo, which places parts from the title sprites'
 * position and height. The buttons get no click listeners. remove detaches each part and clears
 * every field.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.concierge.ConciergeBoardContext;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.util.color.Color;

public class DummyConcierge extends Sprite{
	Sprite conciergeFrame = null;
	Sprite arrowLeft = null;
	Sprite arrowRight = null;
	Sprite conTitleCh1 = null;
	Sprite conTitleCh2 = null;
	Text nazoInfoText = null;
	ConciergeBoardContext.StoryStatus actStatus = null;
	Sprite konazo = null;
	Text hintItemText = null;
	NZButtonSprite skipButton = null;
	NZButtonSprite answerButton = null;
	ConciergeBoardContext.StoryStatus chapterStatus = null;
	Sprite item1 = null;
	Sprite item2 = null;
	
	Font blackFont = null;
	Font whiteFont = null;
	
	public DummyConcierge(float pX, float pY) {
		super(pX,
			  pY,
			  TextureCache.getTextureRegion("con_bg.png"),
			  Utils.getBaseGameActivity().getVertexBufferObjectManager());
		initialize();
	}

	private void initialize() {
		loadFont();
		// 各アイテムを初期化
		setFrame();
		setChapterTitle();
		setKonazo();
		setItems();
	}

	private void loadFont() {
		// Black 24 for body text, white 26 for the button labels.
		blackFont = Utils.getSharedFont(24,  Color.BLACK);
		whiteFont = Utils.getSharedFont(26,  Color.WHITE);
	}

	private void setFrame() {
		conciergeFrame = Utils.makeSprite(0, 0, "con_bg_on.png");
		arrowLeft = Utils.makeSprite(0, 0, "con_bg_left_on.png");
		arrowRight = Utils.makeSprite(0, 0, "con_bg_right_on.png");
		conciergeFrame.setPosition(7, 7);
		arrowLeft.setPosition(18, 400);
		// The right arrow sits 20 pixels in from the background's right edge, on the same row as
		// the left arrow at x 18.
		arrowRight.setPosition(getWidth() - arrowRight.getWidth()-20, 400);
		attachChild(conciergeFrame);
		attachChild(arrowLeft);
		attachChild(arrowRight);

	}
	
	private void setChapterTitle(){
		conTitleCh1 = Utils.makeSprite(0,0, "con_title_act1.png");
		conTitleCh2 = Utils.makeSprite(0,0, "con_title_ch2.png");
		// The puzzle number is fixed at 1 through the format string.
		nazoInfoText = Utils.makeStandardText(String.format(Utils.getRString("concierge_nazo_title_number"), 1), 100, 145, 420, 30, blackFont);
		float startPosition = 100f;
		// The act title ends 30 pixels left of centre 320 and the chapter title starts at centre;
		// a 200-wide act title lands at x 90.
		conTitleCh1.setPosition(320f - conTitleCh1.getWidth() - 30f, startPosition);
		conTitleCh2.setPosition(320f, startPosition);
		attachChild(conTitleCh1);
		attachChild(conTitleCh2);
		attachChild(nazoInfoText);
	}
	
	private void setKonazo(){
		actStatus = new ConciergeBoardContext.StoryStatus(0, 0, 4, 1);
		
		konazo = Utils.makeSprite(0,0, "konazo_1_1.png");
		
		hintItemText = Utils.makeStandardText(Utils.getRString("concierge_hint_title"), 100, 545, 340, 30, blackFont);

		answerButton = Utils.makeNZButtonSprite(170, 450, "con_ans_btn.png");
		Text answerText = Utils.makeStandardText(Utils.getRString("concierge_button_anwsersheet"), 0, 0, answerButton.getWidth(), answerButton.getHeight(), whiteFont);
		answerText.setPosition(answerButton.getWidth() / 2 - 60 , 11);
		answerButton .attachChild(answerText);
		// Semi-transparent and with no listener, so it only looks like the real button.
		answerButton.setAlpha(0.2f);
		attachChild(answerButton);
		
		// Placed 60 below the act title's top, so conTitleCh1 must already be positioned.
		actStatus.setPosition(getWidth() / 2 + 320 - actStatus.getWidth() - 90 , conTitleCh1.getY() + 60);
		// Centred horizontally and placed 170 below the chapter title's height.
		konazo.setPosition(320 - konazo.getWidth() / 2,  conTitleCh2.getHeight() + 170);
		
		attachChild(actStatus);
		attachChild(konazo);
		attachChild(hintItemText);
	}
	
	private void setItems(){
		chapterStatus = new ConciergeBoardContext.StoryStatus(0, 0, 9, 2);
		item1 = Utils.makeSprite(0,0, "item1_3.png");
		item2 = Utils.makeSprite(0,0, "item1_4.png");
		
		chapterStatus.setPosition(getWidth() / 2 + 320 - chapterStatus.getWidth() - 120 , 560);
		item1.setScale(0.5f);
		// Subtracts half the width, matching the 0.5 scale, plus 60 from 320, so item1 sits left
		// of centre and item2 starts at 320; a 200-wide image gives x 160.
		item1.setPosition(320 - item1.getScaleX() * item1.getWidth() - 60, 680 - item1.getHeight() / 2);
		item2.setScale(0.5f);
		item2.setPosition(320,  680 - item2.getHeight() / 2);
		
		skipButton = Utils.makeNZButtonSprite(170, 760, "con_ans_btn.png");
		Text skiptext = Utils.makeStandardText(Utils.getRString("concierge_button_skip"), 0, 0, skipButton.getWidth(), skipButton.getHeight(), whiteFont);
		skiptext.setPosition(skipButton.getWidth() / 2 - 105 , 11);
		skipButton .attachChild(skiptext);
		// Faded like the answer button and also given no listener.
		skipButton.setAlpha(0.2f);
		attachChild(skipButton);
		
		attachChild(chapterStatus);
		attachChild(item1);
		attachChild(item2);
	}

	/**
	 * ダミーコンシェルジュの各パーツを取り除くためのメソッド。
	 * テクスチャはアンロードしない。
	 */
	public void remove() {
		Utils.removeEntity(conciergeFrame);
		Utils.removeEntity(arrowLeft);
		Utils.removeEntity(arrowRight);
		Utils.removeEntity(conTitleCh1);
		Utils.removeEntity(conTitleCh2);
		Utils.removeEntity(nazoInfoText);
		Utils.removeEntity(konazo);
		Utils.removeEntity(hintItemText);
		Utils.removeEntity(answerButton);
		Utils.removeEntity(skipButton);
		Utils.removeEntity(actStatus);
		Utils.removeEntity(chapterStatus);
		Utils.removeEntity(item1);
		Utils.removeEntity(item2);
		
		// Fields are cleared after detaching so this sprite no longer holds its parts.
		conciergeFrame = null;
		arrowLeft = null;
		arrowRight = null;
		conTitleCh1 = null;
		conTitleCh2 = null;
		nazoInfoText = null;
		konazo = null;
		hintItemText = null;
		skipButton = null;
		answerButton = null;
		actStatus = null;
		chapterStatus = null;
		item1 = null;
		item2 = null;
	}
	
}
