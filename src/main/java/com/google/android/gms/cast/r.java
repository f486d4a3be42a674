package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class r implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		ArrayList listField2 = null;
		Bundle bundle = null;
		int intField4 = 0;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				listField2 = SafeParcelReader.createTypedList(parcel, header, com.google.android.gms.common.images.WebImage.CREATOR);
				break;
			case 3:
				bundle = SafeParcelReader.createBundle(parcel, header);
				break;
			case 4:
				intField4 = SafeParcelReader.readInt(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new MediaMetadata(listField2, bundle, intField4);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaMetadata[size];
	}
}
