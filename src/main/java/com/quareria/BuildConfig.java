package com.quareria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
