// Plain stand-in for the ads SDK, which never loads an ad; not part of the app.
package com.google.android.gms.ads;

/**
 * Ad events. No ad ever loads, so none of these is ever called.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
