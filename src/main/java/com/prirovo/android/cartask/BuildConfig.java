package com.prirovo.android.cartask;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
