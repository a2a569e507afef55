package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads service, an ad network that is not rebuilt here: no network and no ad. Once
 * initialised it has ads ready, and showing a placement tells the listener that the ad started and was watched
 * to the end. show(activity) shows the rewarded placement.
 */
public class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError {}

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return isReady();
    }

    public static void show(Activity activity) {
        show(activity, "rewardedVideo");
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) return;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }

    public static void removeListener(IUnityAdsListener adsListener) {
        if (listener == adsListener) listener = null;
    }
}
