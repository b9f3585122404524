// Stand-in for Google's ads SDK (an ad service, not rebuilt here): the callbacks of an ad, which the
// stand-in never calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
