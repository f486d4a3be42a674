// Stand-in for the Cast SDK's TextTrackStyle: keeps the fields its creator (x) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

/**
 * Unlike the Cast SDK's TextTrackStyle, this stub is not Parcelable and has no getters or setters.
 */
public final class TextTrackStyle {

    public static final Parcelable.Creator<TextTrackStyle> CREATOR = new x();

    final float floatField2;
    final int intField3;
    final int intField4;
    final int intField5;
    final int intField6;
    final int intField7;
    final int intField8;
    final int intField9;
    final String stringField10;
    final int intField11;
    final int intField12;
    final String stringField13;

    TextTrackStyle(float floatField2, int intField3, int intField4, int intField5, int intField6, int intField7,
            int intField8, int intField9, String stringField10, int intField11, int intField12, String stringField13) {
        this.floatField2 = floatField2;
        this.intField3 = intField3;
        this.intField4 = intField4;
        this.intField5 = intField5;
        this.intField6 = intField6;
        this.intField7 = intField7;
        this.intField8 = intField8;
        this.intField9 = intField9;
        this.stringField10 = stringField10;
        this.intField11 = intField11;
        this.intField12 = intField12;
        this.stringField13 = stringField13;
    }
}
