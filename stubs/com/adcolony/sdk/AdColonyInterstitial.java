// Stand-in for AdColony's AdColonyInterstitial, handed to onRequestFilled (never called here).
package com.adcolony.sdk;

public abstract class AdColonyInterstitial {

    public abstract boolean show();
}
