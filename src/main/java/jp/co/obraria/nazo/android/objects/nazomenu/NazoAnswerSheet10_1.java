/*
 * A tap-to-number puzzle sheet. It shows a header image, then a 4-column grid of 23 character
 * images, each covered by a TouchableNumberRectangle, then a second image and the nazo, hint and
 * item controls below. Each accepted tap stamps the touched cell with a counter that rises 1, 2,
 * 3, and the third tap enables the decide button. Confirming stores all 23 tags as strings in the
 * story manager's big-nazo record, and construction reloads that record to restore the grid. The
 * answer is right when cell 13 holds 1, cell 0 holds 2 and cell 19 holds 3.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.ClickableRectangle.OnClickListener;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet2_2.TouchableNumberRectangle;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class NazoAnswerSheet10_1 extends BigNazoAnswerSheet {

	private static String[] sheetName = new String[]{"nazo_act10_common"};
	ArrayList<TouchableNumberRectangle> answerButtons = new ArrayList<TouchableNumberRectangle>();
	/**
	 * Count of taps so far, and the number given to the next tapped cell; 3 or more blocks further
	 * taps and allows deciding.
	 */
	int touchIndex = 0;
	
	public NazoAnswerSheet10_1(float pX, float pY) {
		super(pX, pY, 10, NAZOTYPE.KONAZO1);
		setAlpha(0.0f);
		loadSpriteSheets(true);
		initialize();
	}

	
	private void initialize(){
		String firstImageName, nextImageName;
		
		if(Utils.isLanguageJapanese()){
			firstImageName = new String("konazo10_1_0.png");
			nextImageName = new String("konazo10_1_1.png");
		} else if(Utils.isLanguegeEnglish()){
			firstImageName = new String("konazo10_1_0_en.png");
			nextImageName = new String("konazo10_1_1_en.png");
		} else if (Utils.isLanguageZh()) {
            firstImageName = "konazo10_1_0_zh.png";
            nextImageName = "konazo10_1_1_zh.png";
        } else {
			firstImageName = new String("konazo10_1_0_es.png");
			nextImageName = new String("konazo10_1_1_es.png");
		}
		
		Sprite firstImage = Utils.makeSprite(12.0f, 0.0f, firstImageName);
		attachChild(firstImage);
		
		initAnwserButtons();

		Sprite nextImage = Utils.makeSprite(0.0f, getHeight(), nextImageName);
		attachChild(nextImage);
		setHeight(getHeight() + nextImage.getHeight());
		
		// English and Spanish layouts are 52 units taller, so the controls move down; for example,
		// the nazo buttons sit at 1953 instead of 1901.
		float langOffset = (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) ? 52: 0;
		
		setNazoButtons(1901.0f +langOffset);
		setHintButton(1982.0f + langOffset);
		setHintItems(2110.0f + langOffset);
		
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(type).getAnswer();
		
		if(answer != null){
			enableButton(resetButton, true);
		}
	}
	
	@Override
	protected void onSheetClosed() {
		Utils.debugLog("spriteSheet Unload");
	}
	
	
	private void initAnwserButtons() {
		
		// The grid starts 60 units below the header image, whose height is the sheet height at
		// this point.
		ScrollView.Point origin = new ScrollView.Point(15, getHeight() + 60);
		ScrollView.Point offset = new ScrollView.Point(113, 250);
		
		Sprite chara = null;
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				enableButton(resetButton, true);
				// Incremented before setIndex, so the first tapped cell gets 1 and the third gets
				// 3.
				touchIndex++;
				((TouchableNumberRectangle)pClickableRec).setIndex(touchIndex);
				
				if(touchIndex >= 3){
					enableButton(decideButton, true);
				}
			}
			
		};
		
		for(int i=0; i<23; i++){
			// Cell i sits in column i%4 and row i/4; for example, i=13 gives column 1 and row 3,
			// so x=15+113=128 and y=origin.Y+750.
			chara = Utils.makeSprite(origin.X + (i%4) *offset.X, origin.Y + (i/4) *offset.Y, "nazo10_c" + (i+1) + ".png");
			// Centres the sprite in its 113x250 cell; a sprite 133 wide moves 10 units left.
			chara.setPosition(chara.getX() - (chara.getWidth() - offset.X)/2, chara.getY() - (chara.getHeight() - offset.Y)/2);
			attachChild(chara);
			
			TouchableNumberRectangle button = new TouchableNumberRectangle(chara.getX(), chara.getY(), chara.getWidth(), chara.getHeight());
			answerButtons.add(button);
			
			attachChild(button);
			
			button.setOnClickListener(clickListener);
		}
		
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(type).getAnswer();
		
		// Restoring a saved answer expects at least 23 entries, as confirmAnswer writes; "-1"
		// entries leave the cell unnumbered.
		if(answer != null){
			for(int i=0; i<23; i++){
				String tag = answer.get(i);
				
				TouchableNumberRectangle button = answerButtons.get(i);
				
				if(!tag.equals("-1")){
					
					button.setIndex(Integer.parseInt(tag));
				}
			}
			
			// Treats a restored answer as three taps, so responseToButtons accepts no new taps
			// until reset.
			touchIndex = 3;
		}

		// chara is the last sprite created (i=22, row 5), so the sheet height is extended from its
		// position.
		setHeight(getHeight() + chara.getY() + 130);
	}
	

	private void loadSpriteSheets(boolean load){
		for(String sheet : sheetName){
			if(load){
				SpriteSheetLoader.loadSpriteSheet(sheet);
			}else{
				SpriteSheetLoader.unloadSpriteSheet(sheet);
			}
		}
	}


	@Override
	protected boolean determineTheAnswer() {
		
		// Correct order: cell 13 first, cell 0 second, cell 19 third.
		return answerButtons.get(13).getTag() == 1 && answerButtons.get(0).getTag() == 2 && answerButtons.get(19).getTag() == 3;
	}
	
	
	public static boolean isRightAnswer(){
		ArrayList<String> answer = StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO1).getAnswer();
		ArrayList<Integer> answerIntegers = new ArrayList<Integer>();
		
		// No stored answer, or only one entry, counts as wrong; otherwise the first 23 entries are
		// parsed, with "-1" becoming -1.
		if(answer == null || answer.size() <= 1){
			return false;
		}
		
		for(int i=0; i<23; i++){
			String tag = answer.get(i);
			
			int answerValue = Integer.parseInt(tag);
			
			answerIntegers.add(answerValue);
		}
		
		return (answerIntegers.get(13) == 1 && answerIntegers.get(0) == 2 && answerIntegers.get(19) == 3) ? true : false;
	}
	

	@Override
	protected void confirmAnswer() {
		// Locks deciding and leaves reset available; each tag is written as a string, index by
		// index.
		enableButton(decideButton, false);
		enableButton(resetButton, true);
		
		ArrayList<String> answer = new ArrayList<String>();
		
		for(int i=0; i<23; i++){
			TouchableNumberRectangle button = answerButtons.get(i);
			
			answer.add(button.getTag() + "");
		}
		
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(answer);
	}

	
	@Override
	protected void onDecideButtonClick() {
		// Decide does nothing before three taps; the superclass handler runs before the answer is
		// judged.
		if(isAnswerReady()){
			super.onDecideButtonClick();
			if(determineTheAnswer()){
				responseToAnswer(true);
			}else{
				responseToAnswer(false);
			}
		}
	}


	private boolean isAnswerReady() {
		return touchIndex >= 3;
	}


	@Override
	protected void onResetButtonClick() {
		
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		
		// Clears the counter and the stored answer so the sheet starts fresh and a reload restores
		// nothing.
		touchIndex = 0;
		StatusManager.getInstance().getStoryManager().getBigNazo(type).setAnswer(null);
		
		resetButtons();
		
		super.onResetButtonClick();
	}
	
	private void resetButtons(){
		for(TouchableNumberRectangle button : answerButtons ){
			button.removeItem();
		}
	}
	
	
	private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
		// Taps are ignored until the story manager marks this nazo as solvable.
		boolean isReleased = StatusManager.getInstance().getStoryManager().getBigNazo(NAZOTYPE.KONAZO1).isSovable();
		if(!isReleased){
			return false;
		}
		
		if(touchIndex < 3){
			for(TouchableNumberRectangle button : answerButtons ){
				// Only cells whose tag is -1 get the tap, so a numbered cell cannot be numbered
				// again; the return value is always false and is ignored by the caller.
				if(button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && button.getTag() == -1){
					button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Buttons see the touch first, then the superclass handles it as usual.
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}

}
