/*
 * Decodes an AdBreakStatus from a parcel: longs at fields 2, 3 and 6 and strings at 4 and 5,
 * skipping other ids until the object's end, then building the status in field-id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class z implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		long longField2 = 0L;
		long longField3 = 0L;
		// Long field 6 is declared beside the other longs but is passed last, after both strings,
		// because arguments follow ids.
		long longField6 = 0L;
		String stringField5 = null;
		String stringField4 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				longField2 = SafeParcelReader.readLong(parcel, header);
				break;
			case 3:
				longField3 = SafeParcelReader.readLong(parcel, header);
				break;
			case 4:
				stringField4 = SafeParcelReader.createString(parcel, header);
				break;
			case 5:
				stringField5 = SafeParcelReader.createString(parcel, header);
				break;
			case 6:
				longField6 = SafeParcelReader.readLong(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Missing strings arrive here as null and missing longs as 0.
		return new AdBreakStatus(longField2, longField3, stringField4, stringField5, longField6);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AdBreakStatus[size];
	}
}
