package jp.co.obraria.nazo.android.objects.nazomenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.obraria.nazo.android.EndRollNZScene;
import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.HomeScene;
import jp.co.obraria.nazo.android.NZHomeActivity;
import jp.co.obraria.nazo.android.Reading;
import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.HigePopupScene;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;
import jp.co.obraria.nazo.android.util.db.TextBean;
import jp.co.obraria.nazo.server.GameServer;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nazo menu: answer sheets, hints, the higedex and the big nazo, reached through the menu. */
@RunWith(RobolectricTestRunner.class)
public class NazoMenuTest {

    private final GameHost host = new GameHost(false);
    private GameServer.User user;

    @After
    public void close() {
        host.close();
    }

    /** Reads a field the screens keep to themselves (the test only looks at what is on screen). */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Taps the middle of a shape or a two-image button. */
    private void tap(Object entity) {
        OnOffButtonSprite b = entity instanceof OnOffButtonSprite ? (OnOffButtonSprite) entity : null;
        RectangularShape s = b == null ? (RectangularShape) entity : null;
        float[] p = (b != null ? b : s).convertLocalToSceneCoordinates((b != null ? b.getWidth() : s.getWidth()) / 2,
                (b != null ? b.getHeight() : s.getHeight()) / 2);
        host.tap(p[0], p[1]);
        host.run(300);
    }

    /** Drags the nazo view up (beside its sheets) until the shape is above its bottom edge, and taps it. */
    private void scrollAndTap(RectangularShape shape) {
        for (int i = 0; i < 10 && shape.convertLocalToSceneCoordinates(0, shape.getHeight())[1] > 870; i++) {
            host.swipe(585, 800, 585, 500);
            host.run(1500);
        }
        tap(shape);
    }

    /** Taps button i of the popup the scene on top shows. */
    private void tapPopup(int i) throws Exception {
        host.run(500);
        Object button = ((List<?>) field(field(host.scene(), "popup"), "buttons")).get(i);
        tap(button.getClass().getField("button").get(button));
    }

    /**
     * A registered player who has read act 1 and reached act 2 (as the server holds it), with the
     * given tickets and every hint item of act 1, comes through the cover to the home map.
     */
    private HomeScene home(int tickets) {
        user = Reading.user(host);
        user.act = 2;
        user.ticket = tickets;
        user.hint[0] = 0xFFFFF;
        host.launch();
        HomeScene home = Reading.fromNews(host);
        host.run(4000);
        return home;
    }

    /** Opens the menu of the scene and one of its shelves (1 nazo, 2 higedex); returns the menu. */
    private Object openShelf(NZScene scene, int shelf) {
        Object menu = field(scene, "menu");
        tap(field(field(menu, "menuButton"), "menuButton"));
        host.run(1000);
        tap(((List<?>) field(field(menu, "menuPanel"), "panels")).get(shelf));
        host.run(1500);
        return menu;
    }

    /** Continues act 1 from the home map (its contents download) and opens act 1's sheet of the type in the reader's menu. */
    private NazoAnswerSheet readerSheet(int tickets, NAZOTYPE type) {
        HomeScene home = home(tickets);
        tap(((List<?>) field(field(home, "tab"), "tabs")).get(0));
        host.run(1500);
        tap(field(field(home, "actStartView"), "flag1"));
        host.until(ReaderScene.class);
        host.run(6000);
        Object menu = openShelf(host.scene(), 1);
        NazoActAnwserView view = (NazoActAnwserView) field(field(field(menu, "menuPanel"), "nazoAnwserView"), "answerView");
        for (NazoActAnwserView.NazoAnswer item : view.nazoAnswerList) {
            if (item.getType() == type) {
                tap(item.title);
                host.run(2500);
                return item.sheet;
            }
        }
        throw new AssertionError(type);
    }

    /** Ticks two boxes of act 1's first small nazo, right or wrong as its own answer check finds them, and decides. */
    private void answerKonazo1(NazoAnswerSheet sheet, boolean right) throws Exception {
        NazoAnswerSheet1_1 s = (NazoAnswerSheet1_1) sheet;
        int[] pick = null;
        for (int i = 0; i < 9 && pick == null; i++) {
            for (int j = i + 1; j < 9 && pick == null; j++) {
                s.answerList.clear();
                s.answerList.add(i);
                s.answerList.add(j);
                pick = s.determineTheAnswer() == right ? new int[] {i, j} : null;
            }
        }
        s.answerList.clear();
        tap(s.touchableList.get(pick[0]));
        tap(s.touchableList.get(pick[1]));
        tap(s.decideButton);
        host.until(NZConfirmAnswerScene.class);
        tapPopup(1);
    }

