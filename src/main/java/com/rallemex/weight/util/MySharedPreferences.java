/*
 * Wraps the app's private preferences file named "user" with typed getters and setters. Each
 * setter writes through one editor created in the constructor and commits at once, so the value is
 * stored when the call returns; each getter falls back to a fixed default.
 */
package com.rallemex.weight.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装类
 *
 */
public class MySharedPreferences {

    // SharedPreferences的名字
    private static final String SP_NAME = "user";

    // SharedPreferences用来持久性存储的
    private SharedPreferences msp;
    private SharedPreferences.Editor mEditor;
    /**
     * These key names are public, non-final instance fields, so each instance has its own copy and
     * callers can reassign them.
     */
    public String TEMP = "temp";
    public String HAVEGETIME = "haveGetTime";
    public String BACKGROUND = "background";
    public String PHONE = "phone";
    public String PWD = "pwd";
    public String FIRST = "first";

    public MySharedPreferences(Context context) {

        msp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = msp.edit();
    }

    /**
     * 获取SharedPreferences
     *
     * @return
     */
    public SharedPreferences getSharedPreference() {
        return msp;
    }

    /**
     * 按键保存数据
     *
     * @param key
     * @param value
     */
    public void setInfo(String key, String value) {
        mEditor.putString(key, value);
        // commit returns whether the write succeeded, and that result is dropped here and in the
        // other setters.
        mEditor.commit();
    }

    /**
     * 按键保存数据
     *
     * @param key
     * @param value
     */
    public void setInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void setBoolean(String key, boolean b) {
        mEditor.putBoolean(key, b);
        mEditor.commit();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false, 0, 0f or an empty string, so a stored default cannot be told
        // apart from an absent key.
        return msp.getBoolean(key, false);
    }

    /**
     * 按键保存数据
     *
     * @param key
     * @param value
     */
    public void setFloat(String key, float value) {
        mEditor.putFloat(key, value);
        mEditor.commit();
    }
    
    public float getFloat(String key) {
        return msp.getFloat(key, 0f);
    }

    /**
     * 获取值
     *
     * @param key
     * @return
     */
    public String getInfo(String key) {
        return msp.getString(key, "");
    }

    /**
     * 获取值
     *
     * @param key
     * @return
     */
    public int getInt(String key) {
        return msp.getInt(key, 0);
    }

}
