/*
 * Drives the game's AndEngine integration under Robolectric through GameHost. A probe scene checks
 * the slide-in on push, the slide-out on pop and the loading and unloading of its sprite sheet,
 * and a popup checks when its buttons click. Two tests feed small XML documents straight to
 * NZXmlParser and NZPage, setting private fields by reflection in place of asset loading. Work on
 * scenes is queued on the engine's update thread through onUpdateThread, and host.frames advances
 * the engine so that the work runs.
 */
package jp.co.obraria.nazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obraria.nazo.android.engine.NZPage;
import jp.co.obraria.nazo.android.engine.NZXmlParser;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZPopup;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game joined to the engine: scene stack slides and sheets, button clicks, theater actions. */
@RunWith(RobolectricTestRunner.class)
public class EngineJoinTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    /** A screen with a native overlay that slides up in, down out, and uses the "common" sheet. */
    static class Probe extends NZScene {
        /**
         * Copy-on-write lists because the update thread appends to them while the test thread
         * reads them.
         */
        final List<Float> ys = new CopyOnWriteArrayList<Float>();
        /**
         * Records y at onPushed; the single 0 the test expects means the push ends with the scene
         * in place.
         */
        final List<Float> pushedAt = new CopyOnWriteArrayList<Float>();
        final View overlay;

        Probe(View overlay) {
            super(new String[] {"common"});
            this.overlay = overlay;
        }

        @Override public PushType getPushType() { return PushType.UP; }
        @Override public PushType getPopType() { return PushType.DOWN; }
        @Override public void onPushed() { pushedAt.add(getY()); }
        @Override public View getOverLayView() { return overlay; }
        @Override public boolean isOverlayViewExist() { return true; }
        @Override public String[] getUsedSpriteSheets() { return new String[] {"common"}; }

        @Override
        protected void onManagedUpdate(float s) {
            super.onManagedUpdate(s);
            ys.add(getY());
        }
    }

    /** Runs the work on the engine's update thread, where the game does it, and waits for it. */
    private void onUpdateThread(Runnable work) {
        host.game().runOnUpdateThread(work);
        // One frame lets the queued runnable run before the test reads what it set.
        host.frames(1);
    }

    private Probe pushProbe() {
        host.launch();
        host.untilActivity(IntroActivity.class);
        host.until(IntroScene.class);
        // The sheet is absent before the push, so finding it later proves that the push loaded it.
        assertNull(TextureCache.getTexturePackerObject("common"));
        // One-element arrays let the lambda hand values back, since it may only capture
        // effectively final locals.
        Probe[] probe = new Probe[1];
        float[] start = new float[1];
        View overlay = new View(host.game());
        onUpdateThread(() -> {
            probe[0] = new Probe(overlay);
            host.game().pushScene(probe[0]);
            start[0] = probe[0].getY();
        });
        // The UP push places the scene at y 960 and then slides it to 0, as the checks after
        // landing show.
        assertEquals(960f, start[0], 0f);
        host.until("the probe landed", () -> !probe[0].pushedAt.isEmpty());
        return probe[0];
    }

    @Test
    public void pushSlidesTheSceneInWithItsSheetAndPopSlidesItOutAndUnloadsTheSheet() {
        Probe probe = pushProbe();
        assertEquals(List.of(0f), probe.pushedAt);
        // Some frame with y strictly between 0 and 960 proves the scene moved over several frames
        // instead of jumping.
        assertTrue("slid in over frames", probe.ys.stream().anyMatch(y -> y > 0 && y < 960));
        // No modifier is left once the slide has landed.
        assertEquals(0, probe.getEntityModifierCount());
        // The sheet was read from assets/gfx/common.xml with its regions' sizes.
        ITextureRegion frame = Utils.getTextureRegion("maku_popup2_1.png");
        assertEquals(600f, frame.getWidth(), 0f);
        assertEquals(380f, frame.getHeight(), 0f);

        AtomicInteger closed = new AtomicInteger();
        probe.setDoWhenClose(closed::incrementAndGet);
        onUpdateThread(host.game()::popScene);
        // popScene switches the current scene at once, while the probe keeps its parent until its
        // slide-out ends.
        assertTrue(host.scene() instanceof IntroScene);
        host.until("the probe removed", () -> !probe.hasParent());
        // The DOWN pop leaves the probe at 960, where the UP push started it.
        assertEquals(960f, probe.getY(), 0f);
        // The close callback ran exactly once.
        assertEquals(1, closed.get());
        // Once the probe is removed, its sheet and the sheet's regions are both unloaded.
        assertNull(TextureCache.getTexturePackerObject("common"));
        assertNull(Utils.getTextureRegion("maku_popup2_1.png"));
    }

    private void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Feeds a raw MotionEvent to the engine's touch handler; two frames let the engine process
        // it.
        host.game().getEngine().onTouch(new View(host.game()), MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        host.frames(2);
    }

    @Test
    public void aPopupButtonClicksOnDownUpButNotAfterTheFingerLeftIt() {
        Probe probe = pushProbe();
        AtomicInteger ok = new AtomicInteger();
        AtomicInteger cancel = new AtomicInteger();
        List<NZButtonSprite> buttons = new ArrayList<NZButtonSprite>();
        onUpdateThread(() -> {
            NZPopup popup = new NZPopup(20, 300).setFrame(NZPopup.PUFrameType.PU_FRAME_CENTER)
                    .addButton("maku_popup_ok_btn.png", ok::incrementAndGet)
                    .addButton("maku_popup_cancel_btn.png", cancel::incrementAndGet);
            probe.attachChild(popup);
            probe.registerTouchArea(popup);
            for (int i = 0; i < popup.getChildCount(); i++) {
                if (popup.getChildByIndex(i) instanceof NZButtonSprite) {
                    buttons.add((NZButtonSprite) popup.getChildByIndex(i));
                }
            }
        });
        // A point 120, 40 inside each button, in scene coordinates, so the touches hit the buttons
        // wherever the popup placed them. Buttons are taken in the order they were added, so ok
        // comes first.
        float[] okAt = buttons.get(0).convertLocalToSceneCoordinates(120, 40);
        float[] cancelAt = buttons.get(1).convertLocalToSceneCoordinates(120, 40);

        // A down and up on the ok button clicks ok only.
        host.tap(okAt[0], okAt[1]);
        assertEquals(1, ok.get());
        assertEquals(0, cancel.get());

        // The popup hands every touch to all its buttons: the ok button sees the finger leave.
        touch(MotionEvent.ACTION_DOWN, okAt);
        // Down on ok, move to cancel, back to ok, up on ok. The counts must stay 1 and 0: leaving
        // ends ok's press even though the finger returns, and cancel gets no click either.
        touch(MotionEvent.ACTION_MOVE, cancelAt);
        touch(MotionEvent.ACTION_MOVE, okAt);
        touch(MotionEvent.ACTION_UP, okAt);
        assertEquals(1, ok.get());
        assertEquals(0, cancel.get());
    }

    @Test
    public void theSceneXmlNamesEachSheetByItsBareFileName() throws Exception {
        // The parser is made for act1.xml, but its document is replaced below so the test controls
        // the XML.
        NZXmlParser parser = new NZXmlParser(Robolectric.buildActivity(IntroActivity.class).get(), "xml/act1.xml");
        Field document = NZXmlParser.class.getDeclaredField("document");
        document.setAccessible(true);
        String xml = "<scene><components><spritesheet fileName='gfx/theater/act1_theater'/>"
                + "<spritesheet fileName='act1_common'/></components></scene>";
        document.set(parser, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        // Directory prefixes are dropped: "gfx/theater/act1_theater" becomes "act1_theater", and
        // "act1_common" stays as it is.
        assertEquals(List.of("act1_theater", "act1_common"), parser.parseSpriteSheets());
    }

    @Test
    public void aPagesEndlessActionPausesSkipsToItsEndAndRunsAgainFromTheStart() throws Exception {
        // The theater's sprite map (its parser fills it from the scene XML) holds one sprite, whose
        // frames the test steps by hand.
        Entity sprite = new Entity();
        Map<String, Entity> sprites = new HashMap<String, Entity>();
        sprites.put("cat", sprite);
        Field map = NZTheaterLayer.class.getDeclaredField("spriteMap");
        map.setAccessible(true);
        // Static field, so the target object is null; the key "cat" is the one the page's
        // actionBatch keyref names.
        map.set(null, sprites);
        String xml = "<page number='1'><actionBatch keyref='cat'><action type='MoveTo' waitTime='0.1' duration='0.2'"
                + " repeat='-1' hold='0.1'><position x='100' y='80'/></action></actionBatch></page>";
        NZPage page = new NZPage(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());

        page.runForwardAction();
        sprite.onUpdate(0.1f);
        sprite.onUpdate(0.1f);
        // After 0.2 s, 0.1 s is waiting and 0.1 s is half of the 0.2 s move from 0 to 100, so x is
        // 50 and y is 40.
        assertEquals(50f, sprite.getX(), 1e-3f);
        page.pauseRunningAction();
        sprite.onUpdate(1f);
        // One second passes while paused and y stays at the halfway 40.
        assertEquals(40f, sprite.getY(), 1e-3f);
        page.resumeAction();
        sprite.onUpdate(0.05f);
        // After resuming, another 0.05 s gives 0.15 of the 0.2 s move, three quarters of 100: x
        // 75.
        assertEquals(75f, sprite.getX(), 1e-3f);

        page.skipRunningAction();
        assertEquals(0, sprite.getEntityModifierCount());
        // Skipping removes the modifier and puts the sprite at the move's end, 100, 80.
        assertEquals(100f, sprite.getX(), 0f);
        assertEquals(80f, sprite.getY(), 0f);

        page.runForwardAction();
        sprite.onUpdate(0.15f);
        // Running again restarts from the start position: 0.1 s wait plus 0.05 s of the move is a
        // quarter, so x is 25 and not past 100.
        assertEquals(25f, sprite.getX(), 1e-3f);
        // Each round is wait 0.1 + move 0.2 + hold 0.1; the loop never ends by itself.
        sprite.onUpdate(0.4f * 3);
        // 1.2 s is exactly three rounds, so x is back at 25 and the modifier is still attached.
        assertEquals(25f, sprite.getX(), 1e-3f);
        assertEquals(1, sprite.getEntityModifierCount());
    }
}