    private static boolean konazo1Solved() {
        return StatusManager.getInstance().getStoryManager().getAct(1).getNazo(NAZOTYPE.KONAZO1).isSolved();
    }

    @Test
    public void smallNazoAnsweredRightIsSolvedForATicketAndStaysSo() throws Exception {
        answerKonazo1(readerSheet(3, NAZOTYPE.KONAZO1), true);
        host.until(CorrectAnswerView.class);
        assertTrue(konazo1Solved());
        assertEquals(2, StatusManager.getInstance().getPointManager().getTicket());
        // A touch brings the kuroko's congratulations; two OKs close the view.
        host.tap(320, 300);
        tapPopup(0);
        assertTrue(Reading.find((NZPopup) field(host.scene(), "popup"), Text.class).getText().toString().contains("small nazo"));
        tapPopup(0);
        host.until(ReaderScene.class);

        host.restart();
        host.untilActivity(NZHomeActivity.class);
        assertTrue(konazo1Solved());
        assertEquals(1, user.quiz[0]);
        assertEquals(2, user.ticket);
    }

    @Test
    public void wrongAnswerCostsATicketAndLeavesItUnsolved() throws Exception {
        answerKonazo1(readerSheet(3, NAZOTYPE.KONAZO1), false);
        host.until(WrongAnswerView.class);
        host.tap(320, 480);
        host.until(ReaderScene.class);
        assertFalse(konazo1Solved());
        assertEquals(2, StatusManager.getInstance().getPointManager().getTicket());
    }

    @Test
    public void tooFewTicketsLeadToTheShopAndBackToTheSheet() throws Exception {
        answerKonazo1(readerSheet(0, NAZOTYPE.KONAZO1), true);
        tapPopup(0); // the confirm scene now offers the shop

        host.until(ReaderScene.class);
        host.run(1500);
        Object menu = field(host.scene(), "menu");
        assertNotNull(field(field(menu, "menuPanel"), "shopview"));
        // Closing the shop reopens the sheet.
        tap(field(field(menu, "menuButton"), "menuButton"));
        host.run(2500);
        NazoActAnwserView view = (NazoActAnwserView) field(field(field(menu, "menuPanel"), "nazoAnwserView"), "answerView");
        assertTrue(view.nazoAnswerList.get(1).isOpened());
        assertFalse(konazo1Solved());
    }

    @Test
    public void aFlickEndingOnTheAnswerFieldOpensItsEditorWithTheSheetsStandingStill() throws Exception {
        NazoAnswerSheet1_2 sheet = (NazoAnswerSheet1_2) readerSheet(3, NAZOTYPE.KONAZO2);
        NazoActAnwserView view = (NazoActAnwserView) field(field(field(field(host.scene(), "menu"), "menuPanel"), "nazoAnwserView"), "answerView");
        RectangularShape sheets = (RectangularShape) field(view, "scrollView");
        // The field is brought up to where its editor opens in place (not forced up the screen).
        host.drag(585, 800, 585, 500);
        float[] at = sheet.text.convertLocalToSceneCoordinates(sheet.text.getWidth() / 2, sheet.text.getHeight() / 2);
        assertTrue(at[1] < 400);

        float y = sheets.getY();
        host.flick(at[0], at[1], 15);
        host.run(1500);
        // The editor is open, and the sheets stay where the finger's move left them.
        assertFalse(view.isScrollEnable());
        assertEquals(y + 15, sheets.getY(), 0f);
    }

    @Test
    public void hintSkipReopensTheReaderAtTheHintedChapter() throws Exception {
        NazoAnswerSheet sheet = readerSheet(3, NAZOTYPE.KONAZO1);
        NZScene reader = host.scene();
        scrollAndTap(sheet.hintButton);
        NZMenuHintPopuoScene hints = host.until(NZMenuHintPopuoScene.class);
        host.run(500);
        // Both hints are unlocked (all of act 1's hint items are got); the second offers a chapter.
        tap(hints.view.viewList.get(1).button);
        host.until("the skipped reader", () -> host.scene() instanceof ReaderScene && host.scene() != reader);
        // The hint tells to read chapter 2: the reader opens on the page before it.
        NZReader skipped = (NZReader) field(host.until(ReaderScene.class), "reader");
        List<?> pages = (List<?>) field(skipped, "textBeanArray");
        assertEquals(2, ((TextBean) pages.get((Integer) field(skipped, "currentIndex") + 1)).getChapter());
    }

