package com.norvabex.halluxvalgus_free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
