// Stand-in for the Google Play services' WebImage, which MediaMetadata keeps a list of. No file here reads its
// fields, so its creator reads past them.
package com.google.android.gms.common.images;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class WebImage {

    public static final Parcelable.Creator<WebImage> CREATOR = new Parcelable.Creator<WebImage>() {
        @Override
        public WebImage createFromParcel(Parcel parcel) {
            parcel.setDataPosition(SafeParcelReader.validateObjectHeader(parcel));
            // Unlike the SDK's, it keeps no url.
            return new WebImage();
        }

        @Override
        public WebImage[] newArray(int size) {
            return new WebImage[size];
        }
    };
}
