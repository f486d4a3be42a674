/*
 * Decodes a MediaQueueItem from a parcel: field 2 is a nested MediaInfo read through
 * MediaInfo.CREATOR, and fields 3 to 9 are an int, a boolean, three doubles, a long array and a
 * string; other ids are skipped. Each value is kept in a local, and the constructor receives them
 * in field-id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class t implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		MediaInfo mediaInfo = null;
		int intField3 = 0;
		boolean booleanField4 = false;
		double doubleField5 = 0.0D;
		double doubleField6 = 0.0D;
		double doubleField7 = 0.0D;
		// Absent fields keep their defaults: null for the media info, array and string, 0 or 0.0
		// for numbers, and false for the flag.
		long[] longArrayField8 = null;
		String stringField9 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				mediaInfo = SafeParcelReader.createParcelable(parcel, header, MediaInfo.CREATOR);
				break;
			case 3:
				intField3 = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				booleanField4 = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 5:
				doubleField5 = SafeParcelReader.readDouble(parcel, header);
				break;
			case 6:
				doubleField6 = SafeParcelReader.readDouble(parcel, header);
				break;
			case 7:
				doubleField7 = SafeParcelReader.readDouble(parcel, header);
				break;
			case 8:
				longArrayField8 = SafeParcelReader.createLongArray(parcel, header);
				break;
			case 9:
				stringField9 = SafeParcelReader.createString(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// ensureAtEnd is called first, so the item is built only after the read position has been
		// checked against end.
		return new MediaQueueItem(mediaInfo, intField3, booleanField4, doubleField5, doubleField6, doubleField7, longArrayField8, stringField9);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaQueueItem[size];
	}
}
