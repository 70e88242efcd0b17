/*
 * Checks, under Robolectric, four things: that values set on the status managers come back when
 * read from the files saveAllStatus writes, that PointManager refuses to spend more than it holds,
 * that the act text read from the installed database arrives in page order with its events and
 * per-language text, and that ActNazoStatus builds the same nazo layout for acts 1 to 10. Before
 * each test, setUp builds a fresh NZHomeActivity and hands it to Utils.
 */
package jp.co.obraria.nazo.android.objects.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import jp.co.obraria.nazo.android.NZHomeActivity;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.StatusManager.ManagerType;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;
import jp.co.obraria.nazo.android.util.db.TextBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved status (StatusManager's files through NZCipher) and the game's database asset.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusAndDatabaseTest {

    private NZHomeActivity activity;

    @Before
    public void setUp() {
        // Robolectric's buildActivity(...).get() constructs the activity without running create or
        // any later lifecycle step; its getFilesDir() is where the test looks for the saved files.
        activity = Robolectric.buildActivity(NZHomeActivity.class).get();
        Utils.setBaseGameActivity(activity);
    }

    @Test
    public void savedStatusComesBackFromItsCipheredFiles() {
        // These values are set on the live singletons before the save, so the reads below can only
        // match if they went through the files.
        PointManager.getInstance().setTicket(7);
        PointManager.getInstance().setGlove(4);
        ProgressManager.getInstance().getProgressInfo().setReleasedAct(3);
        ProgressManager.getInstance().getActDetailProgress().get(3).setReleasedChapter(5);
        NZPropertyManager.getInstance().setLanguageSetting("es");
        NZEventShowedManager.getInstance().setEvent21(1, 2, true);
        StatusManager.saveAllStatus();

        // Every ManagerType must have its file, named by getFileName, in the activity's files
        // directory after one saveAllStatus call.
        for (ManagerType type : ManagerType.values()) {
            assertTrue(new File(activity.getFilesDir(), type.getFileName()).isFile());
        }
        // getInstanceFromFile reads each manager back from its file, and the asserts compare it
        // against the values set above.
        PointManager point = (PointManager) StatusManager.getInstanceFromFile(ManagerType.POINT);
        assertEquals(7, point.getTicket());
        assertEquals(4, point.getGlove());
        ProgressManager progress = (ProgressManager) StatusManager.getInstanceFromFile(ManagerType.PROGRESS);
        assertEquals(3, progress.getProgressInfo().getReleasedAct());
        // The released chapter is kept per act, so the value written for act 3 is read back from
        // act 3's entry.
        assertEquals(5, progress.getActDetailProgress().get(3).getReleasedChapter());
        NZPropertyManager property = (NZPropertyManager) StatusManager.getInstanceFromFile(ManagerType.PROPERTY);
        assertTrue(property.localeIs("es"));
        assertTrue(((NZEventShowedManager) StatusManager.getInstanceFromFile(ManagerType.EVENTSHOWED)).isEvent21Showed(1, 2));
    }

    @Test
    public void consumingMoreThanHeldIsRefused() {
        PointManager points = PointManager.getInstance();
        points.setTicket(1);
        points.setGlove(0);
        // With 1 ticket held, asking for 2 is refused whole: the ticket stays 1 and the used count
        // stays 0. useGlove with 0 gloves likewise leaves both glove counts at 0.
        points.consumeTicket(2);
        points.useGlove();
        assertEquals(1, points.getTicket());
        assertEquals(0, points.getUsedTicket());
        assertEquals(0, points.getGlove());
        assertEquals(0, points.getUsedGlove());
        // A request within the balance moves the count from held to used: ticket 1 becomes 0, and
        // used 0 becomes 1.
        points.consumeTicket(1);
        assertEquals(0, points.getTicket());
        assertEquals(1, points.getUsedTicket());
    }

    @Test
    public void readerTextComesFromTheInstalledDatabaseInPageOrderAndChosenLanguage() {
        // ReaderScene's reader (NZReader.loadTextAct) reads the act's text and events this way.
        DBAdapter db = new DBAdapter(activity).open();
        // getNazoText(1) gives act 1's rows, and getTextArrayList turns them into beans that
        // addEventInfo then pairs with the events from getNazoEventAll.
        Cursor text = db.getNazoText(1);
        Cursor events = db.getNazoEventAll();
        ArrayList<TextBean> pages = DBAdapter.addEventInfo(DBAdapter.getTextArrayList(text), events);
        text.close();
        events.close();
        db.close();
        // The first three beans must be chapter 0, pages 1, 2 and 3 in that order, so pages.get(2)
        // is the chapter's last page.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, pages.get(i).getChapter());
            assertEquals(i + 1, pages.get(i).getPage());
        }
        // The chapter ends on the ticket gate for chapter 1.
        assertTrue(pages.get(2).getEvent().contains(13));
        assertEquals("[es] Act 1, chapter 0, page 1.", pages.get(0).getText_es());

        // The one stored setting answers every reader of the language.
        StatusManager.getInstance().getPropertyManager().setLanguageSetting("es");
        // Once the property manager holds "es", every Utils language check must follow it, and
        // Utils.getLangString and getLanguageType must give the same code.
        assertTrue(Utils.isLanguageEs());
        assertFalse(Utils.isLanguegeEnglish());
        assertEquals("4", Utils.getLangString());
        assertEquals("4", StatusManager.getInstance().getPropertyManager().getLanguageType());
    }

    @Test
    public void everyActBuildsItsNazosFromTheActInfoTable() {
        // For acts 1 to 10, the middle nazo always sits in chapter 11. Acts 1 to 9 have 3 small
        // nazos and 20 hints each, and act 10 has none.
        for (int act = 1; act <= 10; act++) {
            ActNazoStatus status = new ActNazoStatus(act);
            assertEquals(11, status.getNazo(NAZOTYPE.MIDDLE).getLocatedChapterNumber());
            assertEquals(act < 10 ? 3 : 0, status.getSmallNazos().size());
            assertEquals(act < 10 ? 20 : 0, status.getAllHints().size());
        }
    }
}
