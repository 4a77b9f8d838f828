/*
 * Reads and writes boolean flags in the app's default shared preferences, and clears stored data
 * on demand. Every accessor accepts a null context: reads then return the supplied default, and
 * writes, clears and cache deletion do nothing. Writes go through commit, so each call blocks
 * until the value is stored. clearUserData empties the whole preferences file, while
 * clearCachedData walks the cache directory recursively.
 */
package com.galmezo.petpartner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;

/**
 * Flags of the older screens, kept in the app's default shared preferences (the same file and,
 * for terms and CareCredit, the same keys as SharedPreferencesUtil).
 */
public class AppPreferences {

    private static final String KEY_ACCEPT_TERMS_OF_USE = "terms_of_use_accept";
    private static final String KEY_CARE_CREDIT_DISABLED = "care_credit_disabled";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGIN_REMEMBERED = "login_remembered";
    private static final String KEY_AUTO_LOGIN_WELCOME_SHOWN = "auto_login_welcome_shown";

    /**
     * Each call looks up the default preferences file again; nothing is cached in this class.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A null context gives the default. */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return preferences(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            // commit writes the change on the calling thread before returning, and a null context
            // silently drops the write.
            preferences(context).edit().putBoolean(key, value).commit();
        }
    }

    public static boolean hasAcceptedTerms(Context context) {
        return getBoolean(context, KEY_ACCEPT_TERMS_OF_USE, false);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        putBoolean(context, KEY_ACCEPT_TERMS_OF_USE, accepted);
    }

    public static boolean isCareCreditSuppressed(Context context) {
        return getBoolean(context, KEY_CARE_CREDIT_DISABLED, false);
    }

    public static boolean isWelcomeDialogShown(Context context) {
        return getBoolean(context, KEY_AUTO_LOGIN_WELCOME_SHOWN, false);
    }

    public static void setWelcomeDialogShown(Context context, boolean shown) {
        putBoolean(context, KEY_AUTO_LOGIN_WELCOME_SHOWN, shown);
    }

    public static void setLoggedIn(Context context, Boolean loggedIn) {
        // A null Boolean is stored as false.
        putBoolean(context, KEY_LOGGED_IN, loggedIn != null && loggedIn);
    }

    public static void setLoginRemembered(Context context, boolean remembered) {
        putBoolean(context, KEY_LOGIN_REMEMBERED, remembered);
    }

    /** Removes every value in the default shared preferences. */
    public static void clearUserData(Context context) {
        if (context != null) {
            // clear drops every key in the file, not only the ones named here, so through this
            // class terms acceptance, the welcome flag and CareCredit suppression all read as
            // false afterwards.
            preferences(context).edit().clear().commit();
        }
    }

    /** Deletes the files in the app's cache directory (temporary photos and downloads). */
    public static void clearCachedData(Context context) {
        if (context != null) {
            deleteContents(context.getCacheDir());
        }
    }

    private static void deleteContents(File directory) {
        // listFiles gives null for a missing or non-directory path, and the recursion stops there.
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subdirectory is emptied first because File.delete does not remove a non-empty
            // directory; the cache directory itself is kept, since only its entries are deleted.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
