/*
 * Decodes a VideoInfo from a parcel: three ints at fields 2, 3 and 4, with unknown ids skipped
 * until the object's end.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class y implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int intField2 = 0;
		// These locals are declared out of id order but are still passed as 2, 3, 4 to the
		// constructor, and each stays 0 if its field is missing.
		int intField4 = 0;
		int intField3 = 0;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				intField2 = SafeParcelReader.readInt(parcel, header);
				break;
			case 3:
				intField3 = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				intField4 = SafeParcelReader.readInt(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new VideoInfo(intField2, intField3, intField4);
	}

	@Override
	public final Object[] newArray(int size) {
		return new VideoInfo[size];
	}
}
