package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertTrue;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of the program: first launch with the terms, and a registered user's launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final GameHost host = new GameHost(false);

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
        host.tap(320, 520);
        host.until(TermsScene.class);
    }

    @Test
    public void registeredUserSeesTheInformationPageThenTheCoverThenHome() {
        // This install's account already holds progress on the server, so the splash restores it.
        Reading.user(host).act = 2;
        host.launch();
        host.untilActivity(NZHomeActivity.class);
        host.until(InformationScene.class);
        assertTrue(StatusManager.getInstance().getPropertyManager().hasU_id());
        host.follow("nazo://close");
        Reading.enterCover(host);
        host.until(HomeScene.class);
    }
}
