// Stand-in for the Cast SDK's MediaQueueItem: keeps the fields its creator (t) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

public final class MediaQueueItem {

    public static final Parcelable.Creator<MediaQueueItem> CREATOR = new t();

    final MediaInfo mediaInfo;
    final int intField3;
    final boolean booleanField4;
    final double doubleField5;
    final double doubleField6;
    final double doubleField7;
    final long[] longArrayField8;
    final String stringField9;

    MediaQueueItem(MediaInfo mediaInfo, int intField3, boolean booleanField4, double doubleField5, double doubleField6,
            double doubleField7, long[] longArrayField8, String stringField9) {
        this.mediaInfo = mediaInfo;
        this.intField3 = intField3;
        this.booleanField4 = booleanField4;
        this.doubleField5 = doubleField5;
        this.doubleField6 = doubleField6;
        this.doubleField7 = doubleField7;
        this.longArrayField8 = longArrayField8;
        this.stringField9 = stringField9;
    }
}
