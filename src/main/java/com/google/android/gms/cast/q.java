package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

import java.util.ArrayList;

public final class q implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = wt.a(parcel);
		String stringField2 = null;
		int intField3 = 0;
		String stringField4 = null;
		h parcelableField5 = null;
		long longField6 = 0L;
		ArrayList mediaTracks = null;
		k parcelableField8 = null;
		String stringField9 = null;
		ArrayList listField10 = null;
		ArrayList listField11 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				stringField2 = wt.k(parcel, header);
				break;
			case 3:
				intField3 = wt.d(parcel, header);
				break;
			case 4:
				stringField4 = wt.k(parcel, header);
				break;
			case 5:
				parcelableField5 = wt.a(parcel, header, h.CREATOR);
				break;
			case 6:
				longField6 = wt.e(parcel, header);
				break;
			case 7:
				mediaTracks = wt.c(parcel, header, MediaTrack.CREATOR);
				break;
			case 8:
				parcelableField8 = wt.a(parcel, header, k.CREATOR);
				break;
			case 9:
				stringField9 = wt.k(parcel, header);
				break;
			case 10:
				listField10 = wt.c(parcel, header, b_2.CREATOR);
				break;
			case 11:
				listField11 = wt.c(parcel, header, a_2.CREATOR);
				break;
			default:
				wt.b(parcel, header);
			}
		}

		wt.t(parcel, end);
		return new MediaInfo(stringField2, intField3, stringField4, parcelableField5, longField6, mediaTracks, parcelableField8, stringField9, listField10, listField11);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MediaInfo[size];
	}
}
