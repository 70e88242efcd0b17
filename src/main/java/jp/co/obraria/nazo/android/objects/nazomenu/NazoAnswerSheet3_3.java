/*
 * Sets up one single-character answer field for chapter 3 small puzzle 3 and judges it against "F"
 * when the decide button is pressed. Setup creates the field, then the shared puzzle, hint and
 * hint-item controls, and adds a popup only while the puzzle is unreleased. A correct answer
 * clears the field and re-locks it if the puzzle is now solved. Touches inside the field reach it
 * before the base sheet.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * クラス名 : 第3章の小謎3の回答フィールドクラス<br>
 * 概要 : 第3章の小謎3の回答フィールドクラス<br>
 */
public class NazoAnswerSheet3_3 extends NazoAnswerSheet {

    /**
     * Stays null until setAnswerTextFields runs from the constructor, which is why onAreaTouched
     * checks it.
     */
    NazoAnswerSheet1_2.BackgroundText ansText = null;

    public NazoAnswerSheet3_3(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 3, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO3, menuLayer);
        setObjects();
    }

    /**
     * 各種オブジェクトを設定する。
     */
    private void setObjects() {
        setAnswerTextFields();

        setNazoButtons(450);

        setHintButton(550);

        setHintItems(728);

        if (!isReleased()) {
            setCannotAnswerPopup(250);
        }
    }

    /**
     * 回答フィールドを設定する。
     */
    private void setAnswerTextFields() {

        ansText = new NazoAnswerSheet1_2.BackgroundText(155, 360, "nazo2_btn.png", 80, 18,
                new ScrollView.Point(58, 4), new ScrollView.Point(100,
                        67));
        ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 826));
        ansText.setInputType(1212);
        // Only one character fits, matching the one-letter answer.
        ansText.setMaxTextLength(1);
        attachChild(ansText);

        initializeAnsText();
    }

    /**
     * ansTextを押せないようにする
     */
    private void initializeAnsText() {
        // The field stays active only when the puzzle is released and unsolved; otherwise it is
        // disabled and dimmed.
        if (isReleased() && !isSolved()) {
            return;
        }
        ansText.setEnable(false);
        ansText.setAlpha(DisableAlphaValue);
    }

    /**
     * 回答フィールドが入力されているか確認する
     * @return
     */
    private boolean isAnswerReady() {
        return ansText.getText().length() != 0;
    }

    /**
     * 回答とanswerfieldstextが合っているか判定
     * @return
     */
    @Override
    protected boolean determineTheAnswer() {
        // Trimming and ignoring case mean "f" and "F" both pass; any other character fails.
        return ansText.getText().trim().equalsIgnoreCase("F");
    }

    /**
     * 決定ボタンをクリックしたときの処理。
     */
    @Override
    protected void onDecideButtonClick() {
        super.onDecideButtonClick();

        // Empty input stops here, after the base handler has already run.
        if (!isAnswerReady()) {
            return;
        }

        if (determineTheAnswer()) {
            responseToAnswer(true);

            // Clears the text, then re-applies the lock in case the puzzle now counts as solved.
            onResetButtonClick();

            initializeAnsText();
        }
        else {
            responseToAnswer(false);
        }
    }

    /**
     * どのタイミングでも回答入力可能
     */
    @Override
    protected boolean isAllFieldFinished() {
        // Returns true whatever the field holds; isAnswerReady does the emptiness check.
        return true;
    }

    /** リセットボタンをタップしたときの処理。 */
    @Override
    protected void onResetButtonClick() {
        super.onResetButtonClick();
        ansText.setText("");
    }

    /** タッチイベントを受けたときの処理。 */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (ansText != null) {
            if (ansText.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                // The touch is forwarded only when it lies inside the field; the base handler runs
                // in every case.
                ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

}
