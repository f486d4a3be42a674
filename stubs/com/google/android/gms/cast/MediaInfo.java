// Stand-in for the Cast SDK's MediaInfo: keeps the fields its creator (q) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Parcelable;

import java.util.List;

public final class MediaInfo {

    public static final Parcelable.Creator<MediaInfo> CREATOR = new q();

    final String stringField2;
    final int intField3;
    final String stringField4;
    final MediaMetadata parcelableField5;
    final long longField6;
    final List<MediaTrack> mediaTracks;
    final TextTrackStyle parcelableField8;
    final String stringField9;
    final List<AdBreakInfo> listField10;
    final List<AdBreakClipInfo> listField11;

    MediaInfo(String stringField2, int intField3, String stringField4, MediaMetadata parcelableField5,
            long longField6, List<MediaTrack> mediaTracks, TextTrackStyle parcelableField8, String stringField9,
            List<AdBreakInfo> listField10, List<AdBreakClipInfo> listField11) {
        this.stringField2 = stringField2;
        this.intField3 = intField3;
        this.stringField4 = stringField4;
        this.parcelableField5 = parcelableField5;
        this.longField6 = longField6;
        this.mediaTracks = mediaTracks;
        this.parcelableField8 = parcelableField8;
        this.stringField9 = stringField9;
        this.listField10 = listField10;
        this.listField11 = listField11;
    }
}
