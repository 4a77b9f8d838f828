package com.galmezo.petpartner.utilities;

import android.util.Log;

/**
 * The V1 app's log calls: the same levels as android.util.Log, each with a tag and a message. The tag
 * is a String or the caller's Class (its simple name is used).
 */
public class PDLog {

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void d(Object tag, String message) {
        Log.d(tag(tag), message);
    }

    public static void i(Object tag, String message) {
        Log.i(tag(tag), message);
    }

    public static void w(Object tag, String message) {
        Log.w(tag(tag), message);
    }

    public static void e(Object tag, String message) {
        Log.e(tag(tag), message);
    }
}
