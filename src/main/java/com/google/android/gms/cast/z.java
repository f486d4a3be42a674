package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

public final class z implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = wt.a(parcel);
		long longField2 = 0L;
		long longField3 = 0L;
		long longField6 = 0L;
		String stringField5 = null;
		String stringField4 = null;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				longField2 = wt.e(parcel, header);
				break;
			case 3:
				longField3 = wt.e(parcel, header);
				break;
			case 4:
				stringField4 = wt.k(parcel, header);
				break;
			case 5:
				stringField5 = wt.k(parcel, header);
				break;
			case 6:
				longField6 = wt.e(parcel, header);
				break;
			default:
				wt.b(parcel, header);
			}
		}

		wt.t(parcel, end);
		return new c_2(longField2, longField3, stringField4, stringField5, longField6);
	}

	@Override
	public final Object[] newArray(int size) {
		return new c_2[size];
	}
}
