package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;
import jp.co.obraria.nazo.android.views.home.ActionSpot;

import org.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home map, the act download, the reader with its theater, and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    /** A returning user's way in (the server holds act and chapter): news page, cover, home map. */
    private HomeScene toHome(int act, int chapter, int bigNazo) {
        Reading.user(host).gNazo = bigNazo;
        return Reading.home(host, act, chapter);
    }

    private void tap(ActionSpot spot) {
        float[] point = spot.convertLocalToSceneCoordinates(25, 50);
        host.tap(point[0], point[1]);
    }

    /** A page turn once the reader takes strokes again. */
    private void swipe(ReaderScene reader, boolean forward) {
        host.until("the reader", () -> reader.getReader().getEnable());
        host.swipe(forward ? 560 : 100, 760, forward ? 100 : 560, 760);
    }

    private static int page(ReaderScene reader) {
        return reader.getReader().getCurrentTextInfo().getPage();
    }

    private static int savedPage(int act) {
        return StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getCurrentPage();
    }

    private static NZActionSprite sprite(String key) {
        return (NZActionSprite) NZTheaterLayer.getSpriteMap().get(key);
    }

    @Test
    public void startDownloadsTheActAndSwipesTurnPagesPlayingTheTheater() {
        HomeScene home = toHome(2, 0, 0);
        assertFalse(DownloadContentsLoadingScene.isDownloadContentsExisted(2));
        ReaderScene reader = Reading.open(host, home, 2, 360);
        assertEquals(1, host.scenes().size());
        assertTrue(DownloadContentsLoadingScene.isDownloadContentsExisted(2));
        assertEquals(0, reader.getReader().getCurrentTextInfo().getChapter());
        assertEquals(1, page(reader));
        // xml/act2_1.xml: the character stands at x 60 (120 on screen); leaving page 1 moves it to
        // 220 and fades the prop out, coming back undoes both.
        assertEquals(120f, sprite("chara").getRealX(), 0);

        swipe(reader, true);
        host.until("page 2", () -> page(reader) == 2);
        host.until("page 1's actions", () -> sprite("chara").getRealX() == 440f && sprite("prop").getAlpha() == 0f);
        assertEquals(2, savedPage(2));

        swipe(reader, false);
        host.until("page 1", () -> page(reader) == 1);
        host.until("page 1's actions undone", () -> sprite("chara").getRealX() == 120f && sprite("prop").getAlpha() == 1f);
        assertEquals(1, savedPage(2));
    }

    @Test
    public void continueReopensTheActAtTheSavedPageAfterTheHomeButton() {
        // Act 2 is read as far as chapter 1, whose pages the account holds; this device has nothing.
        ReaderScene reader = Reading.open(host, toHome(2, 1, 0), 2, 250);
        assertEquals(1, page(reader));
        swipe(reader, true);
        host.until("page 2", () -> page(reader) == 2);
        host.tap(80, 50);
        HomeScene home = host.until(HomeScene.class);
        assertEquals(1, host.scenes().size());
        Reading.untilMap(host, home);

        assertEquals(2, page(Reading.open(host, home, 2, 250)));
    }

    @Test
    public void theTutorialRegistersTheUserDownloadsAct1AndEndsOnTheHomeMap() {
        Reading.tutorial(host);
        assertEquals(1, host.scenes().size());
        assertTrue(StatusManager.getInstance().getPropertyManager().hasU_id());
        assertTrue(DownloadContentsLoadingScene.isDownloadContentsExisted(1));
    }

    @Test
    public void onceTheBigNazoIsSolvedTheTenthSpotDownloadsAndReplaysTheEnding() {
        HomeScene home = toHome(9, 11, 1);
        // The map stands at act 9: the tenth spot (map point 975, 616) is above the screen.
        host.drag(320, 200, 320, 700);
        IEntity map = home.mapBackground.scrollbackground;
        ActionSpot tenth = (ActionSpot) map.getChildByIndex(map.getChildCount() - 1);
        assertEquals(10, tenth.getActNumber());
        tap(tenth);
        ReaderScene reader = host.until(ReaderScene.class);
        assertEquals(1, host.scenes().size());
        assertEquals(10, reader.act);
        assertTrue(DownloadContentsLoadingScene.isDownloadContentsExisted(10));
    }
}
