// Stand-in for InMobi's InMobiAdRequestStatus, handed to onAdLoadFailed (never called here).
package com.inmobi.ads;

/**
 * Has no status code or message, unlike InMobi's.
 */
public class InMobiAdRequestStatus {
}
