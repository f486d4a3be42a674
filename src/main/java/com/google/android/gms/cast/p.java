/*
 * Decodes a LaunchOptions from a parcel: it walks field headers up to the object's end, reads
 * field 2 as a boolean and field 3 as a string, skips other ids, and passes both to the
 * constructor.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class p implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Absent fields keep these defaults, null and false, and the constructor takes the boolean
      // before the string, in field-id order.
      String stringField3 = null;
      boolean booleanField2 = false;

      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // the low 16 bits of the header hold the field id
         switch('\uffff' & header) {
         case 2:
            booleanField2 = SafeParcelReader.readBoolean(parcel, header);
            break;
         case 3:
            stringField3 = SafeParcelReader.createString(parcel, header);
            break;
         default:
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new LaunchOptions(booleanField2, stringField3);
   }

   @Override
   public final Object[] newArray(int size) {
      return new LaunchOptions[size];
   }
}
