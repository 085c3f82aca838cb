package com.mirolin.mindeye.android.huiyan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
