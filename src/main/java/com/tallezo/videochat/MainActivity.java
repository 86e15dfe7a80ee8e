/*
 * Hosts the app's main screen: it shows a timed loading screen, swaps fragments into
 * frameLayoutHolder, and drives banner, interstitial and rewarded ads. Other code talks to it
 * through three local broadcast receivers, registered in onCreate and unregistered in onDestroy:
 * one for fragment changes, one for ad requests and one for banner visibility. The resumed flag
 * chooses between committing a fragment change at once and wrapping it in a FragmentHolder on
 * pendingTransactions, which onPostResume drains in order. overlayLayout covers the UI while an ad
 * is loading or showing, and is hidden again in onResume or when a Unity ad ends.
 */
package com.tallezo.videochat;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tallezo.videochat.Helpers.FragmentHolder;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.Helpers.InterstitialAdManager;
import com.tallezo.videochat.fragments.AudioChatFragment;
import com.tallezo.videochat.fragments.ChatFragment;
import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.fragments.IncomingCallFragment;
import com.tallezo.videochat.fragments.IntroduceFragment;
import com.tallezo.videochat.fragments.VideoChatFragment;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.virtualgirlfriendvideocalltextsimulator.R;

import java.util.ArrayDeque;
import java.util.Queue;

public class MainActivity extends AppCompatActivity {

    //Views and ad helpers
    private ProgressBar progressBar;
    /**
     * Banner view, assigned in loadBannerAd; it stays hidden until a toggleBannerAction broadcast
     * carries toggleBannerKey set to false.
     */
    AdView adView;
    /**
     * loadingScreen is hidden once the progress animation reaches 100; overlayLayout is shown
     * while an interstitial or rewarded ad is in play.
     */
    RelativeLayout loadingScreen, overlayLayout;
    /**
     * Both are created in startLoadingAnimation: interstitialHelper is built with true and
     * preloaded there, and rewardedHelper is built with false and only loaded when a Unity ad
     * action arrives.
     */
    InterstitialAdManager interstitialHelper, rewardedHelper;

    //Booleans
    private boolean resumed = true;

    //Transactions queued while the activity is paused, run in onPostResume
    Queue<FragmentHolder> pendingTransactions = new ArrayDeque<>();

