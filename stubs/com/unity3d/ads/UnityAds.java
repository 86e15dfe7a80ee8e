/*
 * Stand-in for the Unity Ads SDK, which no registry here serves: an ad service is not rebuilt.
 * Only the members that the app calls; there is no ad to play.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Fakes initialization with a static flag that show checks.
 */
public class UnityAds {
    public enum UnityAdsShowCompletionState { COMPLETED }

    public enum UnityAdsShowError { NOT_INITIALIZED }

    private static boolean initialized;

    public static void initialize(Context context, String gameId, boolean testMode) {
        // Succeeds at once, unlike the real asynchronous, network-backed initialization.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Fails before initialize; after it, the empty ad starts and completes at once. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!initialized) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized");
            return;
        }
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
