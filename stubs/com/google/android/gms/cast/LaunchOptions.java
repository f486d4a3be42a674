// Stand-in for the Cast SDK's LaunchOptions: keeps the fields its creator (p) reads from a Parcel.
package com.google.android.gms.cast;

public final class LaunchOptions {

    final boolean booleanField2;
    final String stringField3;

    LaunchOptions(boolean booleanField2, String stringField3) {
        this.booleanField2 = booleanField2;
        this.stringField3 = stringField3;
    }
}
