// Stand-in for Google Mobile Ads' AdListener (not served by any registry here):
// empty callbacks that apps override; the stand-in ad views never call them.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
