/*
 * Stand-in for the Unity Ads SDK, which no registry here serves: an ad service is not rebuilt.
 * Only the members that the app calls; there is no ad to play.
 */
package com.unity3d.ads;

/**
 * Show callbacks; the stub fires only start, complete or failure.
 */
public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);

    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);
}
