// Stand-in for the Cast SDK's MediaTrack: keeps the fields its creator (v) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

/**
 * Unlike the Cast SDK's MediaTrack, this stub is not Parcelable and has no getters.
 */
public final class MediaTrack {

    public static final Parcelable.Creator<MediaTrack> CREATOR = new v();

    final long longField2;
    final int intField3;
    final String stringField4;
    final String stringField5;
    final String stringField6;
    final String stringField7;
    final int intField8;
    final String stringField9;

    MediaTrack(long longField2, int intField3, String stringField4, String stringField5, String stringField6,
            String stringField7, int intField8, String stringField9) {
        this.longField2 = longField2;
        this.intField3 = intField3;
        this.stringField4 = stringField4;
        this.stringField5 = stringField5;
        this.stringField6 = stringField6;
        this.stringField7 = stringField7;
        this.intField8 = intField8;
        this.stringField9 = stringField9;
    }
}
