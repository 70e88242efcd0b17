package jp.co.obraria.nazo.android.objects.event;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.obraria.nazo.android.GameHost;
import jp.co.obraria.nazo.android.ReaderScene;
import jp.co.obraria.nazo.android.Reading;
import jp.co.obraria.nazo.android.objects.NZMaster;
import jp.co.obraria.nazo.android.util.TextureCache;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The events of chapter 11: the role stepping down beside the master (12, -12), the act's nazo
 * image (11) and the master's masks and moves (92, 93, 90, 91), as the reader, skipped there by
 * the concierge, turns to the act's end.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterRoleAndNazoImageEventsTest {

    private final GameHost host = new GameHost(false);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theMasterMovesAndMasksTheRoleAndTheNazoImagePlayAndThePagesGoOn() {
        ReaderScene reader = Reading.open(host, 3, 11);
        float x = master(reader).getX();
        host.tap(430, 930); // the concierge's button
        host.run(1500);
        for (int chapter = 1; chapter <= 11; chapter++) {
            host.tap(592, 510); // the board's right arrow
            host.run(700);
        }
        host.tap(330, 820); // skip
        host.run(1000);
        host.tap(490, 712); // the kuroko's yes
        host.until("a new reader", () -> host.scene() instanceof ReaderScene && host.scene() != reader);
        ReaderScene skipped = (ReaderScene) host.scene();
        // It opens on chapter 11's first page (33), the curtain's: the master comes in and stands aside.
        host.until("event 12: the role down beside the master", () -> Reading.event(skipped, 12) != null
                && sprite(Reading.event(skipped, 12).getBackNZScene()).getY() == 0 && master(skipped).getX() == x + 100);
        Reading.turnTo(host, skipped, 34);
        host.until("-12, 11, 92: the role gone, the master back, the nazo image up, mask 2",
                () -> Reading.events(skipped).equals(Arrays.asList(11)) && master(skipped).getX() == x
                        && sprite(Reading.event(skipped, 11).getBackNZScene()).getY() == 240 && wears(skipped, 2));
        Reading.turnTo(host, skipped, 35);
        host.until("90, 93: the image down, the master right, mask 3", () -> Reading.events(skipped).isEmpty()
                && master(skipped).getX() == x + 100 && wears(skipped, 3));
        Reading.turnTo(host, skipped, 36);
        host.until("10, 91: the act's end and the master back", () -> Reading.events(skipped).equals(Arrays.asList(10))
                && master(skipped).getX() == x);
    }

    /** The master on the reader's stage (a bare one at 0 while there is none). */
    private static NZMaster master(ReaderScene reader) {
        NZMaster master = Reading.find(reader, NZMaster.class);
        return master == null ? new NZMaster() : master;
    }

    private static Sprite sprite(IEntity scene) {
        return Reading.find(scene, Sprite.class);
    }

    /** Whether the master's mask shows master_mask<n>.png. */
    private static boolean wears(ReaderScene reader, int n) {
        try {
            return holds(master(reader), TextureCache.getTextureRegion("master_mask" + n + ".png"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(IEntity e, ITextureRegion region) throws ReflectiveOperationException {
        Field shown = Sprite.class.getDeclaredField("mTextureRegion");
        shown.setAccessible(true);
        if (e instanceof Sprite && shown.get(e) == region) {
            return true;
        }
        for (int i = 0; i < e.getChildCount(); i++) {
            if (holds(e.getChildByIndex(i), region)) {
                return true;
            }
        }
        return false;
    }
}
