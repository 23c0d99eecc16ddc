/*
 * Callback that receives either a data result or an error.
 */
package com.brilanex.app_sdk.data;

public interface ResultCallback {
    void onResult(Object data, Throwable error);
}
