/*
 * Sets up the single free-text answer field for chapter 3 small puzzle 1 and judges it against
 * "AMY" when the decide button is pressed. The field is created before the shared controls. It is
 * locked unless the puzzle is released and unsolved, and touches inside it are forwarded before
 * the base sheet handles them.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * クラス名 : 第3章の小謎1の回答フィールドクラス<br>
 * 概要 : 第3章の小謎1の回答フィールドクラス<br>
 */
public class NazoAnswerSheet3_1 extends NazoAnswerSheet {

    /**
     * Stays null until setAnswerTextFields runs from the constructor; onAreaTouched guards against
     * that null.
     */
    NazoAnswerSheet1_2.BackgroundText ansText = null;

    public NazoAnswerSheet3_1(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 3, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, menuLayer);
        setObjects();
    }

    /**
     * 各種オブジェクトを設定する。
     */
    private void setObjects() {
        setAnswerTextFields();

        setNazoButtons(525);

        setHintButton(593);

        setHintItems(770);

        if (!isReleased()) {
            setCannotAnswerPopup(250);
        }
    }

    /**
     * 回答フィールドを設定する。
     */
    private void setAnswerTextFields() {
        ansText = new NazoAnswerSheet1_2.BackgroundText(25, 425, "nazo1_btn13.png", 70, 18);
        ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 667));
        ansText.setInputType(1212);
        ansText.setMaxTextLength(15);
        attachChild(ansText);

        initializeAnsText();
    }

    /**
     * ansTextを押せないようにする
     */
    private void initializeAnsText() {
        // The field stays active only when the puzzle is released and unsolved. Otherwise it is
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
        // Surrounding spaces are trimmed and case is ignored, so " amy " is correct while "AMY2"
        // is not.
        return ansText.getText().trim().equalsIgnoreCase("AMY");
    }

    /**
     * 決定ボタンをクリックしたときの処理。
     */
    @Override
    protected void onDecideButtonClick() {
        super.onDecideButtonClick();

        // An empty field stops here, after the base handler has already run.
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
        // Returns true whatever the field holds; the emptiness check is done by isAnswerReady
        // instead.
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
                // The touch is forwarded only when it lies inside the field, and the base handler
                // runs in every case.
                ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }
}
