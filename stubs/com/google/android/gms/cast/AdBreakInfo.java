// Stand-in for the Cast SDK's AdBreakInfo: keeps the fields its creator (w) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

public final class AdBreakInfo {

    public static final Parcelable.Creator<AdBreakInfo> CREATOR = new w();

    final long longField2;
    final String stringField3;
    final long longField4;
    final boolean booleanField5;
    final String[] stringArrayField6;

    AdBreakInfo(long longField2, String stringField3, long longField4, boolean booleanField5,
            String[] stringArrayField6) {
        this.longField2 = longField2;
        this.stringField3 = stringField3;
        this.longField4 = longField4;
        this.booleanField5 = booleanField5;
        this.stringArrayField6 = stringArrayField6;
    }
}
