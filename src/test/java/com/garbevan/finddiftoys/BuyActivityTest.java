/*
 * Robolectric tests of the shop screen against the billing client and ad SDK classes shown here.
 * Each test starts the screen through start, presses its buttons and checks the preferences, the
 * level database, toasts, dialogs, started intents and played sounds. A Play Store package is
 * installed before each test so that billing connects. Tests that need another setup remove that
 * package or flip Constant.isHuawei and restore it.
 */
package com.garbevan.finddiftoys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences that Constant reads, so values put here are what the
     * shop shows.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void installStore() {
        // BillingClient.startConnection looks up this package, and without it setup reports
        // BILLING_UNAVAILABLE.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /**
     * from_activity picks the screen that back returns to (0 start, 1 level list, 2 game); game_id
     * 5 is checked to reach the game screen; setup runs create, start, postCreate and resume.
     */
    private BuyActivity start(int fromActivity) {
        Intent intent = new Intent(app, BuyActivity.class).putExtra("from_activity", fromActivity).putExtra("game_id", 5);
        return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
    }

    /**
     * Registers an app that answers a text/plain ACTION_SEND intent; the tests expect the shop to
     * show one share button for each such app.
     */
    private void installShareApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private ImageButton shareButton(Activity activity) {
        ViewGroup socials = activity.findViewById(R.id.result_socials_linear);
        // A share button sits one level down, as the first child of the first container in the
        // socials row.
        return (ImageButton) ((ViewGroup) socials.getChildAt(0)).getChildAt(0);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String infoMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Gives null once the latest dialog has been dismissed, so a closed dialog's message is
        // not taken for a current one.
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private void goOffline() {
        // A null active network makes Constant.isOk report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private boolean played(int resId) {
        // Relies on the pool that App.onCreate built through CustomSoundPool.load.
        return shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(resId);
    }

    @Test
    public void opensWithCoinsAndLabelsAndShowsInfoOnlyOnce() {
        // 7 coins stored before launch must show as the text "7".
        preferences.edit().putInt("CoinsCount", 7).apply();
        BuyActivity activity = start(0);
        assertEquals("7", text(activity, R.id.buy_coinscount));
        assertEquals(app.getString(R.string.open_all), text(activity, R.id.buy_text_openall));
        assertEquals(app.getString(R.string.unlimited_tips), text(activity, R.id.buy_text_unlimited));
        assertEquals(app.getString(R.string.free_coins_buy), text(activity, R.id.free_coins_buy));
        assertEquals(app.getString(R.string.advert_disable_text), text(activity, R.id.buyDisableAdvertText));
        assertEquals(app.getString(R.string.buy_info), infoMessage());
        // A second launch must not open a new info dialog, because FisrtBuyShow has already
        // returned true once.
        Dialog first = ShadowDialog.getLatestDialog();
        start(0);
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseReachesTheStoreWhichAnswersUnpaid() {
        BuyActivity activity = start(0);
        activity.findViewById(R.id.buy1btn).performClick();
        // launchBillingFlow always reports USER_CANCELED, which the shop must show as this toast
        // for both products.
        assertEquals("In-app purchase cancelled by user", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.buy2btn).performClick();
        assertEquals("In-app purchase cancelled by user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedPurchasesAreRestoredAndConsumed() {
        // A tips purchase must restore unlimited tips and no adverts, and must leave the level
        // database file uncreated.
        BillingClient.ownedPurchases.add(new Purchase(BuyActivity.ITEM_SKU_TIPS, "tips-token"));
        start(0);
        assertTrue(preferences.getBoolean("isUnlimitedTips", false));
        assertTrue(preferences.getBoolean("isAdvertDisabled", false));
        assertFalse(app.getDatabasePath(DbAdapter.DB_NAME).exists());

        // Clearing the preferences lets the open-all purchase prove the same flags on its own.
        preferences.edit().clear().apply();
        BillingClient.ownedPurchases.add(new Purchase(BuyActivity.ITEM_SKU_OPENAll, "openall-token"));
        start(0);
        assertTrue(preferences.getBoolean("isUnlimitedTips", false));
        assertTrue(preferences.getBoolean("isAdvertDisabled", false));
        // Both tokens must have been consumed, since consumeAsync removes the matching entries
        // from ownedPurchases.
        assertTrue(BillingClient.ownedPurchases.isEmpty());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DbAdapter.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // All 30 rows must be unlocked after the open-all purchase.
        assertEquals(DbAdapter.LEVELS_COUNT, DatabaseUtils.queryNumEntries(db, DbAdapter.TABLE_LEVELS, "locked = ?", new String[]{"0"}));
        db.close();
    }

    @Test
    public void rewardedVideoOfEitherNetworkGivesTenCoins() {
        BuyActivity activity = start(0);
        for (int video = 1; video <= 2; video++) { //сначала Appodeal, затем загруженное видео AdMob
            activity.findViewById(R.id.free_coins_btn).performClick();
            // Idling the main looper runs the posted work, so the reward dialog appears.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog reward = ShadowDialog.getLatestDialog();
            assertTrue(reward.isShowing());
            assertEquals(" 10", ((TextView) reward.findViewById(R.id.WinnerCount)).getText().toString());
            reward.findViewById(R.id.WinnerButtonInfo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(reward.isShowing());
            // Each video credits 10 coins, so the counter reads 10 after the first pass and 20
            // after the second.
            assertEquals(String.valueOf(10 * video), text(activity, R.id.buy_coinscount));
        }
        assertTrue(played(R.raw.coin));
    }

    @Test
    public void shareButtonSharesOnceForTwentyCoins() {
        installShareApp("com.whatsapp");
        BuyActivity activity = start(0);
        // With exactly one app that can share installed, exactly one share button must appear.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.result_socials_linear)).getChildCount());
        ImageButton share = shareButton(activity);
        share.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", started.intent.getPackage());
        assertTrue(started.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.social_message)));
        // The button must stop responding while a share is under way.
        assertFalse(share.isClickable());
        // RESULT_OK from the sharing app must credit 20 coins.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", text(activity, R.id.buy_coinscount));

        // A fresh launch must keep the button disabled, so a share pays only once.
        assertFalse(shareButton(start(0)).isEnabled());
    }

    @Test
    public void facebookWithoutItsAppSharesThroughTheWebSharer() {
        installShareApp("com.facebook.lite");
        BuyActivity activity = start(0);
        shareButton(activity).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the lite app is installed, so the share must go to the web sharer URL through
        // ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php"));
    }

    @Test
    public void backReturnsToTheScreenTheShopCameFrom() {
        // The index equals from_activity: 0 start, 1 level list, 2 game.
        Class<?>[] screens = {StartActivity.class, LevelActivity.class, GameActivity.class};
        for (int from = 0; from < screens.length; from++) {
            BuyActivity activity = start(from);
            activity.onBackPressed();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[from].getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Every return must use the enter_anim transition.
            assertEquals(R.animator.enter_anim, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            if (from == 2)
                assertEquals(5, next.getIntExtra("game_id", 0));
        }
    }

    @Test
    public void huaweiHidesThePurchases() {
        // The flag is static, so it is restored in finally; otherwise later tests would also find
        // the purchases hidden.
        Constant.isHuawei = true;
        try {
            BuyActivity activity = start(0);
            for (int id : new int[]{R.id.buy1btn, R.id.buy2btn, R.id.buy_text_openall, R.id.buy_text_unlimited, R.id.buyDisableAdvertText})
                assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        } finally {
            Constant.isHuawei = false;
        }
    }

    @Test
    public void rewardDialogSurvivesResumeAndClosingFreesTheScreen() {
        // Built without extras, unlike start, so the screen runs without from_activity or game_id.
        ActivityController<BuyActivity> controller =
                Robolectric.buildActivity(BuyActivity.class, new Intent(app, BuyActivity.class)).setup();
        // The info dialog shown on the first launch in this test.
        Dialog info = ShadowDialog.getLatestDialog();
        controller.get().findViewById(R.id.free_coins_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reward = ShadowDialog.getLatestDialog();
        // A full stop and restart cycle must leave the reward dialog open.
        controller.pause().stop().restart().start().resume();
        assertTrue(reward.isShowing());
        View head = controller.get().findViewById(R.id.buy_head);
        controller.pause().stop().destroy();
        // After destroy, buy_head must have no background and the info dialog must be dismissed.
        assertEquals(null, head.getBackground());
        assertFalse(info.isShowing());
    }

    @Test
    public void offlineShowsTheInfoMessageInsteadOfPurchaseOrVideo() {
        BuyActivity activity = start(0);
        // The network goes offline only after launch, so only the button actions see it missing.
        goOffline();
        activity.findViewById(R.id.buy1btn).performClick();
        assertEquals("In-app purchases temporarily unavailable", infoMessage());
        activity.findViewById(R.id.free_coins_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.internet_not_connected), infoMessage());
        // No video played while offline, so no coins were credited.
        assertEquals("0", text(activity, R.id.buy_coinscount));
    }

    @Test
    public void purchaseWithoutBillingShowsUnavailable() {
        // Without the store package billing setup fails, and a purchase must show the unavailable
        // toast.
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        start(0).findViewById(R.id.buy1btn).performClick();
        assertEquals("The purchase service is temporarily unavailable, please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVkPostAsksVkToLogIn() throws InterruptedException {
        installShareApp("com.vkontakte.android");
        System.setProperty("https.proxyHost", "127.0.0.1"); //запрос к VK не уходит с этой машины
        System.setProperty("https.proxyPort", "9");
        try {
            BuyActivity activity = start(0);
            shareButton(activity).performClick();
            ShadowActivity.IntentForResult login = null;
            // Polls up to 100 times with 100 ms waits (about 10 s), idling the main looper each
            // time, because the VK request answers asynchronously.
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                login = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertNotNull(login);
            // The failed post must end with VK asking for a login through VKServiceActivity.
            assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());
        } finally {
            // System properties apply to the whole process, so they are cleared even when the test
            // fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void soundsPlayOnlyWhileOn() {
        BuyActivity activity = start(0);
        // Back with sound at its default, on, must play the click.
        activity.onBackPressed();
        assertTrue(played(R.raw.button_click));
        // Clears the record so that the second check sees only new plays.
        shadowOf(CustomSoundPool.soundPool).clearPlayed();
        preferences.edit().putBoolean("isSounded", false).apply();
        start(0).onBackPressed();
        assertFalse(played(R.raw.button_click));
    }
}
