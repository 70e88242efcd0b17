/*
 * Lets the player tap three of ten number buttons in sequence for chapter 4 small puzzle 1 and
 * judges the result by the tags of three specific buttons. touchIndex is the shared state: the
 * click listener raises it, responseToButtons stops forwarding touches once it reaches 3,
 * isAnswerReady gates judging on it, and reset returns it to 0. Whether a touch may reach the
 * buttons is read from the global story status for act 4 on every touch.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.input.touch.TouchEvent;

/**
 * 4章の小謎1の回答フィールド
 */
public class NazoAnswerSheet4_1 extends NazoAnswerSheet {
    /**
     * Buttons in creation order: 0 to 8 are the 3x3 grid row by row, and 9 is the extra button
     * below the middle column.
     */
    ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle> answerButtons = new ArrayList<NazoAnswerSheet2_2.TouchableNumberRectangle>();
    /**
     * Counts taps since the last reset. It is incremented before being passed to setIndex, so the
     * first tapped button receives 1, the second 2 and the third 3.
     */
    int touchIndex = 0;


    public NazoAnswerSheet4_1(float pX, float pY, NZMenuLayer menuLayer) {
        super(pX, pY, 4, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1, menuLayer);

        initialize();
    }

    private void initialize() {

        setNazoButtons(524);

        setHintButton(602);

        setHintItems(810);

        if (!isReleased()) {
            setCannotAnswerPopup(230);
        }

        // The buttons are created after the shared controls and the popup.
        makeAnswerButtons();
    }

    /**
     * 回答フィールドを生成する
     */
    private void makeAnswerButtons() {
        ScrollView.Point coord = new ScrollView.Point(80, 80);
        ScrollView.Point grid = new ScrollView.Point(110, 90);

        ClickableRectangle.OnClickListener onClick = new ClickableRectangle.OnClickListener() {
            @Override
            public void onClick(ClickableRectangle pClickableRec, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Any tap enables reset, and the third tap also enables decide.
                enableButton(resetButton, true);
                touchIndex++;
                ((NazoAnswerSheet2_2.TouchableNumberRectangle) pClickableRec).setIndex(touchIndex);
                if (touchIndex >= 3) {
                    enableButton(decideButton, true);
                }
            }
        };

        // いったん3x3を生成
        for (int y = 0; y < 9; y++) {
            // Position is coord plus grid times column (y % 3) and row (y / 3). For example, y = 4
            // gives (80 + 110, 80 + 90) = (190, 170).
            NazoAnswerSheet2_2.TouchableNumberRectangle answerSelect = new NazoAnswerSheet2_2.TouchableNumberRectangle(
                    coord.X + (grid.X * (y % 3)), coord.Y + (grid.Y * (y / 3)), 90, 85);
            attachChild(answerSelect);
            answerButtons.add(answerSelect);
            answerSelect.setOnClickListener(onClick);
        }

        // 最後の1個を追加
        NazoAnswerSheet2_2.TouchableNumberRectangle answerSelect = new NazoAnswerSheet2_2.TouchableNumberRectangle(
                coord.X + 1 * grid.X, coord.Y + 3 * grid.Y, 90, 85);
        attachChild(answerSelect);
        answerButtons.add(answerSelect);
        answerSelect.setOnClickListener(onClick);
    }

    /**
     * 答えが合致しているか判定する。
     * @return
     */
    @Override
    protected boolean determineTheAnswer() {
        // Correct when button 3 (left column, middle row) has tag 3, button 4 (centre) has tag 2
        // and button 6 (left column, bottom row) has tag 1. The tags of the other buttons are not
        // checked.
        return answerButtons.get(3).getTag() == 3
                && answerButtons.get(4).getTag() == 2
                && answerButtons.get(6).getTag() == 1;
    }

    @Override
    protected void onDecideButtonClick() {
        // Fewer than three taps return before the base handler, so that handler runs only once
        // three taps have been made.
        if (!isAnswerReady()) {
            return;
        }

        super.onDecideButtonClick();

        if (determineTheAnswer()) {
            responseToAnswer(true);
            // A correct answer clears the selection through the same path as the reset button.
            onResetButtonClick();
        }
        else {
            responseToAnswer(false);
        }
    }

    private boolean isAnswerReady() {
        return touchIndex >= 3;
    }

    @Override
    protected void onResetButtonClick() {
        // Disables both buttons, zeroes the counter and removes each button's item without calling
        // the base reset.
        enableButton(decideButton, false);
        enableButton(resetButton, false);

        touchIndex = 0;

        resetButtons();
    }

    private void resetButtons() {
        for (NazoAnswerSheet2_2.TouchableNumberRectangle btn : answerButtons) {
            btn.removeItem();
        }
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        responseToButtons(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

        return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
    }

    /**
     * 切り替えボタン反応
     * @param pSceneTouchEvent
     * @param pTouchAreaLocalX
     * @param pTouchAreaLocalY
     * @return
     */
    private boolean responseToButtons(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        // Both flags are read fresh from the shared status manager for act 4 on every touch.
        boolean solvableK1 = StatusManager.getInstance().getStoryManager().getAct(4)
                .getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSovable();
        boolean solvedK1 = StatusManager.getInstance().getStoryManager().getAct(4)
                .getNazo(NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO1).isSolved();
        // Touches are forwarded only while the puzzle is solvable and unsolved and fewer than
        // three taps have been made.
        if (solvableK1 && touchIndex < 3 && !solvedK1) {
            for (NazoAnswerSheet2_2.TouchableNumberRectangle btn : answerButtons) {
                if (btn.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                    // A button whose tag is not -1 is passed over and the loop keeps looking, so
                    // only buttons still tagged -1 receive the touch.
                    if (btn.getTag() != -1) {
                        continue;
                    }
                    // The first matching button takes the touch, and the method returns true.
                    btn.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    return true;
                }
            }

            return false;
        }

        return false;
    }



}
