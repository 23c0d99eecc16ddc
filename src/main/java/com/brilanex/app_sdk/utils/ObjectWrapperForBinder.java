/*
 * Holds a reference only: the receiver casts the Binder back to this class and calls getData,
 * which works only while sender and receiver share a process.
 */
package com.brilanex.app_sdk.utils;

import android.os.Binder;

/**
 * Carries an object to another screen of the same process inside a Bundle's binder.
 */
public class ObjectWrapperForBinder extends Binder {
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
