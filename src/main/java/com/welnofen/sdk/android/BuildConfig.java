package com.welnofen.sdk.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
