/*
 * Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
 * Only the members that the app calls; no ad network is reached.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** With no ad network, every load is answered "no fill", so no interstitial is ever handed out. */
public class InterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // This stub always fails at once with no fill, unlike Google Mobile Ads, which loads
        // asynchronously and can hand back an ad.
        loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
