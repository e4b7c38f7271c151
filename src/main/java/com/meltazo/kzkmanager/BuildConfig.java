package com.meltazo.kzkmanager;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
