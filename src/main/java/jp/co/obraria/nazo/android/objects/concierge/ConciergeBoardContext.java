/*
 * A transparent 640x960 rectangle that builds the board for one act and chapter from story status.
 * It shows title sprites, nazo info text, a nazo image with a solved overlay, answer and skip
 * buttons, and a centered row of hint sprites with gotten markers. Construction runs setObjects
 * once, and the fonts are loaded before the text that uses them. onShowed must be called
 * afterwards to disable skip for the current or unreleased chapter. Button clicks go to an
 * optional ConciergeListener, and setAlpha fades every built child. The nested StoryStatus draws a
 * wrapped row of on/off markers.
 */
package jp.co.obraria.nazo.android.objects.concierge;

import java.util.ArrayList;

import android.opengl.GLES20;

import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus;
import jp.co.obraria.nazo.android.objects.status.ProgressBean;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class ConciergeBoardContext extends Rectangle {

	/**
	 * Act and Chapter are fixed at construction and select which status every set* method reads.
	 */
	int Act = 0;
	int Chapter = 0;
	NZButtonSprite answerButton = null;
	NZButtonSprite skipButton = null;
	StoryStatusManager SM = null;
	ConciergeListener listener = null;
	Sprite actTitle = null;
	Sprite title = null;
	Text nazoInfo = null;
	Sprite nazoImage = null;
	Sprite solvedImg = null;
	ArrayList<NZActionSprite> itemList = null;
	
	
	public ConciergeBoardContext(int act, int chapter) {
		super(0f, 0f, 640f, 960f, Utils.getBaseGameActivity().getVertexBufferObjectManager());
		Act = act;
		Chapter = chapter;
		this.setColor(Color.TRANSPARENT);

		SM = StatusManager.getInstance().getStoryManager();
		setObjects();
	}
	
	private void setObjects() {
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		setTitles();
		// Must run before setNazoInfo and setButtons, which read these font fields; setTitles uses
		// no font.
		loadFont();
		
		setNazoInfo();
		setNazoImage();
		
		setButtons();
		
		setItems();
	}
	
	Font skipTextFont = null;
	Font nazoInfoFont = null;
	
	private void loadFont() {
		skipTextFont = Utils.getSharedFont(26, Color.WHITE);
		nazoInfoFont = Utils.getSharedFont(24, Color.BLACK);
	}
	
	public static interface ConciergeListener {
		public void onSkipButtonClicked(int act, int chapter);

		/**
		 * Receives the chapter's konazo number, not the chapter index.
		 */
		public void onAnswerPageClicked(int act, int konazoId);
	}

	public void setConciergeListener(ConciergeListener l) {this.listener = l;}
	
	private void setItems() {
		ActNazoStatus actStatus = SM.getAct(Act);
		itemList = new ArrayList<NZActionSprite>();
		
		ArrayList<ActNazoStatus.NZHint> hints = actStatus.getHints(Chapter);
		// Starts at -160 and gains 160 per hint, ending at 160*(n-1), the distance between the
		// first and last item; for 3 hints, 320 gives px = 160, so the items sit at 160, 320 and
		// 480, centered on x = 320.
		float itemwidth = -160f;
		
		for(int i=0;i<hints.size();i++) {
			String filename = hints.get(i).getFilename();
			TexturePackerTextureRegion texture = (TexturePackerTextureRegion) TextureCache.getTextureRegion(filename);
			float offsetX = 0f;
			float offsetY = 0f;
			// Shifts a trimmed texture by the gap between its trimmed region's center and the full
			// source image's center; width 100, sourceX 20, sourceWidth 200 gives 50 + 20 - 100 =
			// -30.
			if(texture.isTrimmed()) {
				offsetX = texture.getWidth() / 2f + texture.getSourceX() - texture.getSourceWidth() / 2;
				offsetY = texture.getHeight() / 2f + texture.getSourceY() - texture.getSourceHeight() / 2;
			}
			NZActionSprite itemImage = new NZActionSprite(0, 0, texture, Utils.getBaseGameActivity().getVertexBufferObjectManager());
			itemImage.setTrimOffsetX(offsetX);
			itemImage.setTrimOffsetY(offsetY);
			itemImage.setScale(0.5f);
			itemwidth += 160f;
			itemList.add(itemImage);
		}
		
		float px = 320f - itemwidth / 2.0f;
		float offsetx = 0f;
		for(int i=0;i<itemList.size();i++) {
			NZActionSprite item = itemList.get(i);
			// Items keep a 160px step and a fixed y of 690, plus each item's trim offset.
			item.setPosition(px + offsetx + item.getTrimOffsetX() - 15f, 690f + item.getTrimOffsetY());
			offsetx += 160f;
			attachChild(item);
		}
		
		// Gotten hints get a con_clear2 marker scaled by 1.6 and centered in the item's local
		// coordinates.
		for(int i=0;i<hints.size();i++) {
			Sprite item = itemList.get(i);
			boolean got = hints.get(i).isGotten();
			if(got) {
				Sprite gotImage = Utils.makeSprite(0f, 10f, "con_clear2.png");
				gotImage.setScale(1.6f);
				gotImage.setPosition(item.getWidth() / 2.0f - gotImage.getWidth() / 2.0f, item.getHeight() / 2.0f - gotImage.getHeight() / 2.0f);
				item.attachChild(gotImage);
			}
		}
	}
	
	private void setButtons() {
		setAnserButton();
		
		skipButton = Utils.makeNZButtonSprite(170f, 775f, "con_ans_btn.png");
		skipButton.setSemitransparentWhenDisable(true);
		
		final Text skiptext = Utils.makeStandardText(Utils.getRString("concierge_button_skip"), 0f, 12.5f, skipButton.getWidth(), skipButton.getHeight(), skipTextFont);
		skiptext.setHorizontalAlign(HorizontalAlign.CENTER);
		skipButton.attachChild(skiptext);
		attachChild(skipButton);
		
		skipButton.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(listener != null) {
					listener.onSkipButtonClicked(Act, Chapter);
				}
			}
		});
	}
	
	/**
	 * Derives the current chapter as the current act's chapter plus one when its front-chapter
	 * flag is set, and disables skip on that exact board. It then derives the released chapter the
	 * same way and disables skip for any later board. This method only disables and never
	 * re-enables.
	 */
	public void onShowed() {
		ProgressBean current = StatusManager.getInstance().getProgressManager().getProgressInfo();
		int act = current.getCurrentAct();
		int chp = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getCurrentChapter();
		if (StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).isFrontChapterFlag()) {
			chp++;
		}
		
		if (Act == act && Chapter == chp) {
			skipButton.setEnable(false);
			skipButton.setEffectEnable(false);
		}
		
		int releasedAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
		int releasedChapter;
		if (StatusManager.getInstance().getProgressManager().getActDetailProgress().get(releasedAct).isFrontChapterFlagReleased()) {
			releasedChapter = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(releasedAct).getReleasedChapter() + 1;
		} else {
			releasedChapter = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(releasedAct).getReleasedChapter();
		}
		// True when Act is past the released act, or is the same act with a later chapter; with
		// release at act 2 chapter 3, act 2 chapter 4 and all of act 3 are disabled, while act 2
		// chapter 3 stays enabled.
		if ((releasedAct <= Act) && ((releasedAct != Act) || (releasedChapter < Chapter))) {
			skipButton.setEnable(false);
		}
		
	}
	
	private void setAnserButton() {
		ActNazoStatus actStatus = SM.getAct(Act);
		ChapterNazoStatus chapter = actStatus.getChapter().get(Chapter);
		// No answer button is made for UNKNOWN or KONAZO4 first nazo types, so answerButton stays
		// null, which onAreaTouched and setAlpha check.
		if (chapter.getNazo(0).getType() != NazoActAnwserView.NazoAnswer.NAZOTYPE.UNKNOWN && chapter.getNazo(0).getType() != NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO4 ) {
			answerButton = Utils.makeNZButtonSprite(170f, 465f, "con_ans_btn.png");
			
			final Text answertext = Utils.makeStandardText(Utils.getRString("concierge_button_anwsersheet"), 0f, 12.5f, answerButton.getWidth(), answerButton.getHeight(), skipTextFont);
			answertext.setHorizontalAlign(HorizontalAlign.CENTER);
			answerButton.attachChild(answertext);
			answerButton.setZIndex(20);

			attachChild(answerButton);

			// The konazo number is captured once here, so later status changes don't alter what
			// the click reports.
			final int konazon = chapter.getKonazoN();
			answerButton.setOnClickListener(new ButtonSprite.OnClickListener() {
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(listener != null) {
						listener.onAnswerPageClicked(Act, konazon);
					}
				}
			});
			
			// The button is enabled only when the event manager reports event 21 shown for (1, 2);
			// otherwise it is disabled, semitransparent and without effect.
			if (!StatusManager.getInstance().getEventManager().isEvent21Showed(1, 2)) {
				answerButton.setSemitransparentWhenDisable(true);
				answerButton.setEnable(false);
				answerButton.setEffectEnable(false);
			} else {
				answerButton.setSemitransparentWhenDisable(false);
				answerButton.setEffectEnable(true);
				answerButton.setEnable(true);
			}
		}
	}

	private void setNazoImage() {
		ActNazoStatus actStatus = SM.getAct(Act);
		ChapterNazoStatus chapter = actStatus.getChapter().get(Chapter);
		int konazon = chapter.getKonazoN();

		// Chapter 0 always tries the image; other chapters skip it when the first nazo type is
		// UNKNOWN, and the image only appears if the konazo_<act>_<n>.png file exists.
		if(chapter.getNazo(0).getType() == NazoActAnwserView.NazoAnswer.NAZOTYPE.UNKNOWN && Chapter != 0) {
			// nop
		} else {
			String filename = "konazo_" + Act + "_" + konazon + ".png";
			if(Utils.isFileExisting(filename)) {
				nazoImage = Utils.makeSprite(60f, 200f, filename);
				Utils.debugLog("concon : Chapter : " + Chapter);
				// Centered horizontally 10px left of the middle; chapter 0 has its top at y = 200,
				// and other chapters are vertically centered on y = 330.
				if (Chapter == 0) {
					nazoImage.setPosition(this.getWidth() / 2.0f - nazoImage.getWidth() / 2.0f - 10f, 200f);
				} else {
					nazoImage.setPosition(this.getWidth() / 2.0f - nazoImage.getWidth() / 2.0f - 10f, 330f - nazoImage.getHeight() / 2.0f);
				}
	
				nazoImage.setZIndex(10);
				this.attachChild(nazoImage);
				
				boolean solved = chapter.getNazo(0).isSolved();
				if(solved) {
					solvedImg = Utils.makeSprite(0f, 0f, "con_clear1.png");
					solvedImg.setPosition(nazoImage.getWidth() / 2.0f - solvedImg.getWidth() / 2.0f, nazoImage.getHeight() / 2.0f - solvedImg.getHeight() / 2.0f);
					nazoImage.attachChild(solvedImg);
				}
			}
		}
	}
	
	private void setNazoInfo() {	
		ActNazoStatus actStatus = SM.getAct(Act);
		ChapterNazoStatus chapter = actStatus.getChapter().get(Chapter);
		int konazon = chapter.getKonazoN();

		// Konazo 0 outside chapter 0 takes the "none" text even for chapter 11; chapter 11
		// otherwise gets the chunazo text; other chapters get the numbered text; chapter 0 gets no
		// text.
		if(konazon == 0 && Chapter != 0) {
			nazoInfo = Utils.makeStandardText(Utils.getRString("concierge_nazo_title_none"), 100f, 145f, 420f, 30f, nazoInfoFont);
		} else 	if(Chapter == 11) {
			nazoInfo = Utils.makeStandardText(Utils.getRString("concierge_nazo_title_chunazo"), 100f, 145f, 420f, 30f, nazoInfoFont);
		} else if(Chapter != 0) {
			nazoInfo = Utils.makeStandardText(String.format(Utils.getRString("concierge_nazo_title_number"), konazon), 100f, 145f, 420f, 30f, nazoInfoFont);
		}
		if(nazoInfo != null) this.attachChild(nazoInfo);
	}

	// 幕とサブタイトルをつける
	private void setTitles() {
		// The initial coordinates are overwritten right away: the act title is centered on x = 250
		// and the chapter title on x = 350.
		actTitle = Utils.makeSprite(220f, 95f, "con_title_act"+Act+".png");
		actTitle.setPosition(250f - actTitle.getWidth() / 2.0f, 95f);
		this.attachChild(actTitle);
		
		title = Utils.makeSprite(290f, 100f, "con_title_ch"+Chapter+".png");
		title.setPosition(350f - title.getWidth() / 2.0f, 100f);
		this.attachChild(title);
		
		// Chapters 1 to 10 align the chapter title with the act title at y = 95; other chapters
		// stay at 100.
		if(Chapter > 0 && Chapter <= 10) {
			title.setPosition(title.getX(), 95f);
		}
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Each button containing the touch gets it first, then default handling decides the
		// result; the buttons' return values are ignored.
		if(answerButton != null && answerButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) { answerButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY); }
		if(skipButton != null && skipButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) { skipButton.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY); }
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	
	@Override
	public void setAlpha(float pAlpha) {
		if(answerButton != null) answerButton.setAlpha(pAlpha);
		if(skipButton != null) skipButton.setAlpha(pAlpha);
		if(actTitle != null) actTitle.setAlpha(pAlpha);
		if(title != null) title.setAlpha(pAlpha);
		if(nazoInfo != null) nazoInfo.setAlpha(pAlpha);
		if(nazoImage != null) nazoImage.setAlpha(pAlpha);
		if(solvedImg != null) solvedImg.setAlpha(pAlpha);
		// Fades each item and its direct children, which include the gotten marker.
		if(itemList != null) {
			for(Sprite s : itemList) {
				s.setAlpha(pAlpha);
				for(int i=0;i<s.getChildCount();i++) {
					IEntity e = s.getChildByIndex(i);
					e.setAlpha(pAlpha);
				}
			}
		}
	}
	
	public int getChapter() {return Chapter;}
	public int getAct() {return Act;}
	
	/**
	 * Shows length markers laid out 14px apart and wrapped every delimiterlength markers, with the
	 * 1-based current marker showing the on image.
	 */
	public static class StoryStatus extends Entity {
		ArrayList<OnOffButtonSprite> list = new ArrayList<OnOffButtonSprite>();
		int length = 0;
		int current = 0;
		/**
		 * The default of 10000 keeps up to 10000 markers on one row.
		 */
		int delimiterlength = 10000;
		
		public StoryStatus(float pX, float pY, int length, int current, int delimiterlength) {
			super(pX, pY);
			this.length = length;
			this.current = current;
			this.delimiterlength = delimiterlength;
			setImages();
		}
		
		public StoryStatus() {
			this(0f, 0f, 4, 0, 10000);
		}
		
		public StoryStatus(float pX, float pY, int length, int current) {
			this(pX, pY, length, current, 10000);
		}
		
		private void setImages() {
			// Counts the extra rows and lifts the grid 11px per extra row; length 12 with a
			// delimiter of 5 gives 2, so marker 7 lands at x = 14, y = height + 6 - 22.
			final int ystartOffset = (length-1) / delimiterlength;
			for(int i = 1;i <= length; i++) {
				OnOffButtonSprite img = new OnOffButtonSprite("story_status2.png");
				img.setOffImage("story_status1.png");
				img.setPosition(((i - 1) % delimiterlength) * 14f, ((i-1)/delimiterlength)*(img.getHeight()+6f)-ystartOffset*11);
				// Only index current shows story_status2, and all others show story_status1; a
				// current of 0 highlights none.
				img.switchImage(i == current);
				list.add(img);
				attachChild(img);
			}
		}
		
		@Override
		public void setAlpha(float pAlpha) {
			for(OnOffButtonSprite e : list) e.setAlpha(pAlpha);
			super.setAlpha(pAlpha);
		}
		
		public void setCurrent(int c) {
			// c is 1-based; a value outside 1..length leaves every marker showing the off image.
			for(int i=1;i<=length;i++) {
				OnOffButtonSprite img = list.get(i-1);
				img.switchImage(i == c);
			}
		}
		
		public void setLength(int l) {
			for(OnOffButtonSprite s : list) s.detachSelf();
			// Empties the list before setImages rebuilds it with the new length.
			list.removeAll(list);
			this.length = l;
			setImages();
		}
		
		public float getWidth() {
			// The first marker's width times the marker count; 4 markers of width 10 give 40.
			return length == 0 ? 0f : list.get(0).getWidth() * list.size();
		}
	}
}
