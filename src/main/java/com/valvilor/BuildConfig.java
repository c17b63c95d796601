package com.valvilor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
