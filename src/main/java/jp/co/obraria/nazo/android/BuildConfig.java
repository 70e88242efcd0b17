package jp.co.obraria.nazo.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
