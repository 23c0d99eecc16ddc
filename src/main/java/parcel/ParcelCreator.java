/*
 * Rebuilds the two permission message types from a Parcel, choosing between them by the kind fixed
 * at construction, so one class serves both types.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import me.vallator.permissions.PermissionsRequest;
import me.vallator.permissions.PermissionsResult;

/**
 * The Parcelable creator of the permission messages: kind 24 reads a PermissionsRequest, kind 25
 * a PermissionsResult.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Only 24 selects a request; every other kind reads a result, not just 25, so the kind
        // must match what was written to the parcel.
        return kind == 24 ? new PermissionsRequest(in) : new PermissionsResult(in);
    }

    @Override
    public Object[] newArray(int size) {
        // Arrays follow the same choice, so a creator built with kind 24 never yields a result
        // array.
        return kind == 24 ? new PermissionsRequest[size] : new PermissionsResult[size];
    }
}
