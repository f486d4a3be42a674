// Stand-in for the Cast SDK's MediaStatus: keeps the fields its creator (u) reads from a Parcel.
package com.google.android.gms.cast;

import java.util.List;

public final class MediaStatus {

    final MediaInfo mediaInfo;
    final long longField3;
    final int intField4;
    final double doubleField5;
    final int intField6;
    final int intField7;
    final long longField8;
    final long longField9;
    final double doubleField10;
    final boolean booleanField11;
    final long[] longArrayField12;
    final int intField13;
    final int intField14;
    final String stringField15;
    final int intField16;
    final List<MediaQueueItem> listField17;
    final boolean booleanField18;
    final AdBreakStatus parcelableField19;
    final VideoInfo parcelableField20;

    MediaStatus(MediaInfo mediaInfo, long longField3, int intField4, double doubleField5, int intField6, int intField7,
            long longField8, long longField9, double doubleField10, boolean booleanField11, long[] longArrayField12,
            int intField13, int intField14, String stringField15, int intField16, List<MediaQueueItem> listField17,
            boolean booleanField18, AdBreakStatus parcelableField19, VideoInfo parcelableField20) {
        this.mediaInfo = mediaInfo;
        this.longField3 = longField3;
        this.intField4 = intField4;
        this.doubleField5 = doubleField5;
        this.intField6 = intField6;
        this.intField7 = intField7;
        this.longField8 = longField8;
        this.longField9 = longField9;
        this.doubleField10 = doubleField10;
        this.booleanField11 = booleanField11;
        this.longArrayField12 = longArrayField12;
        this.intField13 = intField13;
        this.intField14 = intField14;
        this.stringField15 = stringField15;
        this.intField16 = intField16;
        this.listField17 = listField17;
        this.booleanField18 = booleanField18;
        this.parcelableField19 = parcelableField19;
        this.parcelableField20 = parcelableField20;
    }
}
