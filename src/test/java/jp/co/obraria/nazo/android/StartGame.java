package jp.co.obraria.nazo.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the program from the manifest's launcher in the Robolectric
 * host, printing each activity and scene stack, until it waits for the player.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        GameHost host = new GameHost(true);
        host.launch();
        host.settle(8000);
        host.close();
    }
}
