package jp.co.obraria.nazo.android.objects.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.HomeScene;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.Reading;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.server.GameServer;

import org.andengine.entity.shape.RectangularShape;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ticket gate at a chapter's end and hint items got with gloves, in act 4 (chapter 1 read). */
@RunWith(RobolectricTestRunner.class)
public class TicketAndGloveTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    /** Reads act 4 into chapter 1: its card at chapter 0's end is free, as chapter 1 is read already. */
    private ReaderScene toChapter1(int ticket, int glove) {
        GameServer.User user = Reading.user(host);
        user.ticket = ticket;
        user.glove = glove;
        ReaderScene reader = Reading.open(host, 4, 1);
        Reading.turnTo(host, reader, 3);
        Reading.tapChapterCard(host, reader);
        host.until("chapter 1", () -> Reading.page(reader) == 4);
        return reader;
    }

    @Test
    public void theChapterCardSpendsATicketOnBothSidesAndRefusesWithNoneLeft() {
        ReaderScene reader = toChapter1(1, 0);
        PointManager points = StatusManager.getInstance().getPointManager();
        assertEquals(1, points.getTicket());
        Reading.turnTo(host, reader, 6);
        Reading.tapChapterCard(host, reader);
        host.until("chapter 2", () -> Reading.page(reader) == 7);
        assertEquals(2, reader.getReader().getCurrentTextInfo().getChapter());
        assertEquals(0, points.getTicket());

        // With none left the card brings the kuroko's offer (points or the shop) and stays on the page.
        Reading.turnTo(host, reader, 9);
        Reading.tapChapterCard(host, reader);
        KurokoIntroduceScene offer = host.until(KurokoIntroduceScene.class);
        assertEquals(9, Reading.page(reader));
        host.run(500);
        Reading.tap(host, Reading.find(Reading.find(offer, NZPopup.class), NZButtonSprite.class));
        host.until(ReaderScene.class);
        assertEquals(0, points.getTicket());

        // The home button reports the spent ticket to the server.
        host.tap(80, 50);
        host.until(HomeScene.class);
        host.until("the server's ticket spent", () -> Reading.user(host).ticket == 0);
    }

    @Test
    public void aGloveOnAHiddenTicketItemGetsItAndIsSpentOnBothSides() {
        ReaderScene reader = toChapter1(0, 1);
        StoryStatusManager story = StatusManager.getInstance().getStoryManager();
        // Rewards are drawn per install: item 0 is made a ticket item, whose reward goes by its own request.
        for (ActNazoStatus.NZHint hint : story.getAct(4).getAllHints()) {
            if (hint.getItemNumber() == 0) {
                hint.setRewardType(ActNazoStatus.NZHint.HintRewardType.IR_TICKET);
            }
        }
        Reading.tap(host, (RectangularShape) NZTheaterLayer.getSpriteMap().get("item0"));
        NZItemGetUseGlove layer = Reading.find(reader, NZItemGetUseGlove.class);
        host.until("the glove's question", () -> Reading.find(layer, NZPopup.class) != null);
        host.run(1000);
        Reading.tap(host, Reading.lastButton(Reading.find(layer, NZPopup.class)));
        GameServer.User user = Reading.user(host);
        host.until("the server's record", () -> user.ticket == 1 && user.glove == 0 && user.hint[3] != 0);
        host.run(1000);
        assertTrue(story.isHintItemGetForItemNumber(4, 0));
        assertFalse(story.isHintItemGetForItemNumber(4, 1));
        assertEquals(0, StatusManager.getInstance().getPointManager().getGlove());
        assertEquals(1, StatusManager.getInstance().getPointManager().getTicket());
    }

    @Test
    public void anActsFirstChapterTakesOneTicketAndGivesTenGlovesOnBothSides() {
        GameServer.User user = Reading.user(host);
        user.ticket = 2;
        ReaderScene reader = Reading.open(host, 5, 0);
        Reading.turnTo(host, reader, 3);
        Reading.tapChapterCard(host, reader);
        host.until("chapter 1", () -> Reading.page(reader) == 4);
        PointManager points = StatusManager.getInstance().getPointManager();
        assertEquals(1, points.getTicket());
        assertEquals(10, points.getGlove());
        assertEquals(1, user.ticket);
        assertEquals(10, user.glove);

        host.tap(80, 50);
        host.until(HomeScene.class);
        host.until("the progress reported", () -> user.chap == 1);
        host.run(1000);
        assertEquals(1, points.getTicket());
        assertEquals(10, points.getGlove());
        assertEquals(1, user.ticket);
        assertEquals(10, user.glove);
    }

    /** A new install's account holds the tutorial's present: tickets for act 1's paid cards and event 20's glove. */
    @Test
    public void aNewPlayerReadsAct1OnThePresentThroughTheItemTutorial() {
        ReaderScene reader = Reading.open(host, Reading.tutorial(host), 1, 250);
        Reading.turnTo(host, reader, 3);
        Reading.tapChapterCard(host, reader);
        host.until("chapter 1", () -> Reading.page(reader) == 4);
        assertEquals(9, StatusManager.getInstance().getPointManager().getTicket());

        // Event 20, the item tutorial: OK twice, the concierge button, OK six times, the stage's item,
        // the glove's use and reward, then the closing OK twice, each tapped in its middle.
        host.swipe(560, 760, 100, 760);
        host.until("event 20", () -> Reading.event(reader, 20) != null);
        NZScene board = Reading.event(reader, 20).getFrontNZScene();
        NZPopup popup = Reading.find(board, NZPopup.class);
        for (int step = 0; step < 14; step++) {
            host.run(2000);
            NZItemGetUseGlove glove = Reading.find(reader, NZItemGetUseGlove.class);
            Reading.tap(host, step == 2 ? Reading.find(board, NZButtonSprite.class)
                    : step == 9 ? (RectangularShape) NZTheaterLayer.getSpriteMap().get("item0")
                    : Reading.lastButton(glove != null ? Reading.find(glove, NZPopup.class) : popup));
        }
        host.until("the tutorial's end", () -> StatusManager.getInstance().getEventManager().isEvent20Showed());
    }
}
