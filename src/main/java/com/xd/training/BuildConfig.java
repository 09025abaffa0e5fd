package com.xd.training;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
