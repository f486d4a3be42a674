package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

public final class w implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = wt.a(parcel);
		long longField2 = 0L;
		long longField4 = 0L;
		String stringField3 = null;
		String[] stringArrayField6 = null;
		boolean booleanField5 = false;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				longField2 = wt.e(parcel, header);
				break;
			case 3:
				stringField3 = wt.k(parcel, header);
				break;
			case 4:
				longField4 = wt.e(parcel, header);
				break;
			case 5:
				booleanField5 = wt.c(parcel, header);
				break;
			case 6:
				stringArrayField6 = wt.q(parcel, header);
				break;
			default:
				wt.b(parcel, header);
			}
		}

		wt.t(parcel, end);
		return new b_2(longField2, stringField3, longField4, booleanField5, stringArrayField6);
	}

	@Override
	public final Object[] newArray(int size) {
		return new b_2[size];
	}
}
