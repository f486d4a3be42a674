/*
 * Decodes an AdBreakInfo from a parcel: longs at fields 2 and 4, a string at 3, a boolean at 5 and
 * a string array at 6, with other ids skipped until the object's end.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class w implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		long longField2 = 0L;
		long longField4 = 0L;
		String stringField3 = null;
		// The string array stays null when field 6 is absent, so the constructor can receive null
		// rather than an empty array.
		String[] stringArrayField6 = null;
		boolean booleanField5 = false;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				longField2 = SafeParcelReader.readLong(parcel, header);
				break;
			case 3:
				stringField3 = SafeParcelReader.createString(parcel, header);
				break;
			case 4:
				longField4 = SafeParcelReader.readLong(parcel, header);
				break;
			case 5:
				booleanField5 = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 6:
				stringArrayField6 = SafeParcelReader.createStringArray(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Arguments alternate long, string, long, following ids 2, 3 and 4 rather than grouping by
		// type.
		return new AdBreakInfo(longField2, stringField3, longField4, booleanField5, stringArrayField6);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AdBreakInfo[size];
	}
}
