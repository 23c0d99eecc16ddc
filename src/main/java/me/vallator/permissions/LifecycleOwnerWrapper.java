/*
 * Presents a BrilanexScannerActivity as a LifecycleOwner by forwarding getLifecycle to it, so
 * observers added through the wrapper follow that activity's lifecycle.
 */
package me.vallator.permissions;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.valvotro.brilanex.BrilanexScannerActivity;

public final class LifecycleOwnerWrapper implements LifecycleOwner {
    public final BrilanexScannerActivity activity;

    public LifecycleOwnerWrapper(BrilanexScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return activity.getLifecycle();
    }
}
