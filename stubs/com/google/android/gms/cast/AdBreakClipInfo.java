// Stand-in for the Cast SDK's AdBreakClipInfo, which MediaInfo keeps a list of. No file here reads its fields,
// so its creator reads past them.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdBreakClipInfo {

    public static final Parcelable.Creator<AdBreakClipInfo> CREATOR = new Parcelable.Creator<AdBreakClipInfo>() {
        @Override
        public AdBreakClipInfo createFromParcel(Parcel parcel) {
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            return new AdBreakClipInfo();
        }

        @Override
        public AdBreakClipInfo[] newArray(int size) {
            return new AdBreakClipInfo[size];
        }
    };
}
