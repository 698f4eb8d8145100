package com.appodeal.ads;

import android.app.Activity;

/** Stand-in for the Appodeal ad SDK (not served here): no banner is shown, and a rewarded video plays at once. */
public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static boolean show(Activity activity, int adTypes) {
        if (adTypes != REWARDED_VIDEO || rewardedVideoCallbacks == null)
            return false;
        rewardedVideoCallbacks.onRewardedVideoShown();
        rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
        rewardedVideoCallbacks.onRewardedVideoClosed(true);
        return true;
    }
}
