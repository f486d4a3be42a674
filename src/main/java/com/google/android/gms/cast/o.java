/*
 * Rebuilds a JoinOptions from a parcel by scanning field headers until the object's end, keeping
 * field 2 as the connection type and skipping any other id.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class o implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      // Stays 0 when field 2 is absent, which matches the public constructor's default; a repeated
      // field 2 overwrites the earlier value.
      int connectionType = 0;

      while(parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // the low 16 bits of the header hold the field id
         switch('\uffff' & header) {
         case 2:
            connectionType = SafeParcelReader.readInt(parcel, header);
            break;
         default:
            SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new JoinOptions(connectionType);
   }

   @Override
   public final Object[] newArray(int size) {
      return new JoinOptions[size];
   }
}
