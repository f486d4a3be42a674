/*
 * Decodes a TextTrackStyle from a parcel by walking field headers up to the object's end: a float
 * at field 2, ints at 3 through 9, 11 and 12, and strings at 10 and 13, skipping any other id. The
 * twelve values reach the constructor in field-id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class x implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// With no field present, every int stays 0, the float stays 0.0 and both strings stay
		// null.
		float floatField2 = 0.0F;
		int intField3 = 0;
		int intField4 = 0;
		int intField5 = 0;
		int intField6 = 0;
		int intField7 = 0;
		int intField8 = 0;
		int intField9 = 0;
		String stringField10 = null;
		int intField11 = 0;
		int intField12 = 0;
		String stringField13 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				floatField2 = SafeParcelReader.readFloat(parcel, header);
				break;
			case 3:
				intField3 = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				intField4 = SafeParcelReader.readInt(parcel, header);
				break;
			case 5:
				intField5 = SafeParcelReader.readInt(parcel, header);
				break;
			case 6:
				intField6 = SafeParcelReader.readInt(parcel, header);
				break;
			case 7:
				intField7 = SafeParcelReader.readInt(parcel, header);
				break;
			case 8:
				intField8 = SafeParcelReader.readInt(parcel, header);
				break;
			case 9:
				intField9 = SafeParcelReader.readInt(parcel, header);
				break;
			case 10:
				stringField10 = SafeParcelReader.createString(parcel, header);
				break;
			case 11:
				intField11 = SafeParcelReader.readInt(parcel, header);
				break;
			case 12:
				intField12 = SafeParcelReader.readInt(parcel, header);
				break;
			case 13:
				stringField13 = SafeParcelReader.createString(parcel, header);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Nine of the twelve arguments are ints, so swapping two of them compiles without error;
		// this order is what ties each value to its field id, with the strings at 10 and 13
		// breaking up the run.
		return new TextTrackStyle(floatField2, intField3, intField4, intField5, intField6, intField7, intField8, intField9, stringField10, intField11, intField12, stringField13);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TextTrackStyle[size];
	}
}
