package com.web.videodownloader.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
