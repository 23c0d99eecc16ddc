/*
 * Saves a subclass instance as a Gson JSON string under one key in a private SharedPreferences
 * file, and reads it back through the subclass's copy method. The key defaults to the class's
 * simple name, and the file name defaults to that key plus "_preferences". Loading passes null to
 * copy when nothing is stored, the stored string is empty, or parsing fails.
 */
package com.brilanex.app_sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * persistent object that works with preferences
 */
public abstract class PreferencesObject<T> implements Serializable {

    private String mPrefName;
    private String mKey;

    public String getKeyName() {
        return mKey == null ? this.getClass().getSimpleName() : mKey;
    }

    public String getPrefName(Context ctx) {
        // The context is not used, so for example the file name stays "Foo_preferences" for a
        // subclass Foo on any context.
        return mPrefName == null ? getKeyName()+"_preferences" : mPrefName;
    }

    public PreferencesObject () {
        this (null);
    }

    public PreferencesObject(String pName) {
        this (pName, null);
    }

    public PreferencesObject(String pName, String key) {
        mKey = key;
        mPrefName = pName;
    }

    public abstract void copy(T object);

    public synchronized void load() {
        load (GlobalData.getInstance().getContext());
    }

    public synchronized void load(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(getPrefName(ctx), Context.MODE_PRIVATE);
        String json = pref.getString(getKeyName(), "");
        T object = null;
        // An empty string means nothing is stored. This covers both a missing key and data cleared
        // by deleteSavedData.
        if (json.length() > 0) {
            Gson gson = new Gson();
            try {
                // Gson parses into the runtime subclass, not into T, so the stored JSON has to
                // match this object's own fields.
                object = (T) gson.fromJson(json, this.getClass());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        copy (object);
    }

    public synchronized boolean save() {
        return save (GlobalData.getInstance().getContext());
    }

    public synchronized boolean save(Context ctx) {
        boolean result = false;
        Gson gson = new Gson();
        try {
            String json = gson.toJson (this);
            if (json != null && json.length() > 0) {
                // apply commits the write in the background, so true means the write was queued,
                // not that it has reached disk.
                saveToPreference(ctx, json);
                result = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private void saveToPreference(Context ctx, String json) {
        ctx.getSharedPreferences(getPrefName(ctx), Context.MODE_PRIVATE).edit().putString(getKeyName(), json).apply();
    }

    public void deleteSavedData(Context ctx) {
        // Stores an empty string instead of removing the key, and load treats that as having no
        // data.
        saveToPreference(ctx, "");
    }

}
