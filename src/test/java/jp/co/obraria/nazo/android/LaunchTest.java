package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.URL;
import java.util.function.Predicate;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.CosmicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of the program: first launch with the terms, a registered user's launch, an ad-click install's tracking. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final GameHost host = new GameHost(false);

    /**
     * Destroys the activities this test opened, so none keep running into the next test.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void firstLaunchAgreesToTheTermsAndStartsTheTutorial() {
        Reading.toTerms(host);
        host.follow("nazo://start");
        Reading.enterCover(host);
        host.until(TutorialView.class);
    }

    @Test
    public void disagreeingShowsMustAgreeWhoseBackButtonReturnsToTheTerms() {
        Reading.toTerms(host);
        host.follow("nazo://close");
        host.until(MustAgreeScene.class);
        // (320, 520) is a point of the 640x960 game screen over the must-agree page's button.
        host.tap(320, 520);
        host.until(TermsScene.class);
    }

    @Test
    public void registeredUserSeesTheInformationPageThenTheCoverThenHome() {
        // This install's account already holds progress on the server, so the splash restores it.
        Reading.user(host).act = 2;
        // The user record is changed before launch, so the splash reads act 2 from the server.
        host.launch();
        host.untilActivity(NZHomeActivity.class);
        host.until(InformationScene.class);
        assertTrue(StatusManager.getInstance().getPropertyManager().hasU_id());
        host.follow("nazo://close");
        Reading.enterCover(host);
        host.until(HomeScene.class);
    }

    @Test
    public void adClickInstallAsksConsentSendsOneInstallLogAndOpensTheInstallPage() throws Exception {
        // The ad click: the tracking server saw this site and this install's advertising id.
        String ad = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // The nazo.cm4 property gives the tracking server's base URL; opening its click URL before
        // launch records the ad click that this install is then matched to.
        String cm4 = System.getProperty("nazo.cm4");
        new URL(cm4 + "/i/?cm4pi=" + CosmicUtils.SITE_ID + "&cm4ai=" + ad).openStream().close();
        host.launch();
        host.dialog(DialogInterface.BUTTON_POSITIVE);
        // The install page opens in another app, so the host records its intent in outside instead
        // of starting an activity.
        host.until("the install page", () -> !host.outside.isEmpty());
        Intent page = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(cm4 + "/i/?cm4pi=" + CosmicUtils.SITE_ID));
        // Counts the "at" hits carrying this advertising id and the given cm4tt value; a second,
        // repeated log makes the count 2 and the check fail.
        Predicate<String> sent = tt -> host.server.hits().stream().filter(hit -> hit.path.equals("at")
                && ad.equals(hit.params.get("cm4ai")) && tt.equals(hit.params.get("cm4tt"))).count() == 1;
        host.until("the launch log", () -> sent.test("1"));
        // The extra second gives a repeated log time to arrive before each cm4tt value is checked
        // for exactly one hit.
        host.run(1000);
        assertTrue(sent.test("0") && sent.test("1"));
    }
}
