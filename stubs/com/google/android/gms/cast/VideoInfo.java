// Stand-in for the Cast SDK's VideoInfo: keeps the fields its creator (y) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

/**
 * Not Parcelable, unlike the SDK class.
 */
public final class VideoInfo {

    public static final Parcelable.Creator<VideoInfo> CREATOR = new y();

    final int intField2;
    final int intField3;
    final int intField4;

    VideoInfo(int intField2, int intField3, int intField4) {
        this.intField2 = intField2;
        this.intField3 = intField3;
        this.intField4 = intField4;
    }
}
