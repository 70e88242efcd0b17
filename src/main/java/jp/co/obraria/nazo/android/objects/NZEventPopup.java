/*
 * Popup that lays its buttons out in one row, spaced by the first button's width, placed lower for
 * large frames.
 */
package jp.co.obraria.nazo.android.objects;

import org.andengine.entity.sprite.ButtonSprite;

public class NZEventPopup extends NZPopup {
    public NZEventPopup() {
        super();
    }

    public NZEventPopup(float pX, float pY) {
        super(pX, pY);
    }

    @Override
    protected void adjustButtonsPosition() {
        int buttonCount = buttons.size();
        if (buttons.size() == 0)
            return;
        // Centres the row with each button as wide as the first: 2 buttons of width 100 on a
        // 400-wide popup start at 200 - 50 - 55 = 95, then 200.
        float x = getWidth() / 2 - buttons.get(0).button.getWidth() / 2 - buttons.get(0).button.getWidth()
                * 11 / 20 * (buttonCount - 1);
        float y = getHeight() * 28 / 50;
        if (frameType == PUFrameType.PU_FRAME_LARGE) {
            // Large frames start from a single centred button, so any extra buttons extend to the
            // right.
            y = getHeight() * 42 / 50;
            x = getWidth() / 2 - buttons.get(0).button.getWidth() / 2;
        }
        for (int i = 0; i < buttons.size(); i++) {
            ButtonSprite button = buttons.get(i).button;
            button.setPosition(x, y);
            x += button.getWidth() * 21 / 20;
        }
    }
}
