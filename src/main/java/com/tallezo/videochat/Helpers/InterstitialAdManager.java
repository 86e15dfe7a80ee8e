/*
 * Wraps loading and showing a Google Mobile Ads interstitial for one Activity. loadAd requests an
 * ad for the unit chosen in the constructor and stores it on success. showAd displays the stored
 * ad; without one, it reports false to the listener from the last loadAd. Once the shown ad is
 * dismissed, the stored ad is dropped, so loadAd must run again before another ad can be shown.
 */
package com.tallezo.videochat.Helpers;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.tallezo.videochat.AppConfig;
import com.tallezo.videochat.callbacks.OnStateChangeListener;

public class InterstitialAdManager {
    private Activity activity;

    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.AdRequest adRequest;
    private String adUnitId;
    private OnStateChangeListener callback;
    public boolean isShowing;


    /**
     * True from a successful load until the shown ad is dismissed; a failed load also makes it
     * false.
     */
    public boolean isAdLoaded() {
        return interstitialAd != null;
    }

    public InterstitialAdManager(Activity activity, boolean showInterstitial) {
        this.activity = activity;
        // Defaults to the banner unit id, which is replaced by the interstitial unit id when
        // showInterstitial is true.
        this.adUnitId = AppConfig.bannerAdUnitId;
        if (showInterstitial)
            this.adUnitId = AppConfig.interstitialAdUnitId;
    }


    public void loadAd(final OnStateChangeListener listener) {
        this.adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // Kept so that showAd can report false to the same listener when no ad is stored.
        this.callback = listener;

        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adUnitId,
                adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        // The listener may be null. A failed load also clears any ad stored by an
                        // earlier load.
                        if (listener != null) {
                            listener.onStateChanged(false);
                        }
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        InterstitialAdManager.this.interstitialAd = interstitialAd;
                        if (listener != null) {
                            listener.onStateChanged(true);
                        }

                        // Registered on each loaded ad, since every ad object carries its own
                        // full-screen content callback.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Reset state so a new ad has to be loaded.
                                InterstitialAdManager.this.isShowing = false;
                                InterstitialAdManager.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

                            }
                        });

                    }
                });
    }

    public void showAd() {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            if (callback != null)
                callback.onStateChanged(false);
        }
    }
}
