// Stand-in for a round of AdMob's internal transform (obfuscated zz), as aba implements it.
package com.google.android.gms.internal;

interface zz {

    void a(byte[] input, byte[] output);
}
