// Stand-in for the Cast SDK's MediaMetadata: keeps the fields its creator (r) reads from a Parcel.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;

import java.util.List;

public final class MediaMetadata {

    public static final Parcelable.Creator<MediaMetadata> CREATOR = new r();

    final List<WebImage> listField2;
    final Bundle bundle;
    final int intField4;

    MediaMetadata(List<WebImage> listField2, Bundle bundle, int intField4) {
        this.listField2 = listField2;
        this.bundle = bundle;
        this.intField4 = intField4;
    }
}
