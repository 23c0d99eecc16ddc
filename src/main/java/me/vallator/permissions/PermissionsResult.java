package me.vallator.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.util.Map;

import parcel.ParcelCreator;

/**
 * Result returned by PermissionsActivity: the echoed request code plus one granted flag per
 * permission.
 */
public final class PermissionsResult implements Parcelable {
    public static final Parcelable.Creator<PermissionsResult> CREATOR = new ParcelCreator(25);
    public final int requestCode;
    public final Map results;

    public PermissionsResult(int requestCode, Map results) {
        this.requestCode = requestCode;
        this.results = results;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(requestCode);
        // Writing must stay in step with the Parcel constructor: the int first, then the map.
        parcel.writeMap(results);
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    public PermissionsResult(Parcel in) {
        requestCode = in.readInt();
        // A read always yields an ArrayMap, whatever Map type was written. The entries are String
        // keys and Boolean values, so no class loader is passed.
        results = new ArrayMap();
        in.readMap(results, null);
    }

}
