package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home map's menu: the shop's trade page, the music switch and the invite page (J19, J20, J22, J24). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final GameHost host = new GameHost(false);
    private GameServer.User user;

    @After
    public void close() {
        host.close();
    }

    /** A returning player holding these points and tickets starts the game and opens the menu on the home map. */
    private void openMenu(int point, int ticket) {
        user = host.server.login(ObrariaCommonUserId.get(RuntimeEnvironment.getApplication()));
        user.act = 2;
        user.point = point;
        user.ticket = ticket;
        host.launch();
        HomeScene home = toHome();
        host.tap(549, 820);
        host.until("the menu", () -> home.menu.isOpened());
        host.frames(10);
    }

    /** From the news page of the launch, through the cover, to the home map and its menu button. */
    private HomeScene toHome() {
        host.until(InformationScene.class);
        host.follow("nazo://close");
        host.untilActivity(CoverActivity.class);
        while (!(host.top() instanceof NZHomeActivity)) {
            host.tap(320, 480);
            host.run(300);
        }
        HomeScene home = host.until(HomeScene.class);
        host.until("the menu button", () -> home.menu != null);
        return home;
    }

    /** Opens the shop's shelf, turns to its trade page and taps the button for one ticket. */
    private String tradeOneTicket() {
        host.tap(200, 240);
        host.frames(15);
        host.tap(450, 263);
        host.frames(10);
        host.tap(150, 398);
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
        openMenu(500, 0);
        assertEquals("Trade 100 points for 1 tickets?", tradeOneTicket());
        host.dialog(DialogInterface.BUTTON_NEGATIVE);
        host.until("the trade", () -> user.ticket == 1);
        assertBalances(400, 1);
    }

    @Test
    public void aTradePastTheTicketLimitIsRefused() {
        openMenu(500, 99);
        assertEquals(host.game().getString(R.string.shop_dialog_ticket_over), tradeOneTicket());
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        host.run(500);
        assertBalances(500, 99);
    }

    @Test
    public void turningTheMusicOffStopsItsPlayerAndStaysOffAfterARestart() {
        openMenu(0, 0);
        assertTrue(NZMusicController.getInstance(host.game()).isPlaying());
        host.tap(200, 888);
        host.until(SettingScene.class);
        host.tap(420, 363);
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());
        host.restart();
        toHome();
        assertFalse(StatusManager.getInstance().getPropertyManager().isBgmOn());
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());
    }

    @Test
    public void theInvitePageSendsByChatAndClosesBackToTheMenu() {
        openMenu(0, 0);
        host.tap(200, 628);
        host.until(InformationScene.class);
        host.follow("line://msg/text/Let%27s%20solve%20the%20nazo%20together%21");
        Intent chat = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("line", chat.getData().getScheme());
        host.follow("nazo://close");
        host.until(HomeScene.class);
        assertTrue(((HomeScene) host.scene()).menu.isOpened());
    }
}
