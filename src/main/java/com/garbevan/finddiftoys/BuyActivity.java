/*
 * Runs the store screen: it sells two one-time products through Play Billing, grants free coins
 * for a rewarded video from either of two ad SDKs or for sharing to a social app, and returns to
 * whichever screen opened it. onCreate wires both ad listeners, reads the caller code from the
 * intent, builds share buttons from installed apps and starts the billing connection. Once setup
 * succeeds, CheckOnLostPurchases re-applies purchases the store already holds. Granted purchases,
 * from the listener or that restore path, go to AfterBuyEvent, which turns ads off and unlocks
 * levels or tips, and then to handlePurchase for consumption. The inProgress flag lets only one of
 * the three navigation methods run, and isSocialClicked links a share click to the coin grant in
 * onActivityResult.
 */
package com.garbevan.finddiftoys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.ArrayList;
import java.util.List;

public class BuyActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Permission scope passed to VKSdk.login when an upload or wall post fails while online, so
     * the retry after login can both upload the photo and post to the wall.
     */
    private static String[] sMyScope = new String[]{"wall", "photos"};
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * inProgress is set by the first navigation method to run and is never cleared, so later back
     * presses and navigation calls return at once while the activity finishes.
     */
    private Boolean videoViewed = false, inProgress = false;
    /**
     * Set by a share click and consumed once in onActivityResult, where it turns into a 20-coin
     * grant.
     */
    private boolean isSocialClicked = false;
    /**
     * from_activity picks the back target: 0 is the start screen, 1 the level list, 2 the game.
     * game_id is read only for 2 and is passed back to GameActivity.
     */
    int from_activity = 0, game_id = 0;
    /**
     * Product ids used in the details query and matched in AfterBuyEvent and CheckOnLostPurchases;
     * they must equal the ids set up in the store.
     */
    static final String ITEM_SKU_OPENAll = "find_toys_openall";
    static final String ITEM_SKU_TIPS = "find_toys_tips";
    private BillingClient billingClient;
    /**
     * Called by the billing client when a purchase flow ends. Only PURCHASED entries are granted
     * and consumed here; pending ones are skipped, and CheckOnLostPurchases can grant them on a
     * later successful setup once they are purchased.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // An OK code with a null list does nothing, without a toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AfterBuyEvent(purchase.getSku());
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "In-app purchase cancelled by user", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "An error occurred while purchasing", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Set true only when setup returns OK; StartBuyEvent refuses to start a purchase while it is
     * false.
     */
    boolean billingAvailability = false;
    /**
     * Counts disconnects over the activity's life and is never reset. Trace: the first three
     * disconnects give 1, 2 and 3 and each triggers a reconnect; the fourth gives 4 and stops
     * retrying.
     */
    int reconnectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // Of the Appodeal callbacks, only onRewardedVideoFinished acts: it opens the coin dialog
        // through giveAReward. The other events are ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });
        // Second rewarded source from Mobile Ads. onRewarded opens the same coin dialog, and
        // closing the ad loads the next one through Constant.LoadRewarded so another view is
        // ready.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Constant.LoadRewarded(BuyActivity.this);
            }

            @Override
            public void onRewarded(RewardItem item) {
                giveAReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        // The balance is shown and the purchase views are hidden first; the later setTextAutoSize
        // calls still run on hidden views, which keep their text but stay invisible.
        UpdateCoins();
        DisableIfHuawei();
        // Without extras, from_activity stays 0, so back leads to the start screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_activity = extras.getInt("from_activity");
            if (from_activity == 2)
                game_id = extras.getInt("game_id");
        }
        // Share buttons are built once per onCreate from the apps installed at that moment.
        CreateShareButtons();
        AutoResizeTextView buy_text_unlimited = findViewById(R.id.buy_text_unlimited);
        if (buy_text_unlimited != null)
            buy_text_unlimited.setTextAutoSize(Constant.GetLocalization(this, "unlimited_tips"));
        AutoResizeTextView buy_text_openall = findViewById(R.id.buy_text_openall);
        if (buy_text_openall != null)
            buy_text_openall.setTextAutoSize(Constant.GetLocalization(this, "open_all"));
        AutoResizeTextView free_coins_buy = findViewById(R.id.free_coins_buy);
        if (free_coins_buy != null)
            free_coins_buy.setTextAutoSize(Constant.GetLocalization(this, "free_coins_buy"));
        AutoResizeTextView buyDisableAdvertText = findViewById(R.id.buyDisableAdvertText);
        if (buyDisableAdvertText != null)
            buyDisableAdvertText.setTextAutoSize(Constant.GetLocalization(this, "advert_disable_text"));
        // The connection result arrives asynchronously, so purchases started right after launch
        // can still meet billingAvailability false.
        ConnectBilling();
        // Shows the buy_info message when Constant.FisrtBuyShow returns true.
        if (Constant.FisrtBuyShow(this)) //если первый показ при запуске
            Constant.ShowInfoMessage(this, Constant.GetLocalization(this, "buy_info"));

        // Both banner positions are hidden on this screen.
        Appodeal.hide(this, Appodeal.BANNER);
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
    }

    /**
     * The client is built once and then reused, so a retry from onBillingServiceDisconnected
     * reconnects the same client with the same purchase listener.
     */
    private void ConnectBilling() {
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                reconnectCount++;
                if (reconnectCount < 4)
                    ConnectBilling(); //рекурсивное подключение к гугл
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK marks billing as ready and restores purchases; any other setup code
                // leaves billing off, and nothing here retries it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingAvailability = true;
                    CheckOnLostPurchases();
                }
            }
        });
    }

    /**
     * Consumes the purchase when it is not acknowledged, which lets the product be bought again
     * and removes it from queryPurchases. The consume result is ignored; if consumption fails, the
     * purchase stays listed and CheckOnLostPurchases passes it to AfterBuyEvent again on the next
     * setup.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Starts a purchase after two gates, billing ready and Constant.isOk. It then queries details
     * for the single id and launches the store flow; the outcome comes back through
     * purchasesUpdatedListener, not through this method.
     */
    private void StartBuyEvent(String skuName) {
        if (!billingAvailability) {
            Toast.makeText(this, "The purchase service is temporarily unavailable, please try later", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Constant.isOk(this)) {
            Constant.ShowInfoMessage(this, "In-app purchases temporarily unavailable");
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(skuName);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // Process the result.
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        Toast.makeText(this, "Purchase temporarily unavailable, please try later", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // launchBillingFlow needs this activity, so the launch is posted to the UI
                    // thread from the query callback.
                    runOnUiThread(() -> {
                        // The query lists exactly one id, so the first entry is the product asked
                        // for.
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        billingClient.launchBillingFlow(this, billingFlowParams);
                    });
                });
    }

    /**
     * Restores purchases the store still lists, using the synchronous cached query. It returns
     * early when there is no client, no result or an empty list.
     */
    private void CheckOnLostPurchases() {
        if (billingClient == null)
            return;
        Purchase.PurchasesResult pResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (pResult == null)
            return;
        List<Purchase> purchases = pResult.getPurchasesList();
        if (purchases == null || purchases.size() == 0)
            return;

        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                switch (purchase.getSku()) {
                    // Unlike the listener, which passes only the bought id, a restored open-all
                    // purchase grants both effects: all levels and unlimited tips.
                    case ITEM_SKU_OPENAll:
                        AfterBuyEvent(ITEM_SKU_OPENAll);
                        AfterBuyEvent("find_toys_tips");
                        break;
                    case ITEM_SKU_TIPS:
                        AfterBuyEvent(ITEM_SKU_TIPS);
                        break;
                }
                // Every PURCHASED entry is consumed, including ids the switch does not match,
                // which grant nothing.
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Both products disable ads; open-all also unlocks every level in the database, and tips sets
     * the unlimited-tips preference. Any other id does nothing. The two checks are separate ifs,
     * so each id runs only its own branch.
     */
    private void AfterBuyEvent(String skuName) {
        if (skuName.equals(ITEM_SKU_OPENAll)) {
            Constant.DisableAdvert(this); //полностью убрал рекламу, больше никогда не будет
            OpenAllLevels();
        }
        if (skuName.equals(ITEM_SKU_TIPS)) {
            Constant.DisableAdvert(this); //полностью убрал рекламу, больше никогда не будет
            GiveUnlimitedTips();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Plays the click and shows the same unavailable message as StartBuyEvent when Constant.isOk
     * fails; the purchase buttons in this class go through StartBuyEvent.
     */
    public void BuySomething(String sku) {
        playSound(R.raw.button_click);
        if (!Constant.isOk(this)) {
            Constant.ShowInfoMessage(this, "In-app purchases temporarily unavailable");
            return;
        }
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Button handlers: each starts the purchase flow for one product id.
     */
    public void buyClickOpenAll(View view) {
        StartBuyEvent(ITEM_SKU_OPENAll);
    }

    public void buyClickUnlimitedTip(View view) {
        StartBuyEvent(ITEM_SKU_TIPS);
    }

    /**
     * Builds at most one share button per known network from the apps that accept a text/plain
     * ACTION_SEND. Networks are matched by substrings of the package name, in the order the
     * package manager returns them, and each button is wrapped in a square layout in the share
     * row.
     */
    public void CreateShareButtons() {
        final PackageManager pm = getPackageManager();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        ArrayList<Constant.Socials> UsedSocials = new ArrayList<Constant.Socials>();
        LinearLayout linearLayoutShare = findViewById(R.id.result_socials_linear);
        // One params object with weight 1 is shared by every wrapper, so the buttons split the row
        // equally; three matched apps each get a third of the width.
        ViewGroup.LayoutParams shareLayPrms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        ImageButton shareButton;
        SquareLayoutHorisontal sqrHrz;
        ResolveInfo info;
        String packageName;
        for (int i = 0; i < activities.size(); i++) {
            info = activities.get(i);
            packageName = info.activityInfo.packageName;
            // UsedSocials stops duplicates when one app exposes several share activities. Separate
            // ifs mean a single package whose name holds two of the substrings adds two buttons.
            if (packageName.contains("twitter") && !UsedSocials.contains(Constant.Socials.Twitter)) {
                shareButton = GenerateBtn(Constant.Socials.Twitter, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.Twitter);
                linearLayoutShare.addView(sqrHrz);
            }
            if (packageName.contains("vkontakte") && !UsedSocials.contains(Constant.Socials.VK)) {
                shareButton = GenerateBtn(Constant.Socials.VK, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.VK);
                linearLayoutShare.addView(sqrHrz);
            }
            if (packageName.contains("com.google.android.apps.plus") && !UsedSocials.contains(Constant.Socials.Google_Plus)) {
                shareButton = GenerateBtn(Constant.Socials.Google_Plus, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.Google_Plus);
                linearLayoutShare.addView(sqrHrz);
            }
            if (packageName.contains("facebook") && !UsedSocials.contains(Constant.Socials.Facebook)) {
                shareButton = GenerateBtn(Constant.Socials.Facebook, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.Facebook);
                linearLayoutShare.addView(sqrHrz);
            }
            if (packageName.contains("viber") && !UsedSocials.contains(Constant.Socials.Viber)) {
                shareButton = GenerateBtn(Constant.Socials.Viber, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.Viber);
                linearLayoutShare.addView(sqrHrz);
            }
            if (packageName.contains("whatsapp") && !UsedSocials.contains(Constant.Socials.Whatsapp)) {
                shareButton = GenerateBtn(Constant.Socials.Whatsapp, packageName);
                sqrHrz = new SquareLayoutHorisontal(getApplicationContext());
                sqrHrz.setLayoutParams(shareLayPrms);
                sqrHrz.addView(shareButton);
                UsedSocials.add(Constant.Socials.Whatsapp);
                linearLayoutShare.addView(sqrHrz);
            }
        }
    }

    /**
     * Builds one share button whose state is stored in default SharedPreferences under the enum
     * name. A stored 14 means that network was already used, so the button shows its disabled icon
     * and is disabled; since preferences persist, each network's button can be used once per
     * install.
     */
    private ImageButton GenerateBtn(final Constant.Socials social, final String packageName) {
        ImageButton shareButton = new ImageButton(getApplicationContext());
        Constant.setBack(getApplicationContext(), shareButton, R.color.trans);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, so networks never shared count as available.
        final boolean isOk = preferences.getInt(social.name(), 0) != 14;
        LinearLayout.LayoutParams lnrPrms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shareButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        shareButton.setLayoutParams(lnrPrms);
        switch (social) {
            case Google_Plus:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_google);
                else
                    shareButton.setImageResource(R.drawable.google_social_disabled);
                break;
            case VK:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_vk);
                else
                    shareButton.setImageResource(R.drawable.vk_social_disabled);
                break;
            case Twitter:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_twitter);
                else
                    shareButton.setImageResource(R.drawable.twitter_social_disabled);
                break;
            case Facebook:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_facebook);
                else
                    shareButton.setImageResource(R.drawable.facebook_social_disabled);
                break;
            case Viber:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_viber);
                else
                    shareButton.setImageResource(R.drawable.viber_social_disabled);
                break;
            case Whatsapp:
                if (isOk)
                    shareButton.setImageResource(R.drawable.states_whatsapp);
                else
                    shareButton.setImageResource(R.drawable.whatsapp_social_disabled);
                break;
        }
        // A disabled button gets no clicks, so used networks cannot start a second share.
        shareButton.setEnabled(isOk);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                playSound(R.raw.button_click);
                // Offline clicks show a message and return before the preference write, so the
                // button stays usable.
                if (!CheckOnline())
                    return;
                // Set before the share screen opens so that the next onActivityResult grants
                // coins.
                isSocialClicked = true;
                final SharedPreferences.Editor editor = preferences.edit();
                // 14 is written at click time, before the share completes, so cancelling the share
                // still spends the button.
                editor.putInt(social.name(), 14);
                editor.apply();
                // Facebook and VK take their own paths; the other networks get an ACTION_SEND
                // aimed at the matched package.
                if (social == Constant.Socials.Facebook) {
                    ((ImageButton) view).setImageResource(R.drawable.facebook_social_disabled);
                    ShareFacebook();
                } else if (social == Constant.Socials.VK) {
                    ((ImageButton) view).setImageResource(R.drawable.vk_social_disabled);
                    ShareToVK();
                } else {
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(packageName);
                    view.setClickable(false);
                    String text = "";
                    switch (social) {
                        case Whatsapp:
                            ((ImageButton) view).setImageResource(R.drawable.whatsapp_social_disabled);
                            text += Constant.GetLocalization(BuyActivity.this, "social_message") + " https://share.example/app";
                            break;
                        case Viber:
                            ((ImageButton) view).setImageResource(R.drawable.viber_social_disabled);
                            text += Constant.GetLocalization(BuyActivity.this, "social_message") + " https://share.example/app";
                            break;
                        case Twitter:
                            ((ImageButton) view).setImageResource(R.drawable.twitter_social_disabled);
                            text += Constant.GetLocalization(BuyActivity.this, "social_message") + " https://share.example/app";
                            break;
                        case Google_Plus:
                            ((ImageButton) view).setImageResource(R.drawable.google_social_disabled);
                            text += Constant.GetLocalization(BuyActivity.this, "social_message") + " https://share.example/app";
                            break;
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // Request code 1; onActivityResult grants coins whatever result code the share
                    // app returns.
                    startActivityForResult(shareIntent, 1);
                }
            }
        });
        return shareButton;
    }

    /**
     * Entry point for VK sharing: plays the click sound and starts the two-step post.
     */
    public void ShareToVK() {
        playSound(R.raw.button_click);
        SendLinkVK();
    }

    /**
     * Posts in two steps: it uploads the icon bitmap as a wall photo, then posts the message with
     * that photo and the link as attachments. If either step fails while online, it starts VK
     * login with sMyScope, and onActivityResult calls SendLinkVK again after login succeeds;
     * offline, it only shows a toast.
     */
    public void SendLinkVK() {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.social_icon);
        VKRequest post = VKApi.uploadWallPhotoRequest(new VKUploadImage(b, VKImageParameters.pngImage()), 0L, 0);
        b.recycle();
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The upload response is parsed as a photo array, and the first photo is the one
                // just uploaded.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKAttachments attachments = new VKAttachments();
                attachments.add(photoModel);
                attachments.add(new VKApiLink("https://share.example/app"));
                VKRequest post = VKApi.wall().post(VKParameters.from(
                        "message", Constant.GetLocalization(BuyActivity.this, "social_message") + " https://share.example/app", "attachments", attachments));
                post.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                    }

                    @Override
                    public void onError(VKError error) {
                        if (isOnline())
                            VKSdk.login(BuyActivity.this, sMyScope);
                        else
                            Toast.makeText(getApplicationContext(), Constant.GetLocalization(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                if (isOnline())
                    VKSdk.login(BuyActivity.this, sMyScope);
                else
                    Toast.makeText(getApplicationContext(), Constant.GetLocalization(BuyActivity.this, "internet_not_connected"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares the link through the Facebook app when one of the text/plain share handlers belongs
     * to it. Otherwise it opens the web sharer address with ACTION_VIEW, and either way it uses
     * request code 1 like the other share paths.
     */
    private void ShareFacebook() {
        if (!CheckOnline())
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/app");
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        boolean facebookAppFound = false;
        for (final ResolveInfo app : activities) {
            // The package name is lowercased and matched by prefix, and the first match wins.
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(app.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (!facebookAppFound) {
            final String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + "https://share.example/app";
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        startActivityForResult(shareIntent, 1);
    }


    /**
     * Grants coins with sound and a toast showing the amount, saves them through Constant and
     * refreshes the label.
     */
    private void AddCoins(int toAdd) {
        playSound(R.raw.coin);
        Toast.makeText(this, Constant.GetLocalization(this, "taked_coins") + ": " + toAdd, Toast.LENGTH_SHORT).show();
        Constant.AddCoinsCount(this, toAdd);
        UpdateCoins();
    }

    /**
     * A pending share grants 20 coins first, whatever the request or result code. The result then
     * goes to the VK SDK, which returns true only when it handled its own login result; otherwise
     * the default handling runs.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (isSocialClicked) {
            isSocialClicked = false;
            AddCoins(20);
        }
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // Пользователь успешно авторизовался
                SendLinkVK();
            }

            @Override
            public void onError(VKError error) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the database, unlocks every level and closes it again within one call.
     */
    private void OpenAllLevels() {
        DbAdapter adapter = new DbAdapter(this);
        adapter.open();
        adapter.DislockAllLevels();
        adapter.close();
    }

    /**
     * apply writes the flag asynchronously; the in-memory preferences already return true once
     * apply is called.
     */
    private void GiveUnlimitedTips() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isUnlimitedTips", true);
        editor.apply();
    }

    /**
     * Called from either ad SDK's reward callback, which may run off the UI thread, so the dialog
     * is built on the UI thread. The coins themselves are added only when the dialog button is
     * pressed.
     */
    private void giveAReward() {
        videoViewed = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowInfoCoins();
            }
        });
    }

    /**
     * The open reward dialog, kept so onResume can bring it forward again; onDismiss clears it.
     */
    private Dialog currentDialog = null;

    /**
     * The identity check makes sure only the tracked dialog clears the field.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == currentDialog) currentDialog = null;
    }

    /**
     * Builds the reward dialog. It cannot be cancelled with back, so its button is the only way to
     * close it and collect the 10 coins.
     */
    public void ShowInfoCoins() {  //диалог с наградой в монетах
        final Dialog dialogInfo = new Dialog(this, R.style.cust_dialog_promo);
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.setCancelable(false); //отключаем кнопку назад, тогда человек не пропустит `
        dialogInfo.setContentView(R.layout.winner_dialog);

        Window window = dialogInfo.getWindow();
        if (window != null) {
            // The window is made not focusable while it is shown, and the flag is cleared right
            // after show so the dialog can take input.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialogInfo.setOnDismissListener(this);
        currentDialog = dialogInfo;

        TextView WinnerCount = dialogInfo.findViewById(R.id.WinnerCount);
        // The 10 shown here must match the 10 added in the button handler; change both together.
        if (WinnerCount != null)
            WinnerCount.setText(" " + 10);
        AutoResizeTextView WinnerText = dialogInfo.findViewById(R.id.WinnerTextView);
        if (WinnerText != null)
            WinnerText.setTextAutoSize(Constant.GetLocalization(this, "your_winning"));
        TextView WinnerText2 = dialogInfo.findViewById(R.id.WinnerTextView2);
        if (WinnerText2 != null)
            WinnerText2.setText(Constant.GetLocalization(this, "addition_info"));
        ImageView WinnerImage = dialogInfo.findViewById(R.id.WinnerImage);
        if (WinnerImage != null)
            WinnerImage.setImageResource(R.drawable.coin);
        ImageButton WinnerButtonInfo = dialogInfo.findViewById(R.id.WinnerButtonInfo);
        // dismiss fires onDismiss, which clears currentDialog before the coins are added.
        WinnerButtonInfo.setOnClickListener(v -> {
            dialogInfo.dismiss();
            playSound(R.raw.coin);
            Constant.AddCoinsCount(this, 10);
            UpdateCoins();
        });
        dialogInfo.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns false and shows the localized offline message when there is no network.
     */
    private Boolean CheckOnline() {
        if (isOnline())
            return true;
        else {
            Constant.ShowInfoMessage(this, Constant.GetLocalization(this, "internet_not_connected"));
            return false;
        }
    }

    /**
     * Shows a rewarded ad through Constant after the online check. The reward comes back through
     * the callbacks registered in onCreate, not through this method.
     */
    public void onRewardedViewDisplay(View view) { //показать рекламу и дать бесплатные важно монеты)
        playSound(R.raw.button_click);
        if (!CheckOnline())
            return;
        Constant.ShowRewardedAdvert(this);
    }

    /**
     * When Constant.isHuawei is set, it hides both buy buttons and their labels. INVISIBLE keeps
     * their layout space, so the rest of the screen does not shift, and the free-coin and share
     * options stay visible.
     */
    private void DisableIfHuawei() {
        if (!Constant.isHuawei) return;
        ImageButton buy1Button = findViewById(R.id.buy1btn);
        if (buy1Button != null)
            buy1Button.setVisibility(View.INVISIBLE);
        ImageButton buy2Button = findViewById(R.id.buy2btn);
        if (buy2Button != null)
            buy2Button.setVisibility(View.INVISIBLE);
        AutoResizeTextView buy_text_unlimited = findViewById(R.id.buy_text_unlimited);
        if (buy_text_unlimited != null)
            buy_text_unlimited.setVisibility(View.INVISIBLE);
        AutoResizeTextView buy_text_openall = findViewById(R.id.buy_text_openall);
        if (buy_text_openall != null)
            buy_text_openall.setVisibility(View.INVISIBLE);
        AutoResizeTextView buyDisableAdvertText = findViewById(R.id.buyDisableAdvertText);
        if (buyDisableAdvertText != null)
            buyDisableAdvertText.setVisibility(View.INVISIBLE);
    }

    /**
     * A network that is still connecting counts as online; no active network means offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Returns to the game with the saved game_id. Like the other navigation methods, it finishes
     * this activity before starting the next one and uses the same transition animation.
     */
    public void StartGameActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        startActivity(new Intent(BuyActivity.this, GameActivity.class).putExtra("game_id", game_id));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    private void playSound(Integer SoundId) {
        if (!Constant.GetSounded(this)) return;
        CustomSoundPool.playSound(SoundId);
    }

    /**
     * super is never called, so back never closes the screen by itself; a from_activity value
     * other than 0, 1 or 2 makes back do nothing.
     */
    @Override
    public void onBackPressed() {
        if (inProgress) return;
        if (from_activity == 0)
            LoadStartActivity();
        if (from_activity == 1)
            LoadLevelActivity();
        if (from_activity == 2)
            StartGameActivity();
    }

    public void LoadStartActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        startActivity(new Intent(BuyActivity.this, StartActivity.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }


    public void LoadLevelActivity() {
        if (inProgress) return;
        playSound(R.raw.button_click);
        inProgress = true;
        this.finish();
        startActivity(new Intent(BuyActivity.this, LevelActivity.class));
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hiding and reshowing the pending reward dialog brings it back in front after the activity
     * resumes, so the reward can still be collected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }
    }


    /**
     * Reads the stored balance and shows it. It posts to the UI thread, so billing and ad
     * callbacks can call it from other threads.
     */
    private void UpdateCoins() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoResizeTextView buy_coinsText = findViewById(R.id.buy_coinscount);
                int CoinsCount = Constant.GetCoinsCount(BuyActivity.this);
                if (buy_coinsText != null)
                    buy_coinsText.setTextAutoSize(String.valueOf(CoinsCount));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Teardown errors from unloading the header background or Constant.onDestroy are swallowed, so
     * the activity still closes without crashing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ((App) getApplication()).unloadBackground(findViewById(R.id.buy_head));

            Constant.onDestroy(this);
        } catch (Exception ignored) {
        }
    }
}
