package jp.co.obraria.nazo.android;

import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.app.android.lib.cybirdid.ObrariaCommonUserId;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.event.NZEvent;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.server.GameServer;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.robolectric.RuntimeEnvironment;

/**
 * A returning player's way into the reader, as a person goes: news page, cover, home map, the
 * act's card; then page turns by swipes and taps on what the screen shows.
 */
public final class Reading {

    private Reading() {
    }

    /** This install's account on the game server stand-in. */
    public static GameServer.User user(GameHost host) {
        return host.server.login(ObrariaCommonUserId.get(RuntimeEnvironment.getApplication()));
    }

    /** A first launch, from the launcher through the intro's start button to the terms. */
    public static void toTerms(GameHost host) {
        host.launch();
        host.untilActivity(IntroActivity.class);
        host.until(IntroScene.class);
        host.tap(320, 610);
        host.until(TermsScene.class);
    }

    /** A new install from the launcher: terms agreed, the tutorial flicked through to its registration, the home map. */
    public static HomeScene tutorial(GameHost host) {
        toTerms(host);
        host.follow("nazo://start");
        enterCover(host);
        TutorialView tutorial = host.until(TutorialView.class);
        host.tap(320, 480);
        host.until("the tutorial's book", () -> tutorial.reader != null && tutorial.reader.getY() == 616);
        while (host.scene() == tutorial && !StatusManager.getInstance().getPropertyManager().hasU_id()) {
            host.until("the tutorial's reader", () -> tutorial.reader.getEnable());
            host.swipe(560, 760, 100, 760);
            host.run(1500);
        }
        return untilMap(host, host.until(HomeScene.class));
    }

    /** Waits out the home map's intro, after which it takes touches. */
    public static HomeScene untilMap(GameHost host, HomeScene home) {
        host.until("the map's intro", () -> home.mapBackground.getEnable());
        host.run(500);
        return home;
    }

    /** Taps the cover until its door opens onto the home activity. */
    public static void enterCover(GameHost host) {
        host.untilActivity(CoverActivity.class);
        while (!(host.top() instanceof NZHomeActivity)) {
            host.tap(320, 480);
            host.run(300);
        }
    }

    /** A registered player's way in: the launch's news page closed, the cover, the home map. */
    public static HomeScene fromNews(GameHost host) {
        host.until(InformationScene.class);
        host.follow("nazo://close");
        enterCover(host);
        return host.until(HomeScene.class);
    }

    /** Starts the program for an account that has read up to act/chapter, as far as the home map. */
    public static HomeScene home(GameHost host, int act, int chapter) {
        user(host).act = act;
        user(host).chap = chapter;
        host.launch();
        return untilMap(host, fromNews(host));
    }

    /** From the home map, opens act's reader by its card's left flag (Start or Continue). */
    public static ReaderScene open(GameHost host, int act, int chapter) {
        return open(host, home(host, act, chapter), act, 250);
    }

    /**
     * From the home map shown, once its intro is over, taps act's spot, then its card's flag at x
     * (250 the left one), until the reader takes touches.
     */
    public static ReaderScene open(GameHost host, HomeScene home, int act, float flagX) {
        float[] spot = home.spots.get(act - 1).convertLocalToSceneCoordinates(25, 50);
        host.tap(spot[0], spot[1]);
        host.run(1000);
        host.tap(flagX, 780);
        ReaderScene reader = host.until(ReaderScene.class);
        // In chapter 0 the master enters once the book has opened, holding the reader meanwhile.
        host.until("the master", () -> !reader.startAnimationRunning && reader.masterlayer != null);
        host.frames(2);
        host.until("the reader", () -> reader.getReader().getEnable());
        return reader;
    }

    public static int page(ReaderScene reader) {
        return reader.getReader().getCurrentTextInfo().getPage();
    }

    /** Swipes forward page by page up to the given page. */
    public static void turnTo(GameHost host, ReaderScene reader, int page) {
        while (page(reader) < page) {
            int from = page(reader);
            host.until("the reader", () -> !reader.startAnimationRunning && reader.getReader().getEnable());
            host.swipe(560, 760, 100, 760);
            host.until("page " + (from + 1), () -> page(reader) > from);
        }
    }

    /** Taps the button of the chapter's card (event 13) once the card is up. */
    public static void tapChapterCard(GameHost host, ReaderScene reader) {
        NZScene card = event(reader, 13).getFrontNZScene();
        host.until("the chapter card", () -> find(card, NZButtonSprite.class) != null);
        host.run(1500);
        tap(host, find(card, NZButtonSprite.class));
    }

    /** The numbers of the events the reader runs now. */
    public static List<Integer> events(ReaderScene reader) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (NZEvent e : reader.eventPool) {
            numbers.add(e.getEventNo());
        }
        return numbers;
    }

    /** The running event of the given number, or null. */
    public static NZEvent event(ReaderScene reader, int number) {
        for (NZEvent e : reader.eventPool) {
            if (e.getEventNo() == number) {
                return e;
            }
        }
        return null;
    }

    /** The first entity of the class in the tree under root (depth first), or null. */
    public static <T> T find(IEntity root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            T found = find(root.getChildByIndex(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last button of a popup (its OK button). */
    public static NZButtonSprite lastButton(IEntity popup) {
        NZButtonSprite last = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (popup.getChildByIndex(i) instanceof NZButtonSprite) {
                last = (NZButtonSprite) popup.getChildByIndex(i);
            }
        }
        return last;
    }

    /** A tap on the middle of a shape as the screen shows it. */
    public static void tap(GameHost host, RectangularShape shape) {
        float[] p = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
        host.tap(p[0], p[1]);
    }
}
