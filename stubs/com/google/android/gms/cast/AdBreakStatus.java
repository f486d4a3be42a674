// Stand-in for the Cast SDK's AdBreakStatus: keeps the fields its creator (z) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

public final class AdBreakStatus {

    public static final Parcelable.Creator<AdBreakStatus> CREATOR = new z();

    final long longField2;
    final long longField3;
    final String stringField4;
    final String stringField5;
    final long longField6;

    AdBreakStatus(long longField2, long longField3, String stringField4, String stringField5, long longField6) {
        this.longField2 = longField2;
        this.longField3 = longField3;
        this.stringField4 = stringField4;
        this.stringField5 = stringField5;
        this.longField6 = longField6;
    }
}
