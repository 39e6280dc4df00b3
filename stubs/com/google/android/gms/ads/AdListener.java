// Stand-in for the ad service's AdListener: callbacks the app overrides. The stand-in ads never
// load, so nothing calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
