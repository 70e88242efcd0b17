/*
 * Plays through the ending. With the big nazo marked solved on the test user, the home map is
 * opened at act 9, chapter 11, and act 10's spot is tapped. Turning to page 21 of act 10 must
 * start EndRollNZScene with its music and then return to the home as the only scene.
 */
package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.views.home.ActionSpot;

import org.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ending: act 10's last page plays the ending roll, which leads home. */
@RunWith(RobolectricTestRunner.class)
public class EndRollNZSceneTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void actTensLastPagePlaysTheEndingRollToItsMusicThenShowsTheHomeMap() {
        // The big nazo is solved: the map holds a tenth spot, above act 9's, that plays the ending.
        Reading.user(host).gNazo = 1;
        HomeScene home = Reading.home(host, 9, 11);
        // Drags 400 pixels downward to bring the upper part of the map into view before the tap.
        host.drag(320, 300, 320, 700);
        Reading.tap(host, spot(home, 10));
        ReaderScene reader = host.until(ReaderScene.class);
        // Waits for the opening animation to end and the reader to be enabled, so the page turns
        // below reach a ready reader.
        host.until("the reader", () -> !reader.startAnimationRunning && reader.getReader().getEnable());
        assertEquals(10, reader.getReader().getCurrentTextInfo().getAct());
        // No music plays while act 10 is read, so the later check proves the ending roll starts
        // it.
        assertFalse(NZMusicController.getInstance(host.game()).isPlaying());

        Reading.turnTo(host, reader, 21);
        host.until(EndRollNZScene.class);
        host.until("the ending music", () -> NZMusicController.getInstance(host.game()).isPlaying());
        host.until(HomeScene.class);
        // Exactly one scene is left: the reader and the ending roll are gone rather than stacked
        // under the home.
        assertEquals(1, host.scenes().size());
    }

    /**
     * Depth-first search of the entity tree; returns the first spot with that act number, or null
     * if there is none.
     */
    private static ActionSpot spot(IEntity e, int act) {
        if (e instanceof ActionSpot && ((ActionSpot) e).getActNumber() == act) {
            return (ActionSpot) e;
        }
        for (int i = 0; i < e.getChildCount(); i++) {
            ActionSpot found = spot(e.getChildByIndex(i), act);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
