// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

/** Told of an interstitial's events; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
