/*
 * Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
 * Only the members that the app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Reports completion to the listener at once: there is nothing to set up. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back synchronously; Google Mobile Ads reports completion later, asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
