// Stand-in for the Google Play services' SafeParcelWriter. An object is a header, its size
// and its fields; each field is a header (its id), its size and its value.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public final class SafeParcelWriter {

    private SafeParcelWriter() {
    }

    // begins an object; returns where its fields start
    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, SafeParcelReader.OBJECT);
    }

    // writes an int field
    public static void writeInt(Parcel parcel, int id, int value) {
        // The SDK packs the size into the header; this writes it apart.
        int start = begin(parcel, id);
        parcel.writeInt(value);
        finish(parcel, start);
    }

    // ends the object begun at start
    public static void finishObjectHeader(Parcel parcel, int start) {
        finish(parcel, start);
    }

    // ends the object or field begun at start, writing its size before it
    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
}
