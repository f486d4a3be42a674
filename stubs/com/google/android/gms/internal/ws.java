// Stand-in for the Google Play services' AbstractSafeParcelable (obfuscated ws): the base of the Cast
// model classes written with the safe-parcel writer (wv) and read with the reader (wt).
package com.google.android.gms.internal;

import android.os.Parcelable;

public abstract class ws implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
