package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.wt;

public final class p implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = wt.a(parcel);
      String stringField3 = null;
      boolean booleanField2 = false;

      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // the low 16 bits of the header hold the field id
         switch('\uffff' & header) {
         case 2:
            booleanField2 = wt.c(parcel, header);
            break;
         case 3:
            stringField3 = wt.k(parcel, header);
            break;
         default:
            wt.b(parcel, header);
         }
      }

      wt.t(parcel, end);
      return new g(booleanField2, stringField3);
   }

   @Override
   public final Object[] newArray(int size) {
      return new g[size];
   }
}
