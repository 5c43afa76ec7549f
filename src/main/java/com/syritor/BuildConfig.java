package com.syritor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
