/*
 * Decodes a MediaInfo from a parcel by reading field headers until the end position from
 * validateObjectHeader, storing each known id from 2 through 11 in a local and skipping unknown
 * ids. Nested metadata, text style, tracks and ad breaks are decoded by the CREATOR of their own
 * types. The locals are passed to the constructor in field-id order once ensureAtEnd has run.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class q implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String stringField2 = null;
		int intField3 = 0;
		String stringField4 = null;
		MediaMetadata parcelableField5 = null;
		long longField6 = 0L;
		// Typed lists stay null, not empty, when their field is missing from the parcel.
		ArrayList mediaTracks = null;
		TextTrackStyle parcelableField8 = null;
		String stringField9 = null;
		ArrayList listField10 = null;
		ArrayList listField11 = null;

		while (parcel.dataPosition() < end) {
			// Reading the header advances the position, so each branch must consume its field,
			// including skipUnknownField for unknown ids, or the next header would be read from
			// the wrong place.
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				stringField2 = SafeParcelReader.createString(parcel, header);
				break;
			case 3:
				intField3 = SafeParcelReader.readInt(parcel, header);
				break;
			case 4:
				stringField4 = SafeParcelReader.createString(parcel, header);
				break;
			case 5:
				parcelableField5 = SafeParcelReader.createParcelable(parcel, header, MediaMetadata.CREATOR);
				break;
			case 6:
				longField6 = SafeParcelReader.readLong(parcel, header);
				break;
			case 7:
				mediaTracks = SafeParcelReader.createTypedList(parcel, header, MediaTrack.CREATOR);
				break;
			case 8:
				parcelableField8 = SafeParcelReader.createParcelable(parcel, header, TextTrackStyle.CREATOR);
				break;
			case 9:
				stringField9 = SafeParcelReader.createString(parcel, header);
				break;
			case 10:
				listField10 = SafeParcelReader.createTypedList(parcel, header, AdBreakInfo.CREATOR);
				break;
			case 11:
				listField11 = SafeParcelReader.createTypedList(parcel, header, AdBreakClipInfo.CREATOR);
				break;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		return new MediaInfo(stringField2, intField3, stringField4, parcelableField5, longField6, mediaTracks, parcelableField8, stringField9, listField10, listField11);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaInfo[size];
	}
}
