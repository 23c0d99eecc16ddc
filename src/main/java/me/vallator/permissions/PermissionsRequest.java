/*
 * A Parcelable that carries a request code, a type byte and the permission names to
 * PermissionsActivity. The Parcel constructor reads int, byte and string array in the same order
 * writeToParcel writes them. Changing the order or fields on one side requires the same change on
 * the other.
 */
package me.vallator.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

public final class PermissionsRequest implements Parcelable {
    public static final Parcelable.Creator<PermissionsRequest> CREATOR = new ParcelCreator(24);
    public final int requestCode;
    public final byte type;
    public final String[] permissions;

    public PermissionsRequest(int requestCode, byte type, String... permissions) {
        this.requestCode = requestCode;
        this.type = type;
        this.permissions = permissions;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(requestCode);
        parcel.writeByte(type);
        parcel.writeStringArray(permissions);
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    public PermissionsRequest(Parcel in) {
        requestCode = in.readInt();
        type = in.readByte();
        permissions = in.createStringArray();
    }
}
