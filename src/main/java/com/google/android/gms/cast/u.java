/*
 * Decodes a MediaStatus from a parcel with nineteen fields, numbered 2 through 20. It loops over
 * field headers until the end position, reads primitives directly, and hands the nested MediaInfo,
 * the MediaQueueItem list, AdBreakStatus and VideoInfo to each type's CREATOR; any other id is
 * skipped. After ensureAtEnd, the nineteen locals go to the constructor in field-id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class u implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		// Each local starts at its type's default, so a parcel that omits a field, such as one
		// without ad or video data, still constructs with null, 0, 0.0 or false in that position.
		MediaInfo mediaInfo = null;
		long longField3 = 0L;
		int intField4 = 0;
		double doubleField5 = 0.0D;
		int intField6 = 0;
		int intField7 = 0;
		long longField8 = 0L;
		long longField9 = 0L;
		double doubleField10 = 0.0D;
		boolean booleanField11 = false;
		long[] longArrayField12 = null;
		int intField13 = 0;
		int intField14 = 0;
		String stringField15 = null;
		int intField16 = 0;
		ArrayList listField17 = null;
		boolean booleanField18 = false;
		AdBreakStatus parcelableField19 = null;
		VideoInfo parcelableField20 = null;

		while (parcel.dataPosition() < end) {
			// If the same id appears twice, the later value wins, since each case simply reassigns
			// its local.
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				mediaInfo = SafeParcelReader.createParcelable(parcel, header, MediaInfo.CREATOR);
				break;
			case 3:
				longField3 = SafeParcelReader.readLong(parcel, header);
				break;
			case 4:
				intField4 = SafeParcelReader.readInt(parcel, header);
				break;
			case 5:
				doubleField5 = SafeParcelReader.readDouble(parcel, header);
				break;
			case 6:
				intField6 = SafeParcelReader.readInt(parcel, header);
				break;
			case 7:
				intField7 = SafeParcelReader.readInt(parcel, header);
				break;
			case 8:
				longField8 = SafeParcelReader.readLong(parcel, header);
				break;
			case 9:
				longField9 = SafeParcelReader.readLong(parcel, header);
				break;
			case 10:
				doubleField10 = SafeParcelReader.readDouble(parcel, header);
				break;
			case 11:
				booleanField11 = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 12:
				longArrayField12 = SafeParcelReader.createLongArray(parcel, header);
				break;
			case 13:
				intField13 = SafeParcelReader.readInt(parcel, header);
				break;
			case 14:
				intField14 = SafeParcelReader.readInt(parcel, header);
				break;
			case 15:
				stringField15 = SafeParcelReader.createString(parcel, header);
				break;
			case 16:
				intField16 = SafeParcelReader.readInt(parcel, header);
				break;
			case 17:
				listField17 = SafeParcelReader.createTypedList(parcel, header, MediaQueueItem.CREATOR);
				break;
			case 18:
				booleanField18 = SafeParcelReader.readBoolean(parcel, header);
				break;
			case 19:
				parcelableField19 = SafeParcelReader.createParcelable(parcel, header, AdBreakStatus.CREATOR);
				break;
			case 20:
				parcelableField20 = SafeParcelReader.createParcelable(parcel, header, VideoInfo.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Argument order must follow field ids exactly; with same-typed neighbours such as ints 6
		// and 7 or longs 8 and 9, a swap would still compile but would put values in the wrong
		// fields.
		return new MediaStatus(mediaInfo, longField3, intField4, doubleField5, intField6, intField7, longField8, longField9, doubleField10, booleanField11, longArrayField12, intField13, intField14, stringField15, intField16, listField17, booleanField18, parcelableField19, parcelableField20);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaStatus[size];
	}
}
