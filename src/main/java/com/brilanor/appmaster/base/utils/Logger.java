/*
 * Static logging hooks used by the other utilities; the bodies are empty, so calls produce no
 * output.
 */
package com.brilanor.appmaster.base.utils;

public class Logger {

	public static void log(String msg) {
	}

    public static void logWarn(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

}
