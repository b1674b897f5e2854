package com.ixberel.ilovepasta4gsp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
