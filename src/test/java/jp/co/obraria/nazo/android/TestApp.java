package jp.co.obraria.nazo.android;

import android.app.Application;

import java.io.IOException;

import jp.co.obraria.nazo.server.GameServer;

/**
 * The application under Robolectric: starts the game server stand-in on loopback before any of
 * the game's code runs, so the client's server settings point at it.
 */
public class TestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            GameServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
