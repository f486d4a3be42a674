// Stand-in for the Google Play services' SafeParcelWriter (obfuscated wv). An object is a header, its size
// and its fields; each field is a header (its id), its size and its value.
package com.google.android.gms.internal;

import android.os.Parcel;

public final class wv {

    private wv() {
    }

    // begins an object; returns where its fields start
    public static int a(Parcel parcel) {
        return begin(parcel, wt.OBJECT);
    }

    // writes an int field
    public static void a(Parcel parcel, int id, int value) {
        int start = begin(parcel, id);
        parcel.writeInt(value);
        a(parcel, start);
    }

    // ends the object or field begun at start, writing its size before it
    public static void a(Parcel parcel, int start) {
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
