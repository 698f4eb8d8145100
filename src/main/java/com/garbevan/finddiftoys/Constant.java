/*
 * Static helpers shared by the screens. They read and write the default SharedPreferences (coins,
 * a one-time flag, sound and advert switches), look up strings by resource name and check the
 * network. They also run rewarded video, using a loaded AdMob video if there is one and Appodeal
 * otherwise. The dialog from the latest ShowInfoMessage call is remembered, so that onDestroy of
 * the activity that owns it can dismiss it.
 */
package com.garbevan.finddiftoys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class Constant {
    public enum Socials {VK, Facebook, Twitter, Google_Plus, Viber, Whatsapp}

    /**
     * Not final, so it can be changed at run time; the shop tests set it to true to hide the
     * purchases and then set it back.
     */
    public static boolean isHuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER); //в Huawei нет покупок Google Play
    /**
     * Holds only the dialog from the latest ShowInfoMessage call, for onDestroy to dismiss.
     */
    private static Dialog infoDialog = null;

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String GetLocalization(Context context, String key) {
        // Resolves a string resource from its entry name; an unknown key gives identifier 0, which
        // getString rejects with Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }

    /**
     * Returns true on the very first call and false on every later one, because the first read
     * writes the flag as false.
     */
    public static boolean FisrtBuyShow(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        boolean isFirst = preferences.getBoolean("FisrtBuyShow", true);
        if (isFirst)
            preferences.edit().putBoolean("FisrtBuyShow", false).apply();
        return isFirst;
    }

    public static void ShowInfoMessage(Activity activity, String message) {
        infoDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Recording the owner lets onDestroy close the dialog only when its own activity goes
        // away.
        infoDialog.setOwnerActivity(activity);
        infoDialog.show();
    }

    public static boolean isOk(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    public static void DisableAdvert(Context context) {
        getPreferences(context).edit().putBoolean("isAdvertDisabled", true).apply();
    }

    public static void AddCoinsCount(Context context, int toAdd) {
        // Read-modify-write: e.g. 7 stored plus 10 gives 17; a negative toAdd subtracts, with no
        // floor at zero.
        getPreferences(context).edit().putInt("CoinsCount", GetCoinsCount(context) + toAdd).apply();
    }

    public static int GetCoinsCount(Context context) {
        return getPreferences(context).getInt("CoinsCount", 0);
    }

    public static void setBack(Context context, View view, int colorRes) {
        view.setBackgroundColor(context.getColor(colorRes));
    }

    public static void LoadRewarded(Context context) {
        // Loads into the same single rewarded-ad instance that ShowRewardedAdvert checks later,
        // using the AdMob unit id from resources.
        MobileAds.getRewardedVideoAdInstance(context)
                .loadAd(context.getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
    }

    public static void ShowRewardedAdvert(Activity activity) {
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else { //видео AdMob ещё нет, показываем Appodeal и грузим следующее
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
            LoadRewarded(activity);
        }
    }

    public static boolean GetSounded(Context context) {
        // Sound stays on until it is turned off, because the default is true.
        return getPreferences(context).getBoolean("isSounded", true);
    }

    public static void onDestroy(Activity activity) {
        // Only the activity that owns the dialog closes it, so another screen's destruction leaves
        // it open.
        if (infoDialog != null && infoDialog.getOwnerActivity() == activity) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }
}
