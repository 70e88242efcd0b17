/*
 * Builds the answer panel for act 8, hidden puzzle 3: four square buttons in a 2x2 grid that the
 * player taps in sequence, plus the decide and reset buttons inherited from NazoAnswerSheet.
 * Touches arrive through onAreaTouched. It hands them to responseToButtons, which forwards them to
 * a matching button, and then passes them to the parent class. Each button's click listener
 * increments the shared touchIndex, stamps the button with that count and enables reset, then
 * enables decide after the fourth tap. onDecideButtonClick compares the stamps with a fixed order
 * and clears them on success.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.input.touch.TouchEvent;

/**
 * 第8幕隠し謎3の解答枠.
 *
 * <ul>
 * <li>4つの正方形のボタンに ［ 4,1,2,3]の順に触れると正解です</li>
 * </ul>
 *
 */
public class NazoAnswerSheet8_3 extends NazoAnswerSheet {
	/**
	 * 解答を入力するボタンの配列です.
	 */
	ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
	/**
	 * タッチが何回目かをカウントするカウンタ
	 */
	int touchIndex = 0;
	/**
	 * 謎8の隠し謎3のコンストラクター.
	 * 
	 * @param pX
	 * @param pY
	 * @param menuLayer
	 */
	public NazoAnswerSheet8_3(float pX, float pY, NZMenuLayer menuLayer){
		super(pX, pY, 8, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, menuLayer);
		initialize();
	}
	/**
	 * ボタンオブジェクトなどの表示設定を行います.
	 */
	private void initialize(){
		
		// English and Spanish share one layout. For them off is 25, and it is added to their own
		// base values, so the nazo buttons go to 662 + 25 = 687 there and to 672 in every other
		// language.
		float off = Utils.isLanguegeEnglish() || Utils.isLanguageEs() ? 25 : 0;
		
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			setNazoButtons(662 + off);
		} else {
			setNazoButtons(672 + off);
		}
				
		// ヒントボタン
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			setHintButton(735 + off);
		} else {
			setHintButton(760 + off);
		}
		
		// ヒントアイテム
		if (Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
			setHintItems(925 + off);
		} else {
			setHintItems(940 + off);
		}
		
		// The cannot-answer popup is only set up while the puzzle is not released.
		if(!isReleased())
			setCannotAnswerPopup(320);
		makeAnswerButtons();
	}
	/**
	 * 回答を入力するための番号ボタンを作成します.
	 */
	private void makeAnswerButtons(){
		// Buttons fill a 2x2 grid with column i % 2 and row i / 2, so i = 0..3 land at (143,400),
		// (264,400), (143,510) and (264,510). List order follows that reading order, and
		// determineTheAnswer depends on it.
		ScrollView.Point origin = new ScrollView.Point(143, 400);
		ScrollView.Point offset = new ScrollView.Point(121, 110);
		for(int i = 0; i < 4; i++){
			NazoAnswerSheet2_2.TouchableNumberRectangle button = new NazoAnswerSheet2_2.TouchableNumberRectangle(
					origin.X + offset.X * (i % 2), origin.Y + offset.Y * (i / 2), 70, 70);
			button.setOnClickListener(new ClickableRectangle.OnClickListener() {
				
				@Override
				public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// touchIndex is incremented before it is passed to setIndex, so the first
					// tapped button receives 1 and the fourth receives 4.
					enableButton(resetButton, true);
					
					touchIndex++;
					((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(touchIndex);
					// Decide becomes available only after the fourth tap, the same threshold that
					// isAnswerReady uses.
					if (touchIndex >= 4) {
						enableButton(decideButton, true);
					}
				}
			});
			attachChild(button);
			answerButtons.add(button);
		}
	}
	/**
	 * 回答が正解であるかどうかを判定します. 謎は「しかくを[ 4,1,2,3]の順に押す」です.
	 * 
	 * @return 正解の場合にtrueを返します
	 */
	@Override
	protected boolean determineTheAnswer() {
		// Checks by list position: top-left must carry 4, top-right 1, bottom-left 2 and
		// bottom-right 3. Any other arrangement returns false.
		return (
				answerButtons.get(0).getTag() == 4 &&
				answerButtons.get(1).getTag() == 1 &&
				answerButtons.get(2).getTag() == 2 &&
				answerButtons.get(3).getTag() == 3);
	}
	/**
	 * <p>
	 * 「これにきめた」ボタンをクリックした時の処理を記述するメソッドです.<br>
	 * </p>
	 * このクラスでは、回答が揃っている場合に正否を判定し、正解の場合は入力をリセットします.
	 */
	@Override
	protected void onDecideButtonClick() {
		// With fewer than four taps the method returns before calling super, so none of the
		// parent's decide handling runs.
		if (!isAnswerReady())
			return;

		super.onDecideButtonClick();
		if (determineTheAnswer()) {
			responseToAnswer(true);
			// A correct answer clears every stamp and disables both buttons through
			// onResetButtonClick. A wrong answer leaves the input in place until the player
			// resets.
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
		return touchIndex >= 4;
	}
	/**
	 * 入力をクリアし、リセットします.
	 */
	@Override
	protected void onResetButtonClick () {
		enableButton(decideButton, false);
		enableButton(resetButton, false);
		
		// Zeroing touchIndex lets the next tap start counting again at 1 and makes isAnswerReady
		// false.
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
		boolean responded = false;
		boolean isConditionSovable = StatusManager.getInstance().getStoryManager().getAct(8)
										.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSovable();
		boolean isNazoSolved = StatusManager.getInstance().getStoryManager().getAct(8)
				.getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3).isSolved();
		// Touches are forwarded only while the puzzle is solvable, not yet solved and has fewer
		// than four taps. Only a button whose tag is -1 receives the touch, and the break means
		// one touch reaches at most one button.
		if (isConditionSovable && (touchIndex < 4) && !isNazoSolved) {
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