    //Fragment Receiver
    private BroadcastReceiver fragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must always include methodKey. endValue removes the fragment in the
            // container whose id is fragmentIdKey, and changeValue builds a fragment from the
            // intent's extras and shows it.
            String method = intent.getStringExtra(IntentExtras.methodKey);
            if (method.equals(IntentExtras.endValue)) {
                int id = intent.getIntExtra(IntentExtras.fragmentIdKey, -1);
                // -1 is the default when fragmentIdKey is absent, so such a broadcast does
                // nothing.
                if (id != -1) {
                    showFragmentById(id);
                }
            } else if (method.equals(IntentExtras.changeValue)) {
                Fragment fragment = fragmentFromIntent(intent);
                // Without shouldReplaceKey the new fragment is stacked on top of the back stack
                // instead of replacing the top entry.
                boolean shouldReplaceInStack = intent.getBooleanExtra(IntentExtras.shouldReplaceKey, false);
                replaceFragment(fragment, shouldReplaceInStack);
            }
        }
    };

    //Ad action receiver
    private BroadcastReceiver adActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must always include whichAdKey. Both Unity values take the rewarded path,
            // startUpValue shows the preloaded interstitial, and anything else is ignored.
            String action = intent.getStringExtra(IntentExtras.whichAdKey);
            if (action.equals(IntentExtras.unityOnlyValue) || action.equals(IntentExtras.unityAndAdmobValue)) {
                loadRewardedAd();
            } else if (action.equals(IntentExtras.startUpValue)) {
                showInterstitialAd();
            }
        }
    };

    //Banner show/hide receiver
    private BroadcastReceiver adVisibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to true, so a broadcast without toggleBannerKey hides the banner; only an
            // explicit false shows it.
            boolean shouldHide = intent.getBooleanExtra(IntentExtras.toggleBannerKey, true);
            if (shouldHide) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            } else {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    //Activity Functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // The completion callback is empty, so the ad loading below does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadingScreen = findViewById(R.id.loadingScreen);
        overlayLayout = findViewById(R.id.relativeLayoutOverlay);
        progressBar = findViewById(R.id.progressBar);
        // The 0..100 range matches the ValueAnimator.ofInt(0, 100) run in startLoadingAnimation.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        hideSystemUi();
        // Registered before the first fragment is shown, so broadcasts sent by that fragment can
        // be received.
        registerReceivers();
        // With the replace flag, popBackStack on the still empty stack does nothing, leaving
        // exactly one entry, which onBackPressed treats as the last screen.
        replaceFragment(IntroduceFragment.newInstance(), true);
        initUnityAds();
        // Also creates both ad helpers, which the ad receiver's handlers use, and starts
        // preloading the interstitial.
        startLoadingAnimation();
        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerReceivers from onCreate so LocalBroadcastManager no longer holds this
        // activity's receivers.
        unregisterReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, replaceFragment and showFragmentById queue their work, because
        // a plain commit after the state is saved throws IllegalStateException.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        resumed = true;
        // Coming back to the activity clears any overlay left visible by showInterstitialAd or
        // loadRewardedAd.
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // More than one entry means there is a screen to return to; with a single entry, such as
        // the intro screen or whatever replaced it, the activity finishes.
        if (backStackEntryCount > 1) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment);
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Drains the queue first in, first out, so deferred transactions run in the order they
        // were requested, now that the activity is resumed and commits are allowed again.
        while (!pendingTransactions.isEmpty()) {
            FragmentHolder holder = pendingTransactions.remove();
            holder.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked. On a grant, the app moves to a video
        // IncomingCallFragment through the same fragmentChangeAction broadcast that fragments use,
        // stacked on top rather than replacing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(IntentExtras.fragmentChangeAction);
                intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
                intent.putExtra(IntentExtras.fragmentNameKey, IncomingCallFragment.class.getName());
                // fragmentFromIntent reads isVideo here; showAd is not set, so the incoming call
                // screen gets false for it.
                intent.putExtra("isVideo", true);
                intent.putExtra(IntentExtras.shouldReplaceKey, false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    //Helper Methods
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(fragmentReceiver, new IntentFilter(IntentExtras.fragmentChangeAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(adActionReceiver, new IntentFilter(IntentExtras.showAdsAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(adVisibilityReceiver, new IntentFilter(IntentExtras.toggleBannerAction));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fragmentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adActionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adVisibilityReceiver);
    }

    private void hideSystemUi() {
        // Immersive full-screen flags hide the status and navigation bars; they are applied again
        // in onResume because the system can clear them while the activity is away.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    private void initUnityAds() {
        // Skips initializing a second time, for example when the activity is created again in the
        // same process.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(this, AppConfig.unityGameId, AppConfig.testMode);
        }
    }

    private void loadBannerAd() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is requested now but kept GONE until adVisibilityReceiver receives
        // toggleBannerKey set to false.
        adView.setVisibility(View.GONE);
    }

    private void startLoadingAnimation() {
        interstitialHelper = new InterstitialAdManager(this, true);
        rewardedHelper = new InterstitialAdManager(this, false);
        // Only the interstitial is preloaded, with a null callback, so showInterstitialAd can
        // later show it immediately if it is ready.
        interstitialHelper.loadAd(null);
        // The bar fills from 0 to 100 over 4500 ms after a 500 ms delay, so the loading screen
        // disappears about 5 seconds after onCreate.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(500);
        valueAnimator.setDuration(4500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                progressBar.setProgress(value);
                // ofInt yields Integer values, and the final frame delivers exactly 100, which is
                // the only point where the loading screen is hidden.
                if (value >= 100) {
                    loadingScreen.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.start();
    }

    private void showInterstitialAd() {
        // If the preloaded interstitial is not ready yet, the startUpValue request is dropped and
        // nothing is shown.
        if (interstitialHelper.isAdLoaded()) {
            interstitialHelper.showAd();
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadRewardedAd() {
        // The overlay goes up before loading, so the UI stays covered while the rewarded ad is
        // fetched; showUnityAd then receives whether that load succeeded.
        overlayLayout.setVisibility(View.VISIBLE);
        rewardedHelper.loadAd(this::showUnityAd);
    }

    /**
     * Callback for rewardedHelper.loadAd: a loaded ad is shown by the helper; otherwise the Unity
     * video placement is shown instead.
     */
    private void showUnityAd(boolean isAdLoaded) {
        if (isAdLoaded) {
            rewardedHelper.showAd();
        } else {
            UnityAds.show(this, AppConfig.videoPlacementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowStart(String placementId) {
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    // Completion and failure both drop the overlay so the UI is usable again; show
                    // start and click need no action.
                    if (overlayLayout != null) {
                        overlayLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    if (overlayLayout != null) {
                        overlayLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    //Navigation Functions
    public void replaceFragment(Fragment fragment, boolean shouldRemoveFragmentInStack) {
        // While resumed is false, between onPause and onResume, the fragment and flag are captured
        // in a FragmentHolder, and onPostResume runs commitFragment with them later.
        if (!resumed) {
            FragmentHolder holder = new FragmentHolder() {
                @Override
                public void execute() {
                    commitFragment(getFragment(), shouldRemoveFragmentInStack);
                }
            };
            holder.onContainerSelected(R.id.frameLayoutHolder);
            holder.setFragment(fragment);
            pendingTransactions.add(holder);
        } else {
            commitFragment(fragment, shouldRemoveFragmentInStack);
        }
    }

    private void commitFragment(Fragment fragment, boolean shouldRemoveFragmentInStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment);
        // Replace mode pops the current top entry first, then puts the new fragment in the
        // container under a fresh unnamed entry. The back stack depth stays the same, except on an
        // empty stack, where it grows to one.
        if (shouldRemoveFragmentInStack) {
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.frameLayoutHolder, fragment);
            fragmentTransaction.commit();
        } else {
            // Stack mode adds the fragment under its toString tag, replaces the container in the
            // same transaction and records an entry named by that tag; commitAllowingStateLoss
            // lets this path commit even after the state is saved.
            fragmentTransaction.add(fragment, fragment.toString());
            fragmentTransaction.addToBackStack(fragment.getTag());
            fragmentTransaction.replace(R.id.frameLayoutHolder, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Maps the fragmentNameKey class name to that fragment's factory and passes the
     * screen-specific extras nextFile, showAd and isVideo, with showAd and isVideo defaulting to
     * false. Senders must include fragmentNameKey, and an unrecognized name returns null.
     */
    private Fragment fragmentFromIntent(Intent intent) {
        String fragmentName = intent.getStringExtra(IntentExtras.fragmentNameKey);
        if (fragmentName.equals(VideoChatFragment.class.getName())) {
            boolean shouldShowAd = intent.getBooleanExtra("showAd", false);
            return VideoChatFragment.newInstance(intent.getStringExtra("nextFile"), shouldShowAd);
        } else if (fragmentName.equals(AudioChatFragment.class.getName())) {
            boolean shouldShowAd = intent.getBooleanExtra("showAd", false);
            return AudioChatFragment.newInstance(intent.getStringExtra("nextFile"), shouldShowAd);
        } else if (fragmentName.equals(IncomingCallFragment.class.getName())) {
            return IncomingCallFragment.newInstance(intent.getBooleanExtra("isVideo", false), intent.getBooleanExtra("showAd", false));
        } else if (fragmentName.equals(ChatFragment.class.getName())) {
            return ChatFragment.newInstance();
        } else if (fragmentName.equals(HomeFragment.class.getName())) {
            return HomeFragment.newInstance();
        } else {
            return null;
        }
    }

    /**
     * Removes the fragment in the container with the given view id and pops its back stack entry,
     * deferring the work while paused as replaceFragment does; if no fragment is in that
     * container, nothing happens.
     */
    private void showFragmentById(int fragmentId) {
        if (!resumed) {
            final int id = fragmentId;
            FragmentHolder fragmentHolder = new FragmentHolder() {
                @Override
                public void execute() {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The lookup runs when the holder executes, so it finds whatever sits in the
                    // container after any earlier queued transactions have run.
                    Fragment fragment = fragmentManager.findFragmentById(id);
                    if (fragment != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment);
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        fragmentManager.popBackStack();
                    }
                }
            };
            pendingTransactions.add(fragmentHolder);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(fragmentId);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment);
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStack();
            }
        }
    }
}
