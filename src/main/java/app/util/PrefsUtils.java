/*
 * Wraps one private SharedPreferences file behind static getters and setters, with a single shared
 * Editor that every put reuses and commits with apply. init must run before any other method,
 * because both static fields stay null until then; later init calls keep the preferences from the
 * first context. By the code, editor holds the SharedPreferences and prefs holds the Editor.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    private static SharedPreferences.Editor prefs;
    private static SharedPreferences editor;

    /**
     * SharedPreferences简单封装
     * 异步提交使用的是 apply() 不会阻塞主线程
     */
    public static void init(Context context) {
        if (editor == null) {
            editor = context.getSharedPreferences("keyboard_preference", Context.MODE_PRIVATE);
            prefs = editor.edit();
        }
    }

    public static int getInt(String key) {
        // Missing keys read as 0 here, false in getBoolean and -1 in getIntOrMinusOne.
        return editor.getInt(key, 0);
    }

    public static int getIntOr(String key, int value) {
        return editor.getInt(key, value);
    }

    public static boolean getBoolean(String key) {
        return editor.getBoolean(key, false);
    }

    public static boolean getBooleanOr(String key, boolean value) {
        return editor.getBoolean(key, value);
    }

    public static String getString(String key) {
        return editor.getString(key, "");
    }

    public static void putInt(String key, int value) {
        prefs.putInt(key, value);
        prefs.apply();
    }

    public static void putLong(String key, long value) {
        prefs.putLong(key, value);
        prefs.apply();
    }


    public static void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    public static void putString(String key, String value) {
        prefs.putString(key, value);
        prefs.apply();
    }

    public static int getIntOrMinusOne(String key) {
        return editor.getInt(key, -1);
    }

    public static void clearAll() {
        // Editor.clear is applied before other edits in the same commit, so this removes every
        // stored key.
        prefs.clear();
        prefs.apply();
    }
}
