/*
 * Builds the answer panel for act 9, hidden puzzle 2: twelve check buttons in a 4x3 grid, each
 * with check.png set as its item reference, which the player marks. A click calls setIndex(1) on
 * the button, increments touchIndex and enables both reset and decide from the first mark onward.
 * determineTheAnswer compares the buttons' tags by position with the static answer table. A
 * correct decide clears everything through onResetButtonClick. responseToButtons lets each touch
 * reach at most one button, and the touch then goes to the parent class.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

/**
 * 第9幕隠し謎2の解答枠.
 *
 * <ul>
 * <li>12個のボタンのうち、正解のボタンだけにチェックを付けると正解です</li>
 * </ul>
 *
 */
public class NazoAnswerSheet9_2 extends NazoAnswerSheet {
	/**
	 * 解答を入力するボタンの配列です.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	/**
	 * 正解
	 */
	static boolean[] answer = new boolean[]{
			false,false,false,false,
			true,true,false,false,
			false,false,false,true
	};
	/**
	 * タッチ回数をカウント
	 */
	int touchIndex = 0;
	/**
	 * 謎9の隠し謎2のコンストラクター.
	 * 
	 * @param pX
	 * @param pY
	 * @param menuLayer
	 */
	public NazoAnswerSheet9_2(float pX, float pY, NZMenuLayer menuLayer){
		super(pX, pY, 9, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, menuLayer);
		initialize();
	}
	/**
	 * ボタンオブジェクトなどの表示設定を行います.
	 */
	private void initialize(){
		setNazoButtons(632);
		setHintButton(740);
		setHintItems(910);
		if(!isReleased())
			setCannotAnswerPopup(280);		
		makeAnswerButtons();
	}
	/**
	 * 回答を入力するためのチェックボタンを作成します.
	 */
	private void makeAnswerButtons(){
		// The grid has four columns: column i % 4 and row i / 4. For example, i = 5 lands at (21 +
		// 120, 110 + 152) = (141, 262). List order is row by row, matching the answer table.
		ScrollView.Point origin = new ScrollView.Point(21, 110);
		ScrollView.Point offset = new ScrollView.Point(120, 152);
		for(int i = 0; i < 12; i++){
			NazoAnswerSheet2_2.TouchableNumberRectangle button = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					origin.X + offset.X * (i % 4), origin.Y + offset.Y * (i / 4), 80, 80);
			button.setItemReference("check.png");
			attachChild(button);
			button.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					enableButton(resetButton, true);
					
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(1);
					if (touchIndex >= 1) {
						enableButton(decideButton, true);
					}
				}
			});
			answerButtons.add(button);
		}
	}
	/**
	 * 回答が正解であるかどうかを判定します. チェックの付いたボタンが正解と完全に一致すれば正解です.
	 * 
	 * @return 正解の場合にtrueを返します
	 */
	@Override
	protected boolean determineTheAnswer() {
		// Loops over answer.length, so answerButtons must hold at least twelve buttons. It returns
		// false at the first mismatch. With the table as written, exactly buttons 4, 5 and 11 must
		// be checked and the other nine left unchecked.
		for (int i = 0;i < answer.length;i++) {
			NazoAnswerSheet2_2.TouchableNumberRectangle button = answerButtons.get(i);
			if (!((button.getTag() == 1) == answer[i])) {
				return false;
			}
		}
		return true;
	}
	/**
	 * <p>
	 * 「これにきめた」ボタンをクリックした時の処理を記述するメソッドです.<br>
	 * </p>
	 * このクラスでは、回答がある場合に正否を判定し、正解の場合は入力をリセットします.
	 */
	@Override
	protected void onDecideButtonClick() {
		// Returns before super when nothing is checked. Only a correct answer clears the checks.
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
		
		// Zeroing touchIndex makes isAnswerReady false until a new check is made.
		touchIndex = 0;
		resetButtons();
	}
	/**
	 * ボタンをリセットします.
	 */
	private void resetButtons(){
		for(NazoAnswerSheet2_2.TouchableNumberRectangle button : answerButtons){
			button.removeItem();
		}
	}
	/**
	 * 回答フィールドのタッチに対する反応を記述します
	 * 
	 * @param pSceneTouchEvent
	 * @param pTouchAreaLocalX
	 * @param pTouchAreaLocalY
	 * @return 反応した場合にtrueを返します.
	 */
	private boolean responseToButtons(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
		// BUTTONS caps touchIndex at the twelve buttons.
		final int BUTTONS = 12;
		boolean responded = false;
		boolean isConditionSovable = StatusManager.getInstance().getStoryManager().getAct(9)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSovable();
		boolean isNazoSolved = StatusManager.getInstance().getStoryManager().getAct(9)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2).isSolved();

		// Touches are forwarded only while the puzzle is solvable, not yet solved and has fewer
		// than twelve checks. They go to the first button under the point whose tag is -1, and the
		// break stops there.
		if (isConditionSovable && (touchIndex < BUTTONS) && !isNazoSolved) {
			for (NazoAnswerSheet2_2.TouchableNumberRectangle temp : answerButtons) {
				if (temp.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && (temp.getTag() == -1)) {
					temp.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					responded = true;
					break;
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
}
