/*
 * Tests Home's buttons and screen handling: the call and chat buttons, the camera permission that
 * guards the video call, links to the privacy page and the market, the banner's link to the resume
 * state, and back navigation. It also shows that fragment-change broadcasts received while paused
 * are queued and applied in order on resume.
 */
package com.tallezo.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.fragments.ChatFragment;
import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.fragments.IncomingCallFragment;
import com.virtualgirlfriendvideocalltextsimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void buttonsOpenTheCallAndChatScreens() {
        AppDriver app = new AppDriver().openHome();

        app.click(R.id.buttonCall);
        assertTrue(app.screen() instanceof IncomingCallFragment);
        assertEquals(app.activity.getString(R.string.incoming_call), app.callText());

        app.back();
        app.click(R.id.buttonChat);
        assertTrue(app.screen() instanceof ChatFragment);
    }

    @Test
    public void videoCallAsksForTheCameraThenOpensTheVideoCall() {
        AppDriver app = new AppDriver().openHome();

        app.click(R.id.buttonVideoCall);
        // The request is answered by hand, as the system would answer it, and only then does the
        // incoming video call open.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertTrue(app.screen() instanceof HomeFragment);

        app.activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle();
        assertTrue(app.screen() instanceof IncomingCallFragment);
        assertEquals(app.activity.getString(R.string.incoming_video), app.callText());

        app.back();
        // Once the permission is already held, the button opens the call without asking.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.click(R.id.buttonVideoCall);
        assertEquals(app.activity.getString(R.string.incoming_video), app.callText());
    }

    @Test
    public void imageButtonsOpenThePrivacyPageAndTheMarket() {
        AppDriver app = new AppDriver().openHome();

        app.click(R.id.imageViewStore);
        Intent privacy = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebView.class.getName(), privacy.getComponent().getClassName());
        // The privacy screen is an activity started with that intent, and it loads
        // AppConfig.privacyPolicyUrl into its web view.
        WebView page = Robolectric.buildActivity(WebView.class, privacy).setup().get();
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(page.webView).getLastLoadedUrl());

        app.click(R.id.imageViewShare);
        Intent share = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("market://search?q=pub:Example Publisher", share.getDataString());

        app.click(R.id.imageViewRateUs);
        Intent rate = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.activity.getPackageName(), rate.getDataString());
    }

    @Test
    public void bannerShowsWhileHomeIsResumed() {
        AppDriver app = new AppDriver().openHome();
        View banner = app.activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The banner is hidden while the activity is paused and shown again on resume.
        app.controller.pause();
        AppDriver.idle();
        assertEquals(View.GONE, banner.getVisibility());

        app.controller.resume();
        AppDriver.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void backReturnsToThePreviousScreenThenFinishes() {
        AppDriver app = new AppDriver().openHome();
        app.click(R.id.buttonCall);
        assertEquals(2, app.stackSize());

        app.back();
        assertTrue(app.screen() instanceof HomeFragment);
        assertFalse(app.activity.isFinishing());

        // Back on Home with nothing over it finishes the activity instead of popping a screen.
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void screenChangesWhilePausedRunInOrderOnResume() {
        AppDriver app = new AppDriver().openHome();
        app.controller.pause();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app.activity);
        // Both changes arrive while paused and leave Home in place; on resume they run in the
        // order sent, so the call sits above the chat and the stack holds three entries.
        broadcasts.sendBroadcast(change(ChatFragment.class.getName()));
        broadcasts.sendBroadcast(change(IncomingCallFragment.class.getName()));
        AppDriver.idle();
        assertTrue(app.screen() instanceof HomeFragment);

        app.controller.resume();
        AppDriver.idle();
        assertTrue(app.screen() instanceof IncomingCallFragment);
        assertEquals(3, app.stackSize());
        app.back();
        assertTrue(app.screen() instanceof ChatFragment);
    }

    /**
     * Builds the same change request that the screens broadcast, naming the fragment class to
     * show.
     */
    private static Intent change(String fragmentName) {
        Intent intent = new Intent(IntentExtras.fragmentChangeAction);
        intent.putExtra(IntentExtras.methodKey, IntentExtras.changeValue);
        intent.putExtra(IntentExtras.fragmentNameKey, fragmentName);
        return intent;
    }
}
