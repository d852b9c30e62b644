/*
 * Reads and writes strings in one private preferences file named gp_date; each method reopens that
 * file from the given context.
 */
package com.obnonix.totalwars;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "gp_date";

    /**
     * 存入数据
     * @param context
     * @param key
     * @param object
     */
    public static void setParam(Context context, String key, String object) {
        // commit writes synchronously, so the value is on disk before the method returns, which
        // matters when it is called from a billing callback.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,object);
        editor.commit();
    }


    /**
     * 获取值
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default is cast to String, so a non-String default throws ClassCastException; a null
        // default returns null for a missing key.
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 清除所有数据
     * @param context
     */
    public static void clear(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Removes every key in the file, including the saved purchase JSON.
        sp.edit().clear().commit();
    }

    /**
     * 清除指定数据
     * @param context
     * @param key
     */
    public static void clearAll(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes only this key and leaves the other entries in gp_date.
        editor.remove(key);
        editor.commit();
    }
}
