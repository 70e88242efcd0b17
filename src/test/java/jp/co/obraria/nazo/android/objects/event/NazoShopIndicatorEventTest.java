/*
 * Drives event 22 as a player would and checks it. Act 2 is opened, the chapter card on page 3 is
 * tapped, and the reader turns to page 5, where the event runs. Each popup's text is recorded
 * after the taps that move popupClickCount from 0 to 4. The five texts must match resources
 * event22_kuroko_msg_1 to 5 in that order, the event's flag must be set, and page 6 must run only
 * event 13.
 */
package jp.co.obraria.nazo.android.objects.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.Reading;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.NZShopScrollView;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event 22: the kuroko leads the reader through the menu to the shop's ticket page. */
@RunWith(RobolectricTestRunner.class)
public class NazoShopIndicatorEventTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void event22ShowsItsMessagesInOrderOpensTheShopsTicketPageAndSetsItsFlag() {
        ReaderScene reader = Reading.open(host, 2, 1);
        Reading.turnTo(host, reader, 3);
        Reading.tapChapterCard(host, reader);
        Reading.turnTo(host, reader, 5);
        // The cast needs event 22 running once page 5 shows; if it is not, Reading.event returns
        // null and this line throws.
        NazoShopIndicatorEvent.MenuOpenEventScene scene = (NazoShopIndicatorEvent.MenuOpenEventScene) Reading.event(reader, 22).getFrontNZScene();
        List<String> shown = new ArrayList<String>();

        // text is "" until the popup holds an NZText, so the wait also needs a non-empty message,
        // not just a popup.
        host.until("message 1", () -> scene.popup != null && scene.popupClickCount == 0 && !scene.clickLock && text(scene).length() > 0);
        shown.add(text(scene));
        Reading.tap(host, Reading.lastButton(scene.popup));
        host.until("the finger on the shop shelf", () -> scene.yubi != null);
        shown.add(text(scene));
        assertTrue(reader.getMenuLayer().isOpened());
        // The shelf the finger points at; tapping it moves the count to 2 and the finger to the
        // ticket tab.
        host.tap(200, 240);
        host.until("the finger on the ticket tab", () -> scene.popupClickCount == 2 && scene.yubi != null);
        host.run(500);
        shown.add(text(scene));
        host.tap(450, 263);
        host.until("message 4", () -> scene.popupClickCount == 3 && Reading.lastButton(scene.popup) != null);
        shown.add(text(scene));
        NZShopScrollView shop = Reading.find(reader.getMenuLayer(), NZShopScrollView.class);
        host.run(500);
        // Tabs are taken in child order, so index 1 is the second OnOffButtonSprite child.
        List<OnOffButtonSprite> tabs = new ArrayList<OnOffButtonSprite>();
        for (int i = 0; i < shop.getChildCount(); i++) {
            if (shop.getChildByIndex(i) instanceof OnOffButtonSprite) {
                tabs.add((OnOffButtonSprite) shop.getChildByIndex(i));
            }
        }
        assertTrue("the ticket/glove tab is on", tabs.get(1).isPressed());
        Reading.tap(host, Reading.lastButton(scene.popup));
        host.until("message 5", () -> scene.popupClickCount == 4 && !scene.clickLock && Reading.lastButton(scene.popup) != null);
        shown.add(text(scene));
        assertFalse(reader.getMenuLayer().isOpened());
        Reading.tap(host, Reading.lastButton(scene.popup));
        host.until("the event's end", () -> Reading.events(reader).isEmpty());

        // Built from the same resource keys, so the assertion checks both the wording and the
        // order of the messages.
        List<String> expected = new ArrayList<String>();
        for (int n = 1; n <= 5; n++) {
            expected.add(Utils.getRString("event22_kuroko_msg_" + n));
        }
        assertEquals(expected, shown);
        assertTrue(StatusManager.getInstance().getEventManager().isEvent22Showed());
        host.until("the reader", () -> reader.getReader().getEnable());
        Reading.turnTo(host, reader, 6);
        // Once the event is over, only the chapter card (13) runs on page 6.
        assertEquals(Collections.singletonList(13), Reading.events(reader));
    }

    /**
     * Returns "" while the popup has no NZText, which lets the first wait poll before a message
     * exists.
     */
    private static String text(NazoShopIndicatorEvent.MenuOpenEventScene scene) {
        NZText text = Reading.find(scene.popup, NZText.class);
        return text == null ? "" : text.getText().trim();
    }
}
