/*
 * Runs WebAPI's calls against the GameServer that GameHost serves, and checks both the server's
 * User record and the local managers after each call. Before each test the game is launched and
 * brought to IntroActivity, the user is registered, and the matching server record is looked up by
 * the stored u_id. Tests write that record's fields directly to set the server's state, and read
 * them back to see what the client sent. Synchronous calls return a boolean, while asynchronous
 * ones report through APITransactionListener and are awaited with latches for up to 30 seconds,
 * inside each test's 60-second timeout.
 */
package jp.co.obraria.nazo.android.util.webapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.IntroActivity;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client's server calls against the game server stand-in on loopback, after a first start
 * has brought the program to the intro and the user has registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAPIServerTest {

    private GameHost host;
    /**
     * The server's record for this install; writing its fields sets what the server holds before a
     * call.
     */
    private GameServer.User user;

    @Before
    public void startGame() {
        // Registration runs only after the intro activity is up.
        host = new GameHost(false).launch();
        host.untilActivity(IntroActivity.class);
        // As the tutorial registers (the splash's registration stores nothing for a new user).
        assertTrue(WebAPI.registerUser(succeeded(new CountDownLatch(1))));
        // getU_id is read after registerUser has returned true, so it selects the record the
        // server created for this install.
        user = host.server.user(StatusManager.getInstance().getPropertyManager().getU_id());
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Looked up on each call, so a test always reads the manager StatusManager holds at that
     * moment.
     */
    private static PointManager points() {
        return StatusManager.getInstance().getPointManager();
    }

    private static ProgressManager progress() {
        return StatusManager.getInstance().getProgressManager();
    }

    @Test(timeout = 60000)
    public void registrationStoresTheServersUserId() {
        // Registration sends the application's ObrariaCommonUserId, and the server keeps it as the
        // record's uuid.
        assertEquals(ObrariaCommonUserId.get(RuntimeEnvironment.getApplication()), user.uuid);
    }

    @Test(timeout = 60000)
    public void getUserInfoBringsTheServersStateIntoTheManagers() {
        user.ticket = 4;
        user.glove = 7;
        user.point = 250;
        user.act = 2;
        user.chap = 3;

        // getUserInfo takes a callback, which is empty here; its boolean result says whether the
        // call succeeded. The chap value lands on the entry of the act given by user.act, so
        // chapter 3 is read back from act 2.
        assertTrue(WebAPI.getUserInfo(() -> { }));

        assertEquals(4, points().getTicket());
        assertEquals(7, points().getGlove());
        assertEquals(250, points().getPoint());
        assertEquals(2, progress().getProgressInfo().getReleasedAct());
        assertEquals(3, progress().getActDetailProgress().get(2).getReleasedChapter());
    }

    @Test(timeout = 60000)
    public void aRequestWhileAUsedTicketIsPendingSendsTheUseAndThenItself() {
        // Worked case: the server holds 4 tickets and 1 use is pending, so the use goes first (4
        // becomes 3), then the reply sets the local count to 3 and clears the pending use to 0.
        user.ticket = 4;
        // A use the server has not heard of, as after an update that failed offline.
        points().setUsedTicket(1);

        assertTrue(WebAPI.getUserInfo(() -> { }));

        assertEquals(3, user.ticket);
        assertEquals(3, points().getTicket());
        assertEquals(0, points().getUsedTicket());
    }

    @Test(timeout = 60000)
    public void progressSentWithUpdateUserInfoComesBack() {
        progress().getProgressInfo().setReleasedAct(3);
        progress().getActDetailProgress().get(3).setReleasedChapter(2);
        // The local values are then reset to 1 and 0, so any 3 and 2 read back after getUserInfo
        // can only come from the server.
        WebAPI.sendUserInfoSync(null);
        progress().getProgressInfo().setReleasedAct(1);
        progress().getActDetailProgress().get(3).setReleasedChapter(0);

        assertTrue(WebAPI.getUserInfo(() -> { }));

        assertEquals(3, progress().getProgressInfo().getReleasedAct());
        assertEquals(2, progress().getActDetailProgress().get(3).getReleasedChapter());
    }

    @Test(timeout = 60000)
    public void addTicketAndAddGloveChangeTheBalancesOnBothSides() throws Exception {
        user.ticket = 1;
        user.glove = 0;
        user.point = 500;
        // The result is not checked; the call only brings the local balance to 1 ticket and 500
        // points.
        WebAPI.getUserInfo(() -> { });
        // This leaves 1 pending use, which the next server call must send.
        points().consumeTicket(1);

        CountDownLatch ticket = new CountDownLatch(1);
        WebAPI.addTicketAPIAsync(100, 2, WebAPI.ITEMADD_TYPE.AppPoint, succeeded(ticket));
        assertTrue(ticket.await(30, TimeUnit.SECONDS));
        CountDownLatch glove = new CountDownLatch(1);
        WebAPI.addGloveAPIAsync(30, 1, 1, WebAPI.ITEMADD_TYPE.AppPoint, succeeded(glove));
        assertTrue(glove.await(30, TimeUnit.SECONDS));

        // Traced through the asserts: tickets 1 − 1 used + 2 added = 2; points 500 − 100 − 30 =
        // 370; gloves 0 + 1 = 1. Both sides must agree, with no use still pending.
        assertEquals(2, user.ticket);
        assertEquals(1, user.glove);
        assertEquals(370, user.point);
        assertEquals(2, points().getTicket());
        assertEquals(0, points().getUsedTicket());
        assertEquals(1, points().getGlove());
        assertEquals(370, points().getPoint());
    }

    @Test(timeout = 60000)
    public void spendingMorePointsThanTheServerHoldsFailsAndRereadsTheBalance() throws Exception {
        // The local balance claims 500 points, but the server holds only 50, so the 100-point
        // purchase must fail on the server.
        user.point = 50;
        user.ticket = 0;
        points().setPoint(500);

        CountDownLatch failed = new CountDownLatch(1);
        WebAPI.addTicketAPIAsync(100, 1, WebAPI.ITEMADD_TYPE.AppPoint, new WebAPI.APITransactionListener() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFaild(Exception e) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(30, TimeUnit.SECONDS));

        // Polled rather than asserted at once, because the balance is read again after the failure
        // has been reported. The server's ticket count must stay 0.
        host.until("the balance read again", () -> points().getPoint() == 50);
        assertEquals(0, user.ticket);
    }

    @Test(timeout = 60000)
    public void anUnknownUserIdLogsInAgainAndKeepsTheNewId() {
        long registered = user.uId;
        // 999999 is a u_id the server has no record of.
        StatusManager.getInstance().getPropertyManager().setU_id(999999);

        // The call with the unknown id reports failure, but it leaves the registered id stored
        // again, so the repeat call succeeds.
        assertFalse(WebAPI.getUserInfo(() -> { }));

        assertEquals(registered, StatusManager.getInstance().getPropertyManager().getU_id());
        assertTrue(WebAPI.getUserInfo(() -> { }));
    }

    @Test(timeout = 60000)
    public void downloadSceneUnpacksTheActsContents() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean failed = new AtomicBoolean();
        // The scene is built and pushed on the engine's update thread, and its listener reports
        // completion through the latch and the flag.
        host.game().runOnUpdateThread(() -> {
            DownloadContentsLoadingScene scene = new DownloadContentsLoadingScene(1);
            scene.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
                @Override
                public void onFinished(boolean isDownloadFailed) {
                    failed.set(isDownloadFailed);
                    done.countDown();
                }
            });
            host.game().pushScene(scene);
        });
        host.until("the download", () -> done.getCount() == 0);

        assertFalse(failed.get());
        // Each unpacked file must match byte for byte the copy under the server's contents/act1
        // directory.
        for (String name : new String[] {"act1.xml", "act1.png"}) {
            assertArrayEquals(Files.readAllBytes(new File(GameServer.DIR, "contents/act1/" + name).toPath()),
                    Files.readAllBytes(new File(Utils.getContentsFolder(1), name).toPath()));
        }
    }

    /**
     * Counts down only on success. A failure leaves the latch at 1, so an await on it times out
     * and returns false.
     */
    private static WebAPI.APITransactionListener succeeded(CountDownLatch latch) {
        return new WebAPI.APITransactionListener() {
            @Override
            public void onSucceed() {
                latch.countDown();
            }

            @Override
            public void onFaild(Exception e) {
            }
        };
    }
}
