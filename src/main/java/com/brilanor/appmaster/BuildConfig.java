package com.brilanor.appmaster;

/**
 * Build constants of the debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
