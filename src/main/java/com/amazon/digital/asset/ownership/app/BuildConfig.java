package com.amazon.digital.asset.ownership.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
