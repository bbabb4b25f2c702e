package com.ralsavo.findgoods;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
