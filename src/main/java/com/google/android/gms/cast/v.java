/*
 * Decodes a MediaTrack from a parcel by reading a long at field 2, ints at 3 and 8, and strings at
 * 4 to 7 and 9, skipping unknown ids until the object's end. The locals are declared out of id
 * order, but the constructor still receives them in id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class v implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// Each local is named for its field id, and a missing field leaves the local at 0 or null.
		long longField2 = 0L;
		String stringField7 = null;
		String stringField6 = null;
		String stringField5 = null;
		String stringField4 = null;
		int intField8 = 0;
		int intField3 = 0;
		String stringField9 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				longField2 = SafeParcelReader.readLong(parcel, header);
				break;
			case 3:
				intField3 = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				stringField4 = SafeParcelReader.createString(parcel, header);
				break;
			case 5:
				stringField5 = SafeParcelReader.createString(parcel, header);
				break;
			case 6:
				stringField6 = SafeParcelReader.createString(parcel, header);
				break;
			case 7:
				stringField7 = SafeParcelReader.createString(parcel, header);
				break;
			case 8:
				intField8 = SafeParcelReader.readInt(parcel, header);
				break;
			case 9:
				stringField9 = SafeParcelReader.createString(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Field 8 comes after the four strings, so intField8 sits between stringField7 and
		// stringField9 in the call.
		return new MediaTrack(longField2, intField3, stringField4, stringField5, stringField6, stringField7, intField8, stringField9);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaTrack[size];
	}
}
