package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.NZText;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The menu of the home map and of the reader: the shop's trade page, the settings (language and
 * music), the Information and invite pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final GameHost host = new GameHost(false);
    private GameServer.User user;

    @After
    public void close() {
        host.close();
    }

    /** A returning player in act 2 holding these points and tickets starts the game: the home map. */
    private HomeScene start(int point, int ticket) {
        user = Reading.user(host);
        user.act = 2;
        user.point = point;
        user.ticket = ticket;
        host.launch();
        return toHome();
    }

    /** From the news page of the launch, through the cover, to the home map and its menu button. */
    private HomeScene toHome() {
        HomeScene home = Reading.fromNews(host);
        host.until("the menu button", () -> home.menu != null);
        host.frames(30);
        return home;
    }

    private void openMenu(NZMenuLayer menu, float x, float y) {
        host.tap(x, y);
        host.until("the menu", () -> menu.isOpened());
        host.frames(15);
    }

    /** Opens the shop's shelf, turns to its trade page and taps the button for one ticket. */
    private String tapOneTicket() {
        host.tap(200, 240); // the shop's shelf
        host.frames(15);
        host.tap(450, 263); // its trade tab
        host.frames(10);
        host.tap(150, 398); // 1 ticket for 100 points
        host.until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void assertBalances(int point, int ticket) {
        PointManager pm = StatusManager.getInstance().getPointManager();
        assertEquals(point, user.point);
        assertEquals(point, pm.getPoint());
        assertEquals(ticket, user.ticket);
        assertEquals(ticket, pm.getTicket());
    }

    @Test
    public void tradingOneHundredPointsForATicketChangesBothBalancesOnBothSides() {
        openMenu(start(500, 0).menu, 549, 820);
        assertEquals("Trade 100 points for 1 tickets?", tapOneTicket());
        host.dialog(DialogInterface.BUTTON_NEGATIVE);
        host.until("the trade", () -> user.ticket == 1);
        assertBalances(400, 1);
    }

    @Test
    public void aTradePastTheTicketLimitIsRefused() {
        openMenu(start(500, 99).menu, 549, 820);
        assertEquals(host.game().getString(R.string.shop_dialog_ticket_over), tapOneTicket());
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        host.run(500);
        assertBalances(500, 99);
    }

    /** Whether the reader holds the text among its pages. */
    private static boolean shows(NZReader reader, String text) {
        for (int i = 0; i < reader.getChildCount(); i++) {
            if (reader.getChildByIndex(i) instanceof NZText && reader.getChildByIndex(i).toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens act 2 from the home map through its tab and start flag: its reader. */
    private ReaderScene readAct2(HomeScene home) {
        host.tap(118, 900); // the tab of act 2
        host.until("the start view", () -> home.actStartView != null);
        host.frames(30);
        host.tap(360, 780); // its start flag
        ReaderScene scene = host.until(ReaderScene.class);
        host.until("the reader", () -> !scene.startAnimationRunning);
        return scene;
    }

    /** Taps the open menu's close button in its middle, over the bottom shelves: only the menu closes. */
    private void closeMenu(NZMenuLayer menu) {
        host.tap(544, 820);
        host.until("the menu closed", () -> !menu.isOpened());
        host.run(500);
        assertFalse(host.scenes().stream().anyMatch(scene -> scene instanceof InformationScene));
    }

    @Test
    public void theCloseButtonOpensNoShelfUnderItWhileTheInformationShelfOpensItsPage() {
        HomeScene home = start(0, 0);
        openMenu(home.menu, 549, 820);
        closeMenu(home.menu);
        ReaderScene scene = readAct2(home);
        openMenu(scene.getMenuLayer(), 549, 930);
        closeMenu(scene.getMenuLayer());
        openMenu(scene.getMenuLayer(), 549, 930);
        host.tap(320, 698); // the Information shelf's title
        host.until(InformationScene.class);
    }

    @Test
    @Config(qualifiers = "ja")
    public void englishChosenInTheReadersMenuRendersItsTextAndIsKeptAfterARestart() {
        ReaderScene scene = readAct2(start(0, 0));
        NZReader reader = scene.getReader();
        assertTrue(shows(reader, reader.getCurrentTextInfo().getText_ja()));
        openMenu(scene.getMenuLayer(), 549, 930);
        host.tap(200, 888); // the settings' shelf
        SettingScene settings = host.until(SettingScene.class);
        assertEquals("Japanese", settings.languageText.getText().toString()); // none chosen yet: the system's
        host.tap(400, 250); // the language
        host.until("the language list", () -> settings.languageList.getLayoutParams().width > 0);
        shadowOf(settings.languageList).performItemClick(1);
        host.tap(73, 78); // the settings' close button
        host.until(ReaderScene.class);
        host.tap(549, 830); // the menu's close button
        host.until("the English text", () -> shows(reader, reader.getCurrentTextInfo().getText_en()));
        host.swipe(500, 780, 100, 780);
        host.until("the next page in English", () -> reader.getCurrentTextInfo().getPage() == 2
                && shows(reader, reader.getCurrentTextInfo().getText_en()));
        host.restart();
        host.until(InformationScene.class);
        assertEquals("2", Utils.getLangString());
    }

    @Test
    public void theMusicStopsWhenTheGameIsLeftAndComesBackWithIt() {
        start(0, 0);
        assertTrue(NZMusicController.getInstance(host.game()).isPlaying());
        host.leave();
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());
        host.comeBack();
        host.until("the music", () -> NZMusicController.getInstance(host.game()).isPlaying());
    }

    @Test
    public void turningTheMusicOffStopsItsPlayerAndStaysOffAfterARestart() {
        openMenu(start(0, 0).menu, 549, 820);
        assertTrue(NZMusicController.getInstance(host.game()).isPlaying());
        host.tap(200, 888);
        host.until(SettingScene.class);
        host.tap(420, 363); // music: off
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());
        host.restart();
        toHome();
        assertFalse(StatusManager.getInstance().getPropertyManager().isBgmOn());
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());
    }

    @Test
    public void theInvitePageSendsByChatAndClosesBackToTheMenu() {
        HomeScene home = start(0, 0);
        openMenu(home.menu, 549, 820);
        host.tap(200, 628); // the friend shelf
        host.until(InformationScene.class);
        host.follow("line://msg/text/Let%27s%20solve%20the%20nazo%20together%21");
        Intent chat = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("line", chat.getData().getScheme());
        host.follow("nazo://close");
        host.until(HomeScene.class);
        assertTrue(home.menu.isOpened());
    }
}
