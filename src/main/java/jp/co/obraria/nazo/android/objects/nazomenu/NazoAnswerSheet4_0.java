/*
 * Builds three two-character input fields for the chapter 4 introductory puzzle and checks them as
 * a group when the decide button is pressed. The fields, kept in inputFields from left to right,
 * are created before the shared puzzle, hint and hint-item controls. The decide handler and
 * determineTheAnswer both require every field to be filled, while isAllFieldFinished already
 * reports finished once two fields hold text. A correct answer clears the fields and re-applies
 * their lock. Each touch goes first to the field under it, then to the base sheet.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

import org.andengine.input.touch.TouchEvent;

/**
 * 4章の入門の回答フィールド
 */
public class NazoAnswerSheet4_0 extends NazoAnswerSheet {
    /**
     * Fields in creation order; indexes 0, 1 and 2 are compared with the first, second and third
     * parts of the answer.
     */
    ArrayList<NazoAnswerSheet1_2.BackgroundText> inputFields = new ArrayList<NazoAnswerSheet1_2.BackgroundText>();

    public NazoAnswerSheet4_0(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 4, NazoActAnwserView.NazoAnswer.NAZOTYPE.MIDDLE, menuLayer);

        initialize();
    }

    private void initialize() {
        setTextInputFields();

        setNazoButtons(880);

        setHintButton(947);

        setHintItems(1120);

        if (!isReleased()) {
            // The popup is added only while the puzzle is unreleased.
            setCannotAnswerPopup(650);
        }
    }

    /**
     * 入力フィールドを設定する。
     */
    private void setTextInputFields() {
        // Base point for the row: field x is -3 + 163 * index, which gives -3, 160 and 323 at y
        // 760.
        ScrollView.Point coord = new ScrollView.Point(-3, 760);

        for (int index = 0; index < 3; index++) {
            NazoAnswerSheet1_2.BackgroundText inputField = new NazoAnswerSheet1_2.BackgroundText(coord.X + (163 * index), coord.Y,
                    "nazo2_btn.png", 70, 18, new ScrollView.Point(58, 4), new ScrollView.Point(100, 67));

            inputField.setPositionForcedBeingScrolled(new ScrollView.Point(-42, 887));
            // Two characters per field, enough for "30" and "17".
            inputField.setMaxTextLength(2);
            inputField.setInputType(2);
            attachChild(inputField);

            inputFields.add(inputField);
        }

        initializeFields();
    }

    private void initializeFields() {
        for (NazoAnswerSheet1_2.BackgroundText in : inputFields) {
            // A field is disabled and dimmed when the puzzle is unreleased or already solved; this
            // is the inverse of the released-and-unsolved condition.
            if (!isReleased() || isSolved()) {
                in.setEnable(false);
                in.setAlpha(DisableAlphaValue);
            }
        }
    }

    /**
     * 答えが合致しているか判定する。
     * @return
     */
    @Override
    protected boolean determineTheAnswer() {
        // Any empty field fails at once, before any text is compared.
        if (!fieldsCompleted()) {
            return false;
        }
        // Uses exact matching: "7", "30", then "5" or "17". For example, "07" in the first field
        // fails.
        return inputFields.get(0).getText().equals("7")
                && inputFields.get(1).getText().equals("30")
                && (inputFields.get(2).getText().equals("5") || inputFields.get(2).getText()
                        .equals("17"));
    }

    /**
     * 入力をリセットする。
     */
    private void clearInputFields() {

        for (NazoAnswerSheet1_2.BackgroundText in : inputFields) {
            in.setText("");
        }
    }

    @Override
    protected boolean isAllFieldFinished() {
        // Counts the non-empty fields and reports finished when more than one of the three holds
        // text. For example, "7", "30", "" gives 2 and returns true.
        boolean result = true;

        int inputted = 0;
        for (NazoAnswerSheet1_2.BackgroundText in : inputFields) {
            if (in.getText().length() != 0) {
                inputted++;
            }
        }

        if (inputted > 1) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * 決定ボタンを押した時の処理。
     */
    @Override
    protected void onDecideButtonClick() {
        super.onDecideButtonClick();

        // Blank fields return here, after the base handler has already run.
        if (!fieldsCompleted()) {
            return;
        }

        if (determineTheAnswer()) {
            responseToAnswer(true);
            // Clears the input, then re-locks the fields in case the puzzle now counts as solved.
            onResetButtonClick();
            initializeFields();
        }
        else {
            responseToAnswer(false);
        }
    }

    /**
     * Returns true only when all three fields are non-empty. The decide handler and
     * determineTheAnswer both rely on this.
     */
    private boolean fieldsCompleted() {
        for (NazoAnswerSheet1_2.BackgroundText in : inputFields) {
            if (in.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * リセットボタンを押した時の処理。
     */
    @Override
    protected void onResetButtonClick() {
        // The fields are cleared before the base reset runs.
        clearInputFields();
        super.onResetButtonClick();
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        // The forwarding result is ignored, so the base sheet always sees the touch too.
        responseToTextFields(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    /**
     * テキストフィールドがクリックされたとき処理。
     * @param pSceneTouchEvent
     * @param pTouchAreaLocalX
     * @param pTouchAreaLocalY
     * @return
     */
    private boolean responseToTextFields(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // タッチされたものに対してのみ処理
        for (NazoAnswerSheet1_2.BackgroundText in : inputFields) {
            // Only the first field containing the scene coordinates receives the event; false
            // means no field matched.
            if (in.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                return in.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        return false;
    }
}
