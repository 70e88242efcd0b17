/*
 * Builds the answer panel for act 9, hidden puzzle 1: 22 road buttons placed from the positions
 * table, some turned 90 degrees, which the player selects one at a time. Selecting a road gives it
 * tag 1 and a grey tint and increments touchIndex. Reset puts every road back to tag -1 with a
 * transparent colour. On decide, determineTheAnswer compares the selected set index by index with
 * two boolean tables and accepts a match with either one. answer, answer2 and positions must stay
 * the same length and aligned with the order in which buttons are added.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

/**
 * 第9幕隠し謎1の解答枠.
 *
 * <ul>
 * <li>道のボタンを選び、選んだ組み合わせが2通りの正解のどちらかと一致すると正解です</li>
 * </ul>
 *
 */
public class NazoAnswerSheet9_1 extends NazoAnswerSheet {
	/**
	 * 解答を入力するボタンの配列です.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	/**
	 * 正解
	 */
	boolean[] answer = new boolean[]{
			false,
			true,
			false,
			false,
			true,
			true,
			true,
			false,
			false,
			false,
			true,
			false,
			true,
			true,
			true,
			true,
			false,
			false,
			true,
			false,
			true,
			true,
	};
	/**
	 * This is the second accepted pattern, indexed like answer. The two tables differ only at
	 * indices 7, 10, 11 and 14, and each has twelve true entries.
	 */
	boolean[] answer2 = new boolean[]{
			false,
			true,
			false,
			false,
			true,
			true,
			true,
			true,
			false,
			false,
			false,
			true,
			true,
			true,
			false,
			true,
			false,
			false,
			true,
			false,
			true,
			true,
	};
	/**
	 * 道の座標
	 */
	RoadInfo[] positions = new RoadInfo[]{
			new RoadInfo(new ScrollView.Point(140, 62), false),
			new RoadInfo(new ScrollView.Point(320, 62), false),
			new RoadInfo(new ScrollView.Point( 95, 108), true),
			new RoadInfo(new ScrollView.Point(185, 108), true),
			new RoadInfo(new ScrollView.Point(275, 108), true),
			new RoadInfo(new ScrollView.Point(365, 108), true),
			new RoadInfo(new ScrollView.Point( 50, 152), false),
			new RoadInfo(new ScrollView.Point(140, 152), false),
			new RoadInfo(new ScrollView.Point(230, 152), false),
			new RoadInfo(new ScrollView.Point(320, 152), false),
			new RoadInfo(new ScrollView.Point( 95, 198), true),
			new RoadInfo(new ScrollView.Point(185, 198), true),
			new RoadInfo(new ScrollView.Point(275, 198), true),
			new RoadInfo(new ScrollView.Point(365, 198), true),
			new RoadInfo(new ScrollView.Point(140, 242), false),
			new RoadInfo(new ScrollView.Point(230, 242), false),
			new RoadInfo(new ScrollView.Point(185, 288), true),
			new RoadInfo(new ScrollView.Point(275, 288), true),
			new RoadInfo(new ScrollView.Point(365, 288), true),
			new RoadInfo(new ScrollView.Point(230, 332), false),
			new RoadInfo(new ScrollView.Point(320, 332), false),
			new RoadInfo(new ScrollView.Point(275, 378), true),
	};
	/**
	 * タッチ回数をカウント
	 */
	int touchIndex = 0;
	/**
	 * 謎9の隠し謎1のコンストラクター.
	 * 
	 * @param pX
	 * @param pY
	 * @param menuLayer
	 */
	public NazoAnswerSheet9_1(float pX, float pY, NZMenuLayer menuLayer){
		super(pX, pY, 9, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, menuLayer);
		initialize();
	}
	/**
	 * ボタンオブジェクトなどの表示設定を行います.
	 */
	private void initialize(){
		// Per-language offsets shift every road. English moves them down 16. Spanish overrides
		// that with 13 down and adds 7 right, so the first road at (140,62) sits at (147,75) in
		// Spanish.
		float offY = Utils.isLanguegeEnglish() ? 16 : 0;
		offY = Utils.isLanguageEs() ? 13 : offY;
		float offX = Utils.isLanguageEs() ? 7 : 0;
		
		setNazoButtons(631);
		setHintButton(712);
		setHintItems(885);
		if(!isReleased())
			setCannotAnswerPopup(180);		
		makeAnswerButtons(offX, offY);
	}
	/**
	 * 回答を入力するための道ボタンを作成します.
	 * @param offX
	 * @param offY
	 */
	private void makeAnswerButtons(float offX, float offY){
		// Makes one button per positions entry, so answerButtons index i matches positions[i],
		// answer[i] and answer2[i]. Each button is 60 by 30, and rotated entries are turned 90
		// degrees.
		for(int i = 0; i < positions.length; i++){
			NazoAnswerSheet2_2.TouchableNumberRectangle button = new NazoAnswerSheet2_2.TouchableNumberRectangle(positions[i].position.X + offX, positions[i].position.Y + offY, 60, 30);
			if(positions[i].rotation){
				button.setRotation(90);
			}
			button.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					enableButton(resetButton, true);
					
					// Tag 1 is what determineTheAnswer reads as selected, and the grey tint shows
					// the selection on screen. Decide is enabled from the first selection onward.
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setTag(1);
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setColor(.3f, .3f, .3f, .7f);
					if (touchIndex >= 1) {
						enableButton(decideButton, true);
					}
				}
			});
			attachChild(button);
			answerButtons.add(button);
		}
	}
	/**
	 * 回答が正解であるかどうかを判定します. 選択された道が2通りの正解のどちらかと一致すれば正解です.
	 * 
	 * @return 正解の場合にtrueを返します
	 */
	@Override
	protected boolean determineTheAnswer() {
		// Any index whose selected state differs from answer clears tempAnswer. The loop still
		// finishes, but the result is already fixed. If the first table fails, the same comparison
		// runs against answer2. Both tables are read at every button index, so a table shorter
		// than answerButtons would throw.
		boolean tempAnswer = true;
		for (int i = 0;i < answerButtons.size(); i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle button = answerButtons.get(i);
			if (!((button.getTag() == 1) == answer[i])) {
				tempAnswer = false;
			}
		}
		if (tempAnswer) {
			return true;
		}
		tempAnswer = true;
		for (int i = 0;i < answerButtons.size(); i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle button = answerButtons.get(i);
			if (!((button.getTag() == 1) == answer2[i])) {
				tempAnswer = false;
			}
		}
		return tempAnswer;
	}
	/**
	 * <p>
	 * 「これにきめた」ボタンをクリックした時の処理を記述するメソッドです.<br>
	 * </p>
	 * このクラスでは、回答がある場合に正否を判定し、正解の場合は入力をリセットします.
	 */
	@Override
	protected void onDecideButtonClick() {
		// Returns before super when nothing is selected. A correct answer resets all roads, while
		// a wrong one keeps the current selection.
		if (!isAnswerReady())
			return;

		super.onDecideButtonClick();
		if (determineTheAnswer()) {
			responseToAnswer(true);
			onResetButtonClick();
		} else {
			responseToAnswer(false);
		}
	}
	/**
	 * 回答がなされています.
	 * 
	 * @return
	 */
	private boolean isAnswerReady() {
		return touchIndex >= 1;
	}
	/**
	 * 入力をクリアし、リセットします.
	 */
	@Override
	protected void onResetButtonClick () {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		
		// Zeroing touchIndex together with the tags reset in resetButtons keeps isAnswerReady and
		// the touch filter in step.
		touchIndex = 0;
		resetButtons();
	}
	/**
	 * ボタンをリセットします.
	 */
	private void resetButtons(){
		for(NazoAnswerSheet2_2.TouchableNumberRectangle button : answerButtons){
			button.removeItem();
			// Tag -1 makes the road eligible again in responseToButtons, and the transparent
			// colour removes the selection tint.
			button.setTag(-1);
			button.setColor(Color.TRANSPARENT);
		}
	}
	/**
	 * 回答フィールドのタッチに対する反応を記述します
	 * 
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 * @return 常にfalseを返します.
	 */
	private boolean responseToButtons(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
		// BUTTONS caps touchIndex at the number of roads, 22.
		final int BUTTONS = 22;
		boolean responded = false;
		boolean isConditionSovable = StatusManager.getInstance().getStoryManager().getAct(9)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSovable();
		boolean isNazoSolved = StatusManager.getInstance().getStoryManager().getAct(9)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSolved();

		// There is no break, so every road with tag -1 whose area contains the point receives the
		// touch. responded is never changed from false.
		if (isConditionSovable && (touchIndex < BUTTONS) && !isNazoSolved) {
			for (NazoAnswerSheet2_2.TouchableNumberRectangle button : answerButtons) {
				if (button.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && (button.getTag() == -1)) {
					button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		}
		return responded;
	}
	/**
	 * <p>
	 * スプライトメニューがタッチ処理を奪わないようにここでタッチ処理をキャッチする.<br>
	 * </p>
	 * 処理を優先順位にしたがって実行します.
	 * 
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		///// タッチに反応：枠の処理
		responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		///// タッチに反応：親クラスの処理
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
	}
	/**
	 * Pairs a road's position, before the language offsets are added, with whether its button is
	 * rotated 90 degrees.
	 */
	private static class RoadInfo{
		ScrollView.Point position = null;
		boolean rotation = false;
		public RoadInfo(ScrollView.Point pos, boolean rot){
			position = pos;
			rotation = rot;
		}
	}
}
