package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

import java.util.ArrayList;

public final class r implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = wt.a(parcel);
		ArrayList listField2 = null;
		Bundle bundle = null;
		int intField4 = 0;

		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch ('\uffff' & header) {
			case 2:
				listField2 = wt.c(parcel, header, com.google.android.gms.common.a.a_2.CREATOR);
				break;
			case 3:
				bundle = wt.m(parcel, header);
				break;
			case 4:
				intField4 = wt.d(parcel, header);
				break;
			default:
				wt.b(parcel, header);
			}
		}

		wt.t(parcel, end);
		return new h(listField2, bundle, intField4);
	}

	@Override
	public final Object[] newArray(int size) {
		return new h[size];
	}
}
