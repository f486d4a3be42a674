// Stand-in for the Google Play services' WebImage (obfuscated a_2), which MediaMetadata keeps a list of. No
// file here reads its fields, so its creator reads past them.
package com.google.android.gms.common.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

public final class a_2 {

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel parcel) {
            parcel.setDataPosition(wt.a(parcel));
            return new a_2();
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
