// Stand-in for InMobi's InMobiSdk: keeps the account id; there is no InMobi server here.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String id) {
        accountId = id;
    }
}
