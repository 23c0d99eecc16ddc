/*
 * Pairs a ScanHelper with a WeakReference, which does not keep its referent alive; it declares no
 * methods of its own.
 */
package com.brilanex.app_sdk.activities;

import java.lang.ref.WeakReference;

public final class WeakReferenceCallback implements ScanObserver {

    public final WeakReference mWeakRef;
    public final ScanHelper mActivity;

    public WeakReferenceCallback(ScanHelper activity, WeakReference weakRef) {
        mActivity = activity;
        mWeakRef = weakRef;
    }
}
