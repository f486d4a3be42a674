/*
 * Wraps one integer connection type in the safe-parcel format: writeToParcel stores it as field 2,
 * and CREATOR, an o, reads it back through the package-private constructor. Equality, hashing and
 * the printed label all derive from that one value.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public final class JoinOptions extends AbstractSafeParcelable {
   public static final Parcelable.Creator<JoinOptions> CREATOR = new o();
   private int connectionType;

   public JoinOptions() {
      this(0);
   }

   JoinOptions(int connectionType) {
      this.connectionType = connectionType;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      boolean result;
      if(other == this) {
         result = equal;
      } else {
         if(!(other instanceof JoinOptions)) {
            return false;
         }

         JoinOptions that = (JoinOptions)other;
         if(this.connectionType != that.connectionType) {
            equal = false;
         }

         result = equal;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      Object[] values = new Object[1];
      Integer boxed = Integer.valueOf(this.connectionType);
      values[0] = boxed;
      // Arrays.hashCode of one Integer gives 31 plus the value, so connection type 2 hashes to 33,
      // and equal objects hash alike.
      return Arrays.hashCode(values);
   }

   @Override
   public final String toString() {
      String typeName;
      // 0 prints STRONG, 2 prints INVISIBLE, and any other value prints UNKNOWN.
      switch(this.connectionType) {
      case 0:
         typeName = "STRONG";
         break;
      case 1:
      default:
         typeName = "UNKNOWN";
         break;
      case 2:
         typeName = "INVISIBLE";
      }

      Object[] args = new Object[]{typeName};
      return String.format("joinOptions(connectionType=%s)", args);
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(parcel);
      int type = this.connectionType;
      // Id 2 must match case 2 in o, or the value is skipped on read and comes back as 0.
      SafeParcelWriter.writeInt(parcel, 2, type);
      SafeParcelWriter.finishObjectHeader(parcel, start);
   }
}
