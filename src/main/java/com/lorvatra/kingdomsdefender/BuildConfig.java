package com.lorvatra.kingdomsdefender;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
