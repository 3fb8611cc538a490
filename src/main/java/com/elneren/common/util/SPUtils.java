/*
 * SharedPreferences access in the forms the app calls: SPUtils.getInstance(), getInstance(name) and
 * the field SPUtils.instance (the default file). Each call hands on to blankj's SPUtils of that
 * file name, so values stored through either class are the same values. put(key, value, true)
 * writes synchronously (commit), otherwise apply.
 */
package com.elneren.common.util;

/**
 * Holds only a file name. Every read and write asks blankj for the store of that name at call
 * time, so two wrappers built with the same name reach the same stored values.
 */
public final class SPUtils {

    /**
     * Built once when the class loads and handed back by getInstance(). Its name is the one the
     * no-argument form passes on to blankj.
     */
    public static final SPUtils instance = new SPUtils("");

    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance() {
        return instance;
    }

    /**
     * Makes a new wrapper on each call instead of caching one. This costs only the name string,
     * because the store itself is looked up in sp().
     */
    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    /**
     * Looked up again on every call rather than kept in a field, so the wrapper never holds a
     * store object of its own.
     */
    private com.blankj.utilcode.util.SPUtils sp() {
        return com.blankj.utilcode.util.SPUtils.getInstance(name);
    }

    /**
     * The two-argument puts leave the commit-or-apply choice to blankj's default. Pass true as the
     * third argument when the value must be written before the next line runs.
     */
    public void put(String key, String value) { sp().put(key, value); }

    public void put(String key, String value, boolean isCommit) { sp().put(key, value, isCommit); }

    public void put(String key, int value) { sp().put(key, value); }

    public void put(String key, int value, boolean isCommit) { sp().put(key, value, isCommit); }

    public void put(String key, long value) { sp().put(key, value); }

    public void put(String key, long value, boolean isCommit) { sp().put(key, value, isCommit); }

    public void put(String key, float value) { sp().put(key, value); }

    public void put(String key, float value, boolean isCommit) { sp().put(key, value, isCommit); }

    public void put(String key, boolean value) { sp().put(key, value); }

    public void put(String key, boolean value, boolean isCommit) { sp().put(key, value, isCommit); }

    /**
     * The getters without a default return blankj's fallback for that type when the key is absent.
     * Check contains(key) first if that fallback could also be a real stored value.
     */
    public String getString(String key) { return sp().getString(key); }

    public String getString(String key, String defaultValue) { return sp().getString(key, defaultValue); }

    public int getInt(String key) { return sp().getInt(key); }

    public int getInt(String key, int defaultValue) { return sp().getInt(key, defaultValue); }

    public long getLong(String key) { return sp().getLong(key); }

    public long getLong(String key, long defaultValue) { return sp().getLong(key, defaultValue); }

    public boolean getBoolean(String key) { return sp().getBoolean(key); }

    public boolean getBoolean(String key, boolean defaultValue) { return sp().getBoolean(key, defaultValue); }

    public boolean contains(String key) { return sp().contains(key); }

    public void remove(String key) { sp().remove(key); }

    /**
     * Removes the key, using commit when isCommit is true and apply otherwise, as the put
     * overloads do.
     */
    public void remove(String key, boolean isCommit) { sp().remove(key, isCommit); }
}
