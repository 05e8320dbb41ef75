package com.brilanor.appmaster;

/**
 * Build constants of the debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.brilanor.appmaster";
}
