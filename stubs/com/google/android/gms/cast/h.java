// Stand-in for the Cast SDK's MediaMetadata (obfuscated h): keeps the fields its creator (r) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;

public final class h {

    public static final Parcelable.Creator<h> CREATOR = new r();

    final List<com.google.android.gms.common.a.a_2> listField2;
    final Bundle bundle;
    final int intField4;

    h(List<com.google.android.gms.common.a.a_2> listField2, Bundle bundle, int intField4) {
        this.listField2 = listField2;
        this.bundle = bundle;
        this.intField4 = intField4;
    }
}
