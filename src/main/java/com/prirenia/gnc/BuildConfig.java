package com.prirenia.gnc;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
