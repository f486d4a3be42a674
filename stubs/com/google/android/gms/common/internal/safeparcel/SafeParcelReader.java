// Stand-in for the Google Play services' SafeParcelReader: reads what SafeParcelWriter writes. Each field's
// header (its id) is followed by its size; a field of size 0 is null.
package com.google.android.gms.common.internal.safeparcel;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SafeParcelReader {

    // the header of an object
    static final int OBJECT = 0x5AFE;

    private SafeParcelReader() {
    }

    private interface Value<T> {
        T read();
    }

    private static int size(Parcel parcel) {
        // Always a separate int; the SDK packs small sizes into the header's upper 16 bits.
        return parcel.readInt();
    }

    private static <T> T field(Parcel parcel, int header, Value<T> value) {
        int size = size(parcel);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T read = value.read();
        parcel.setDataPosition(start + size);
        return read;
    }

    // reads an object's header; returns where its fields end
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = size(parcel);
        int start = parcel.dataPosition();
        if (header != OBJECT || size < 0 || start + size > parcel.dataSize()) {
            // The SDK throws SafeParcelReader.ParseException here instead.
            throw new BadParcelableException("No object at " + (start - 8));
        }
        return start + size;
    }

    // the parcel must be at the object's end
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("The object ends at " + end + ", read to " + parcel.dataPosition());
        }
    }

    // skips a field
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = size(parcel);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        // Size read, never checked; the SDK throws unless it matches the value's width.
        size(parcel);
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        size(parcel);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        size(parcel);
        return parcel.readLong();
    }

    public static float readFloat(Parcel parcel, int header) {
        size(parcel);
        return parcel.readFloat();
    }

    public static double readDouble(Parcel parcel, int header) {
        size(parcel);
        return parcel.readDouble();
    }

    public static String createString(Parcel parcel, int header) {
        return field(parcel, header, parcel::readString);
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return field(parcel, header, parcel::readBundle);
    }

    public static long[] createLongArray(Parcel parcel, int header) {
        return field(parcel, header, parcel::createLongArray);
    }

    public static String[] createStringArray(Parcel parcel, int header) {
        return field(parcel, header, parcel::createStringArray);
    }

    // an object field, read by its creator
    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return field(parcel, header, () -> creator.createFromParcel(parcel));
    }

    // a list field, each item read by the creator
    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return field(parcel, header, () -> parcel.createTypedArrayList(creator));
    }
}
