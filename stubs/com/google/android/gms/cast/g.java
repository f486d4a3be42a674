// Stand-in for the Cast SDK's LaunchOptions (obfuscated g): keeps the fields its creator (p) reads from a Parcel.
package com.google.android.gms.cast;

public final class g {

    final boolean booleanField2;
    final String stringField3;

    g(boolean booleanField2, String stringField3) {
        this.booleanField2 = booleanField2;
        this.stringField3 = stringField3;
    }
}
