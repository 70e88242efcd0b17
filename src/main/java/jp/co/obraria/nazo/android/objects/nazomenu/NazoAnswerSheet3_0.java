/*
 * Builds the four one-character answer fields for the chapter 3 introductory puzzle, adds the
 * puzzle, hint and hint-item controls, and judges the answer when the decide button is pressed.
 * The fields are created once, kept in answerTextFields, and read left to right as the four
 * letters of the answer. Each touch goes first to the field under it and then to the base sheet. A
 * correct answer clears the fields and re-applies their enable state.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * クラス名 : 第3章の入門の謎の回答フィールドクラス<br>
 * 概要 : 第3章の入門の謎の回答フィールドクラス<br>
 */
public class NazoAnswerSheet3_0 extends NazoAnswerSheet {
    /**
     * Holds the fields in creation order. Index 0 is the leftmost field, and each index is checked
     * against one letter in determineTheAnswer.
     */
    ArrayList<NazoAnswerSheet1_2.BackgroundText> answerTextFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();

    public NazoAnswerSheet3_0(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 3, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, menuLayer);
        setObjects();
    }

    /**
     * 各種オブジェクトを設定する。
     */
    private void setObjects() {
        // The fields are built before the shared controls, and setAnswerFields already applies
        // their enabled or locked state before those controls exist.
        setAnswerFields();

        setNazoButtons(580);

        setHintButton(1087);

        setHintItems(1260);

        if (!isReleased()) {
            setCannotAnswerPopup(250);
        }
    }

    /**
     * 回答フィールドがすべて入力されているか確認する
     * @return
     */
    private boolean isAnswerReady() {
        // Returns false at the first empty field, so one blank field is enough to block judging.
        for (NazoAnswerSheet1_2.BackgroundText txtField : answerTextFields) {
            if (txtField.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 答えが合致しているか判定する。
     * @return
     */
    @Override
    protected boolean determineTheAnswer() {
         // Each slot accepts its letter in half-width or full-width form with case ignored, so
         // "h", "O", "ｐ", "Ｅ" passes while any other character in any slot fails. Indexes 0 to 3
         // rely on setAnswerFields having added four fields.
         return (answerTextFields.get(0).getText().equalsIgnoreCase("H") || answerTextFields.get(0).getText()
                 .equalsIgnoreCase("Ｈ"))
                 && (answerTextFields.get(1).getText().equalsIgnoreCase("O") || answerTextFields.get(1).getText()
                         .equalsIgnoreCase("Ｏ"))
                 && (answerTextFields.get(2).getText().equalsIgnoreCase("P") || answerTextFields.get(2).getText()
                         .equalsIgnoreCase("Ｐ"))
                 && (answerTextFields.get(3).getText().equalsIgnoreCase("E") || answerTextFields.get(3).getText()
                         .equalsIgnoreCase("Ｅ"));
    }

    /**
     * すべてのフィールドが入力されているか判定する
     * @return
     */
    @Override
    protected boolean isAllFieldFinished() {
        // Counts the non-empty fields. With four fields, only a count of 4 means every field holds
        // a character; three filled fields give 3 and return false.
        int beingInputted = 0;

        for (NazoAnswerSheet1_2.BackgroundText txtField : answerTextFields) {
            if (txtField.getText().length() != 0) {
                beingInputted++;
            }
        }

        return beingInputted >= 4;
    }

    /**
     * 決定ボタンをクリックしたときの処理。
     */
    @Override
    protected void onDecideButtonClick() {
        // The base handler runs even when fields are blank; the early return below only skips the
        // judging.
        super.onDecideButtonClick();

        if (!isAnswerReady()) {
            return;
        }

        if (determineTheAnswer()) {
            responseToAnswer(true);

            // After a correct answer the fields are cleared, and initializeItems then re-applies
            // the lock in case the puzzle now counts as solved.
            onResetButtonClick();

            initializeItems();
        }
        else {
            responseToAnswer(false);
        }
    }

    /**
     * 回答フィールドを初期化する
     */
    private void resetAnswerList() {
        for (NazoAnswerSheet1_2.BackgroundText txtField : answerTextFields) {
            txtField.setText("");
        }
    }

    /**
     * リセットボタンをタップしたときの処理。
     */
    @Override
    protected void onResetButtonClick() {
        super.onResetButtonClick();

        resetAnswerList();
    }

    /**
     * 回答フィールドを設定する
     */
    private void setAnswerFields() {
        for (int index = 0; index < 4; index++) {
            // The x position is 123 * index, which gives 0, 123, 246 and 369 at a fixed y of 390.
            // Each field accepts at most one character.
            NazoAnswerSheet1_2.BackgroundText answerTextField = new NazoAnswerSheet1_2.BackgroundText(123 * index, 390,
                    "nazo3_btn1.png", 38, 18, new ScrollView.Point(10, 4), new ScrollView.Point(90, 67));

            answerTextField.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 520));
            answerTextField.setMaxTextLength(1);
            answerTextField.setInputType(1212);
            attachChild(answerTextField);

            answerTextFields.add(answerTextField);
        }

        // Applies the enable state once all four fields exist.
        initializeItems();
    }

    /**
     * 未公開または解決済みのとき、すべてのフィールドを使えないようにする。
     */
    private void initializeItems() {

        for (NazoAnswerSheet1_2.BackgroundText txtField : answerTextFields) {

            // A field stays usable only when the puzzle is released and not yet solved. In every
            // other case it is disabled and dimmed to DisableAlphaValue.
            if (isReleased() && !isSolved()) {
                continue;
            }
            txtField.setEnable(false);
            txtField.setAlpha(DisableAlphaValue);
        }
    }

    /**
     * 回答フィールドにタッチイベントを伝播させる。
     * @param pSceneTouchEvent
     * @param pTouchAreaLocalX
     * @param pTouchAreaLocalY
     * @return
     */
    private boolean responseToAnswerTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
            float pTouchAreaLocalY) {
        // Only the first field containing the scene coordinates receives the event. The method
        // returns false when no field contains them.
        for (NazoAnswerSheet1_2.BackgroundText txtField : answerTextFields) {
            if (txtField.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                return txtField.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        return false;
    }

    /**
     * タッチイベントを伝播させる。
     */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // The forwarding result is ignored, so the base sheet still handles the same touch
        // afterwards.
        responseToAnswerTextFields(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }
}
