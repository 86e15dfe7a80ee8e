/*
 * Shared string constants naming local broadcast actions, extra keys and extra values. Senders and
 * receivers must use the same constants. TutorialView, for example, sends a fragment change and a
 * startup ad request with them.
 */
package com.tallezo.videochat.Helpers;

public class IntentExtras {

    public static String methodKey = "method";
    public static String endValue = "end";
    public static String changeValue  ="change";
    public static String fragmentIdKey = "fragmentId";
    public static String fragmentNameKey = "fragmentName";
    public static String shouldReplaceKey = "shouldReplace";
    public static String fragmentChangeAction = "IFragmentChange";
    public static String showAdsAction = "IShowAdds";
    public static String toggleBannerAction = "IToggleBanner";

    /**
     * The key and the values that say which ad a showAdsAction broadcast asks for.
     */
    public static String whichAdKey = "whichAdToShow";
    public static String unityOnlyValue= "unityOnly";
    public static String unityAndAdmobValue= "unityAndAdmob";
    public static String startUpValue = "isItStartUp";
    public static String toggleBannerKey = "shouldToggleBanner";
}
