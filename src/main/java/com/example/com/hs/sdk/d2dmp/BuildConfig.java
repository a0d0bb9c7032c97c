package com.example.com.hs.sdk.d2dmp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
