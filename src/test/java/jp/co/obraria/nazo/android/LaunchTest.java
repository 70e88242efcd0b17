package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertTrue;

import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start of the program: first launch with the terms, and a registered user's launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    private void toTerms() {
        host.launch();
        host.untilActivity(IntroActivity.class);
        host.until(IntroScene.class);
        host.tap(320, 610);
        host.until(TermsScene.class);
    }

    /** Taps the cover until its door opens onto the home activity. */
    private void enterCover() {
        host.untilActivity(CoverActivity.class);
        while (!(host.top() instanceof NZHomeActivity)) {
            host.tap(320, 480);
            host.run(300);
        }
        host.untilActivity(NZHomeActivity.class);
    }

    @Test
    public void firstLaunchAgreesToTheTermsAndStartsTheTutorial() {
        toTerms();
        host.follow("nazo://start");
        enterCover();
        host.until(TutorialView.class);
    }

    @Test
    public void disagreeingShowsMustAgreeWhoseBackButtonReturnsToTheTerms() {
        toTerms();
        host.follow("nazo://close");
        host.until(MustAgreeScene.class);
        host.tap(320, 520);
        host.until(TermsScene.class);
    }

    @Test
    public void registeredUserSeesTheInformationPageThenTheCoverThenHome() {
        // This install's account already holds progress on the server, so the splash restores it.
        host.server.login(ObrariaCommonUserId.get(RuntimeEnvironment.getApplication())).act = 2;
        host.launch();
        host.untilActivity(NZHomeActivity.class);
        host.until(InformationScene.class);
        assertTrue(StatusManager.getInstance().getPropertyManager().hasU_id());
        host.follow("nazo://close");
        enterCover();
        host.until(HomeScene.class);
    }
}
