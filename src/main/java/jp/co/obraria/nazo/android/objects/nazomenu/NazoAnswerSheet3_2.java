/*
 * Sets up the single numeric answer field for chapter 3 small puzzle 2 and judges it against "65"
 * when the decide button is pressed. The field is created first, then the shared puzzle, hint and
 * hint-item controls, plus a popup only while the puzzle is unreleased. A correct answer clears
 * the field and re-applies the lock. Touches inside the field are forwarded to it before the base
 * sheet handles them.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import android.text.InputType;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * クラス名 : 第3章の小謎2の回答フィールドクラス<br>
 * 概要 : 第3章の小謎2の回答フィールドクラス<br>
 */
public class NazoAnswerSheet3_2 extends NazoAnswerSheet {

    /**
     * Stays null until setAnswerTextFields runs from the constructor, which is why onAreaTouched
     * checks it.
     */
    NazoAnswerSheet1_2.BackgroundText ansText = null;

    public NazoAnswerSheet3_2(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 3, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2, menuLayer);
        setObjects();
    }

    /**
     * 各種オブジェクトを設定する。
     */
    private void setObjects() {
        setAnswerTextFields();

        setNazoButtons(265);

        setHintButton(353);

        setHintItems(533);

        if (!isReleased()) {
            setCannotAnswerPopup(250);
        }
    }

    /**
     * 回答フィールドを設定する。
     */
    private void setAnswerTextFields() {

        ansText = new NazoAnswerSheet1_2.BackgroundText(25, 170, "nazo1_btn13.png", 70, 18,
                new ScrollView.Point(58, 4), new ScrollView.Point(372,
                        67));
        ansText.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 526));
        // Requests the platform's number input class, which matches an answer made only of digits.
        ansText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ansText.setMaxTextLength(15);
        attachChild(ansText);

        initializeAnsText();
    }

    /**
     * ansTextを押せないようにする
     */
    private void initializeAnsText() {
        // The field stays usable only when the puzzle is released and unsolved; otherwise it is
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
        // The trimmed text must equal "65", so " 65 " passes but "065" fails. Ignoring case has no
        // effect on digits.
        return ansText.getText().trim().equalsIgnoreCase("65");
    }

    /**
     * どのタイミングでも回答入力可能
     */
    @Override
    protected boolean isAllFieldFinished() {
        // Returns true regardless of input; blank input is caught by isAnswerReady in the decide
        // handler.
        return true;
    }

    /**
     * 決定ボタンをクリックしたときの処理。
     */
    @Override
    protected void onDecideButtonClick() {
        super.onDecideButtonClick();

        // A blank field returns here, after the base handler has already run.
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
                // The touch is forwarded only when it lies inside the field; the base handler then
                // runs either way.
                ansText.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

}
