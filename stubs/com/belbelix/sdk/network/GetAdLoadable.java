// Stand-in for Belbelix's GetAdLoadable: runs a GetAdCall for a server adapter. There is no ad server here,
// so it never runs.
package com.belbelix.sdk.network;

import android.content.Context;

public class GetAdLoadable {

    public GetAdLoadable(Context context, GetAdCall call) {
    }
}