    /** The big nazo button of the character the higedex popup shows, or null. */
    private static Object bigNazoButton(NZScene popup) {
        return field(((List<?>) field(field(popup, "scrollview"), "innerViews")).get(1), "nazoButton");
    }

    @Test
    public void higedexOpensTheBigNazoOnceItIsReleased() throws Exception {
        Object panel = field(openShelf(home(3), 2), "menuPanel");
        // Act 1's character is shown: all its hint items are got; the next one is not yet.
        tap(((List<?>) field(field(panel, "higedex"), "higeItems")).get(0));
        NZScene popup = host.until(HigePopupScene.class);
        tap(field(field(popup, "pop"), "rightbutton"));
        host.run(2000);
        assertNull(bigNazoButton(popup));
        tap(field(field(popup, "pop"), "leftbutton"));
        host.run(2000);
        tap(bigNazoButton(popup));
        host.until(HomeScene.class);
        host.run(1500);
        assertTrue(field(field(panel, "nazoAnwserView"), "answerView") instanceof BigNazoView);
    }

    /** Stores for each big nazo sheet an answer its own check accepts, as a sheet stores a decided answer. */
    private static void answerBigNazo() throws Exception {
        StoryStatusManager story = StatusManager.getInstance().getStoryManager();
        // Sheet 1 numbers three of its 23 tiles 1, 2, 3 in tap order ("-1" for the others).
        for (int n = 0; !NazoAnswerSheet10_1.isRightAnswer(); n++) {
            ArrayList<String> tiles = new ArrayList<String>(Collections.nCopies(23, "-1"));
            tiles.set(n / 529, "1");
            tiles.set(n / 23 % 23, "2");
            tiles.set(n % 23, "3");
            story.getBigNazo(NAZOTYPE.KONAZO1).setAnswer(tiles);
        }
        // Sheet 2 takes a word: one of the words it accepts.
        Field words = NazoAnswerSheet10_2.class.getDeclaredField("answers");
        words.setAccessible(true);
        for (String[] language : (String[][]) words.get(null)) {
            for (int i = 0; i < language.length && !NazoAnswerSheet10_2.isRightAnswer(); i++) {
                story.getBigNazo(NAZOTYPE.KONAZO2).setAnswer(new ArrayList<String>(Arrays.asList(language[i])));
            }
        }
        // Sheet 3 takes two numbers, sheet 4 a time.
        for (int n = 0; !NazoAnswerSheet10_3.isRightAnswer(); n++) {
            story.getBigNazo(NAZOTYPE.KONAZO3).setAnswer(new ArrayList<String>(Arrays.asList(n / 10 + "", n % 10 + "")));
        }
        for (int n = 0; !NazoAnswerSheet10_4.isRightAnswer(); n++) {
            story.getBigNazo(NAZOTYPE.KONAZO4).setAnswer(new ArrayList<String>(Arrays.asList(n + "")));
        }
    }

    @Test
    public void bigNazoDecidedRightIsSolvedAndDownloadsTheEnding() throws Exception {
        Reading.user(host).nazo = 0x1FF;
        HomeScene home = home(3);
        answerBigNazo();
        Object panel = field(openShelf(home, 2), "menuPanel");
        tap(((List<?>) field(field(panel, "higedex"), "higeItems")).get(0));
        tap(bigNazoButton(host.until(HigePopupScene.class)));
        // All middle nazos are solved: the big nazo's four sheets and its decide button are there.
        host.until(HomeScene.class);
        host.run(1500);
        scrollAndTap(((BigNazoView) field(field(panel, "nazoAnwserView"), "answerView")).decideButton);
        host.until(NZConfirmAnswerScene.class);
        tapPopup(1);
        host.until(CorrectAnswerView.class);
        host.tap(320, 480);
        host.until(MasterIntroduceView.class);
        host.run(3000);
        // The master's reveal is read through to its end.
        while (host.scene() instanceof MasterIntroduceView) {
            host.swipe(560, 780, 80, 780);
            host.run(1000);
        }
        assertTrue(StatusManager.getInstance().getPropertyManager().isBigNazoSolved());
        assertEquals(0, StatusManager.getInstance().getPointManager().getTicket());
        host.until("act 10 downloaded", () -> DownloadContentsLoadingScene.isDownloadContentsExisted(10));
        // The ending is read to its roll, after which the home map stands alone.
        ReaderScene ending = host.until(ReaderScene.class);
        Reading.turnTo(host, ending, 21);
        host.until(EndRollNZScene.class);
        host.until(HomeScene.class);
        assertEquals(1, host.scenes().size());
    }
}
