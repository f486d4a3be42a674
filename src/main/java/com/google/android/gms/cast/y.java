package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

public final class y implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = wt.a(parcel);
		int intField2 = 0;
		int intField4 = 0;
		int intField3 = 0;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				intField2 = wt.d(parcel, header);
				break;
			case 3:
				intField3 = wt.d(parcel, header);
				break;
			case 4:
				intField4 = wt.d(parcel, header);
				break;
			default:
				wt.b(parcel, header);
			}
		}

		wt.t(parcel, end);
		return new l(intField2, intField3, intField4);
	}

	@Override
	public final Object[] newArray(int size) {
		return new l[size];
	}
}
