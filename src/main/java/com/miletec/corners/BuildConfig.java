package com.miletec.corners;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
