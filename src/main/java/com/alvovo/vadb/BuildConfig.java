package com.alvovo.vadb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
