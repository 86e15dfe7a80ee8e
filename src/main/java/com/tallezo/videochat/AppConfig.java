/*
 * Holds static ad and settings values: MainActivity passes unityGameId and testMode to
 * UnityAds.initialize, and videoPlacementId to UnityAds.show.
 */
package com.tallezo.videochat;

public class AppConfig {

    //UNITY ADS KEYS
    public static String unityGameId = "YOUR_UNITY_GAME_ID";
    public static String videoPlacementId = "video";

    //ADMOB KEYS
    public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

    //PRIVACY POLICY
    public static String privacyPolicyUrl = "https://studio.example/privacy";

    //TEST MODE
    public static boolean testMode = false;
}
