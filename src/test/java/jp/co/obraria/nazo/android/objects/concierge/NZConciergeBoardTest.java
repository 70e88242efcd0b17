package jp.co.obraria.nazo.android.objects.concierge;

import static org.junit.Assert.assertEquals;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.Reading;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet3_0;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The concierge board: skipping to a chapter already read. */
@RunWith(RobolectricTestRunner.class)
public class NZConciergeBoardTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    /** Opens the reader's concierge board and turns it to the chapter's page. */
    private NZConciergeLayer board(ReaderScene reader, int chapter) {
        NZConciergeLayer concierge = Reading.find(reader, NZConciergeLayer.class);
        // The button's left part: the menu button covers its right end.
        host.tap(430, 930);
        host.until("the board", () -> concierge.board != null && concierge.board.boardContext != null);
        host.run(1000);
        while (concierge.board.boardContext.getChapter() < chapter) {
            int to = concierge.board.boardContext.getChapter() + 1;
            Reading.tap(host, concierge.board.rightButton);
            host.until("chapter " + to + "'s page", () -> concierge.board.boardContext.getChapter() == to);
            host.run(700);
        }
        return concierge;
    }

    @Test
    public void theSkipReopensTheReaderAtTheChosenChapter() {
        ReaderScene reader = Reading.open(host, 4, 3);
        NZConciergeLayer concierge = board(reader, 2);
        Reading.tap(host, concierge.board.boardContext.skipButton);
        host.until("the kuroko's question", () -> concierge.board.dialog != null);
        host.run(500);
        Reading.tap(host, Reading.lastButton(concierge.board.dialog));

        // The new reader opens on the card before the chapter (chapter 1's last page), read already, so free.
        host.until("a new reader", () -> host.scene() instanceof ReaderScene && host.scene() != reader);
        ReaderScene skipped = (ReaderScene) host.scene();
        assertEquals(1, host.scenes().size());
        host.until("the chapter card", () -> Reading.event(skipped, 13) != null);
        Reading.tapChapterCard(host, skipped);
        host.until("chapter 2", () -> Reading.page(skipped) == 7);
        assertEquals(4, skipped.getReader().getCurrentTextInfo().getAct());
        assertEquals(2, skipped.getReader().getCurrentTextInfo().getChapter());
    }

    @Test
    public void chapterElevensAnswerSheetButtonOpensTheActsMiddleNazoForAPlayerRestoredFromTheServer() {
        // Act 3 from the server: the tutorial, which downloads act 1, was never run on this install.
        ReaderScene reader = Reading.open(host, 3, 11);
        NZConciergeLayer concierge = board(reader, 11);
        Reading.tap(host, concierge.board.boardContext.answerButton);
        host.until("act 3's middle nazo sheet", () -> Reading.find(reader, NazoAnswerSheet3_0.class) != null);
    }
}
