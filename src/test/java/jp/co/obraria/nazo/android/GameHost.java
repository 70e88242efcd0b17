package jp.co.obraria.nazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import jp.co.obraria.nazo.android.objects.status.NZEventShowedManager;
import jp.co.obraria.nazo.android.objects.status.NZPropertyManager;
import jp.co.obraria.nazo.android.objects.status.PointManager;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The Android host for the game under Robolectric: starts the launcher with the game server
 * stand-in on loopback, builds each activity an activity starts and closes the finished ones,
 * runs the main looper (its clock following real time) while the engine runs on its own thread,
 * lets the splash movie end once it has played, and prints each activity and scene stack as they
 * change. Tests drive the game through it as a person would: taps, swipes, web links and dialog
 * buttons.
 */
public class GameHost {

    public final GameServer server;
    /** Intents for other apps (browser, mail, SMS, market...), which the host only records. */
    public final List<Intent> outside = new ArrayList<Intent>();
    private final boolean print;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private long clock = System.currentTimeMillis();
    private long movieStarted;
    private String shown = "";
    private long lastTap;

    public GameHost(boolean print) {
        try {
            server = GameServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.print = print;
        forgetStatus();
        // A device without a SIM card answers an empty operator name, not null.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperatorName("");
        // The media player plays each music file the game opens as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the program as the launcher does. */
    public GameHost launch() {
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return this;
    }

    /** Runs the program until an activity of the given class is on top with its game created. */
    public void untilActivity(Class<? extends Activity> activity) {
        until(activity.getSimpleName(), () -> activity.isInstance(top()) && top() == game() && game().getScene() != null);
    }

    /** One host turn: due main-looper work, activity starts and finishes, the movie's end. */
    public void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - clock)));
        clock = now;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                controllers.remove(c);
            }
        }
        endMovie();
        show();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the program until the condition holds; fails after 30 s. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what + "; screen: " + shown);
            }
            step();
        }
    }

    /** Runs the program for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the program until its screens have not changed for the given real time. */
    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        String last = shown;
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            step();
            if (!shown.equals(last)) {
                last = shown;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs the program until the engine has run the given number of frames more. */
    public void frames(int count) {
        final CountDownLatch latch = new CountDownLatch(count);
        final AndengineViewBaseActivity a = game();
        // A frame runs all the runnables queued before it: each frame's runnable queues the next.
        a.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
                if (latch.getCount() > 0) {
                    a.runOnUpdateThread(this);
                }
            }
        });
        // An activity that is left stops its engine: its frames are not waited for.
        until(count + " frames", () -> latch.getCount() == 0 || a.isFinishing() || a != game());
    }

    /** The activity on top, resumed last. */
    public Activity top() {
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
    }

    /** The game activity the program works with (the one resumed last). */
    public AndengineViewBaseActivity game() {
        return Utils.getBaseGameActivity();
    }

    /** The game activity's scene stack, bottom first. */
    public List<NZScene> scenes() {
        AndengineViewBaseActivity a = game();
        return a == null ? new ArrayList<NZScene>() : new ArrayList<NZScene>(a.sceneList);
    }

    /** The scene on top of the stack, or null. */
    public NZScene scene() {
        List<NZScene> s = scenes();
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /** Runs until a scene of the given class is on top of the stack. */
    @SuppressWarnings("unchecked")
    public <T extends NZScene> T until(Class<T> scene) {
        // Pushed scenes slide in: the scene is ready for touches once it stands at the top.
        BooleanSupplier landed = () -> scene.isInstance(scene()) && scene().getY() == 0;
        until(scene.getSimpleName(), landed);
        frames(2);
        until(scene.getSimpleName(), landed);
        return (T) scene();
    }

    /** A finger down and up at a point of the 640x960 game screen. */
    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(down, MotionEvent.ACTION_UP, x, y);
        lastTap = System.currentTimeMillis();
        frames(2);
    }

    /** A quick stroke from one point to another, as a flick. */
    public void swipe(float x1, float y1, float x2, float y2) {
        // A stroke begun within the double-tap time of a tap would count as its second tap.
        run(lastTap + 400 - System.currentTimeMillis());
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 4; i++) {
            touch(down, down + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(down, down + 100, MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    /** A slow drag that rests before lifting, so what it moves stays where the finger leaves it. */
    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 5) / 5f;
            touch(down, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
            run(50);
        }
        run(500);
    }

    /** A stroke still moving when lifted, as a flick is: a finger down, and two steps of dy 30 ms apart. */
    public void flick(float x, float y, float dy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 2; i++) {
            touch(down, i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y + dy * i);
            run(30);
        }
    }

    private void touch(long down, int action, float x, float y) {
        touch(down, SystemClock.uptimeMillis(), action, x, y);
    }

    private void touch(long down, long time, int action, float x, float y) {
        // A view of no size passes game-screen coordinates on unscaled.
        game().getEngine().onTouch(new View(game()), MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** Follows a link of the page the top web scene shows, as a tap on it would. */
    public void follow(String href) {
        WebView webview = ((WebViewScene) scene()).webview;
        String url = shadowOf(webview).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError("page " + url + " can't be read", e);
        }
        if (!page.contains("href=\"" + href + "\"")) {
            throw new AssertionError("page " + url + " has no link " + href);
        }
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, href);
        step();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public void dialog(int which) {
        until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        step();
    }

    /** The player switches to another app (home button): the program loses focus and stops. */
    public void leave() {
        controllers.get(controllers.size() - 1).windowFocusChanged(false).pause().stop();
        step();
    }

    /** The player comes back to the program left with leave(). */
    public void comeBack() {
        controllers.get(controllers.size() - 1).restart().resume().windowFocusChanged(true);
        step();
    }

    /** Leaves the program and starts it again in a new process: the saved status is read again. */
    public GameHost restart() {
        close();
        forgetStatus();
        return launch();
    }

    /** The status singletons a new process starts without. */
    public static void forgetStatus() {
        for (Class<?> c : new Class<?>[] {StatusManager.class, ProgressManager.class, PointManager.class,
                NZPropertyManager.class, StoryStatusManager.class, NZEventShowedManager.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stops every activity, as leaving the program does. */
    public void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            c.pause().stop().destroy();
        }
        controllers.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(Intent intent) {
        String target = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (target == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            target = found.isEmpty() ? null : found.get(0).activityInfo.name;
        }
        Class<? extends Activity> type = null;
        try {
            type = target == null ? null : Class.forName(target).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            outside.add(intent);
            say("outside: " + intent);
            return;
        }
        if (!controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).windowFocusChanged(false).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        c.setup().windowFocusChanged(true);
        show();
        for (ActivityController<? extends Activity> other : controllers) {
            if (other != c && !other.get().isFinishing()) {
                other.stop();
            }
        }
    }

    private void endMovie() {
        Activity a = top();
        if (!(a instanceof SplashActivity) || ((SplashActivity) a).videoview == null) {
            movieStarted = 0;
            return;
        }
        ShadowVideoView video = shadowOf(((SplashActivity) a).videoview);
        if (video.getCurrentVideoState() != ShadowVideoView.START) {
            return;
        }
        if (movieStarted == 0) {
            movieStarted = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - movieStarted >= 1000) {
            // The movie (one second long) has played: the player reports its end.
            movieStarted = 0;
            ((SplashActivity) a).videoview.stopPlayback();
            video.getOnCompletionListener().onCompletion(null);
        }
    }

    private void show() {
        Activity a = top();
        StringBuilder s = new StringBuilder(a == null ? "-" : a.getClass().getSimpleName()).append(" ").append('[');
        for (NZScene scene : scenes()) {
            s.append(s.charAt(s.length() - 1) == '[' ? "" : ", ").append(scene.getClass().getSimpleName());
        }
        String now = s.append(']').toString();
        if (!now.equals(shown)) {
            shown = now;
            say(now);
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
