// Stand-in for the Google Play services' AbstractSafeParcelable: the base of the Cast model classes written
// with the safe-parcel writer (SafeParcelWriter) and read with the reader (SafeParcelReader).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
