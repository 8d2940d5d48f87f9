/*
 * Stands in for the app's interstitial ad manager, whose ad service cannot be had here: it never
 * loads or shows an ad, so the app goes on as if none were available.
 */
package org.telsafen.telsafen.util;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdManager {

    /**
     * Told when an ad has finished; no ad ever loads here, so it is never called.
     */
    public interface LoadListener {
        void onAdFinished();
    }

    public InterstitialAdManager(Context context) {
    }

    public static void initialize(Context context) {
    }

    public void loadAd() {
    }

    /**
     * Always false: no ad request is ever in flight.
     */
    public boolean isLoading() {
        return false;
    }

    public void setListener(LoadListener listener) {
    }

    public void clearListener() {
    }

    public void show(Activity activity) {
    }
}
