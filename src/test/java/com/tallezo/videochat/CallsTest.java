/*
 * Checks the call screens end to end: ringing, answering into an audio or video call, the
 * playlists that pick the call's file, the busy sound that follows it, and the return to Home.
 * Each test starts from ringing(), which opens Home and presses a call button. runUntil() lets the
 * player's own thread and the main looper run until a state is reached. freshPlaylists() clears
 * the static pickers first, so every test starts a new round of files.
 */
package com.tallezo.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tallezo.videochat.Helpers.AssetPlaylist;
import com.tallezo.videochat.Helpers.CapturePreview;
import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.fragments.AudioChatFragment;
import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.fragments.IncomingCallFragment;
import com.tallezo.videochat.fragments.VideoChatFragment;
import com.virtualgirlfriendvideocalltextsimulator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Before
    public void freshPlaylists() {
        // AssetPlaylist keeps its pickers in static fields that outlive a test; clearing them
        // makes each test begin a fresh round, which the draw-order assertions below rely on.
        ReflectionHelpers.setStaticField(AssetPlaylist.class, "audioPicker", null);
        ReflectionHelpers.setStaticField(AssetPlaylist.class, "videoPicker", null);
    }

    private static SimpleExoPlayer player(Fragment fragment) {
        // Reads the fragment's private player field; it is null while the call is paused.
        return ReflectionHelpers.getField(fragment, "player");
    }

    private static String playing(Fragment fragment) {
        // The last path segment of the current item's URI, for example "ring.wav".
        return player(fragment).getCurrentMediaItem().localConfiguration.uri.getLastPathSegment();
    }

    /** Lets ExoPlayer's playback thread and the main looper run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 steps of 10 ms of looper time plus 2 ms of real sleep. The sleep gives
        // ExoPlayer's playback thread real time to advance, because idling the looper alone does
        // not move it. If the condition never holds, the assertion after the loop fails.
        for (int step = 0; step < 3000 && !condition.getAsBoolean(); step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AppDriver ringing(boolean video) {
        AppDriver app = new AppDriver().openHome();
        if (video) {
            // With the permission granted beforehand, the video button opens the ringing screen
            // directly instead of asking for the camera.
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        app.click(video ? R.id.buttonVideoCall : R.id.buttonCall);
        return app;
    }

    @Test
    public void incomingCallRingsOnRepeatAndEndReturnsHome() {
        AppDriver app = ringing(false);
        Fragment ringing = app.screen();
        assertEquals("ring.wav", playing(ringing));
        // 2 is ExoPlayer's REPEAT_MODE_ALL, so the ring loops until the call is answered or ended.
        assertEquals(2, player(ringing).getRepeatMode());
        assertTrue(player(ringing).getPlayWhenReady());

        app.click(R.id.imageViewAudioChatEndCall);
        assertTrue(app.screen() instanceof HomeFragment);
        assertEquals(1, app.stackSize());
    }

    @Test
    public void playlistsPlayEachMatchingFileOnceARound() {
        Context context = new AppDriver().activity;
        AssetPlaylist audio = AssetPlaylist.getAudioPicker(context);
        Set<String> all = Set.of("first_audio.mp3", "second_audio.mp3");
        // Each pair of draws is one round. Set.of throws on a duplicate element, so a file
        // repeated within a round fails the test, and the two rounds must each give both files.
        assertEquals(all, Set.of(audio.nextRandomFile(), audio.nextRandomFile()));
        assertEquals(all, Set.of(audio.nextRandomFile(), audio.nextRandomFile()));
        AssetPlaylist video = AssetPlaylist.getVideoPicker(context);
        assertEquals(Set.of("first_video.mp4", "second_video.mp4"), Set.of(video.nextRandomFile(), video.nextRandomFile()));
    }

    @Test
    public void audioCallPlaysTheFileThenTheBusySoundThenCloses() throws InterruptedException {
        AppDriver app = ringing(false);
        app.click(R.id.imageViewAudioChatAwnserCall);
        Fragment call = app.screen();
        assertTrue(call instanceof AudioChatFragment);
        assertEquals(2, app.stackSize());
        String file = playing(call);
        assertTrue(file.endsWith("_audio.mp3"));
        // With two files and a fresh round, the call has taken one, so the next draw must give the
        // other.
        assertNotEquals(file, AssetPlaylist.getAudioPicker(app.activity).nextRandomFile());

        // The call's file plays to its end, then the player switches to the busy sound; after that
        // sound ends, the call closes back to Home.
        runUntil(() -> "busy_sound.mp3".equals(playing(call)));
        runUntil(() -> app.screen() instanceof HomeFragment);
        assertEquals(1, app.stackSize());
    }

    @Test
    public void videoCallShowsTheFileAndTheFrontCameraThenCloses() throws InterruptedException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The first camera keeps CameraInfo's default facing, which is the back camera, and the
        // front camera is listed second. The preview therefore has to search for the front camera
        // rather than take the first one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        AppDriver app = ringing(true);
        app.click(R.id.imageViewAudioChatAwnserCall);
        Fragment call = app.screen();
        assertTrue(call instanceof VideoChatFragment);
        assertTrue(playing(call).endsWith("_video.mp4"));
        // The layout's PlayerView shows the fragment's own player, not a second one.
        assertSame(player(call), ((PlayerView) app.activity.findViewById(R.id.player_view)).getPlayer());

        CapturePreview preview = app.activity.findViewById(R.id.capturePreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The callbacks are copied before the loop, so a callback that changes the holder's list
        // cannot break the iteration. Calling surfaceCreated and then a size change plays the
        // system's part in bringing up the preview surface.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 120, 160);
        // The camera that was opened is id 1, the front one, not the first one listed.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        runUntil(() -> app.screen() instanceof HomeFragment);
    }

    @Test
    public void videoCallWithoutAFrontCameraShowsNoPreviewAndGoesOn() {
        // Only a back-facing camera exists. The preview is still taken through its whole surface
        // cycle, and the call must stay on VideoChatFragment without an error.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppDriver app = ringing(true);
        app.click(R.id.imageViewAudioChatAwnserCall);
        CapturePreview preview = app.activity.findViewById(R.id.capturePreview);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 120, 160);
            callback.surfaceDestroyed(preview.getHolder());
        }
        assertTrue(app.screen() instanceof VideoChatFragment);
    }

    @Test
    public void endButtonsSkipToTheBusySoundOrEndTheVideoCall() throws InterruptedException {
        AppDriver app = ringing(false);
        app.click(R.id.imageViewAudioChatAwnserCall);
        Fragment audio = app.screen();
        // In an audio call, ending skips straight to the busy sound and the screen stays until
        // that sound has played.
        app.click(R.id.imageViewAudioChatEndCall);
        assertEquals("busy_sound.mp3", playing(audio));
        assertTrue(app.screen() instanceof AudioChatFragment);
        runUntil(() -> app.screen() instanceof HomeFragment);

        // Without the permission, this first press only asks for the camera and opens nothing; the
        // grant and the second press then open the ringing screen.
        app.click(R.id.buttonVideoCall);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.click(R.id.buttonVideoCall);
        app.click(R.id.imageViewAudioChatAwnserCall);
        assertTrue(app.screen() instanceof VideoChatFragment);
        // A video call ends at once and goes straight back to Home.
        app.click(R.id.imageViewAudioChatEndCall);
        assertTrue(app.screen() instanceof HomeFragment);
    }

    @Test
    public void closingACallFromHomeRunsTheAdFlow() {
        AppDriver app = ringing(false);
        // Registered before answering, so answering is shown to request no ad.
        List<String> adRequests = app.adRequests();
        app.click(R.id.imageViewAudioChatAwnserCall);
        assertTrue(adRequests.isEmpty());

        // Going back from the call to Home sends exactly one request, with the Unity-and-AdMob
        // value. The overlay is hidden afterwards because the stub ad fails to load.
        app.back();
        assertTrue(app.screen() instanceof HomeFragment);
        assertEquals(List.of(IntentExtras.unityAndAdmobValue), adRequests);
        assertEquals(View.GONE, app.activity.findViewById(R.id.relativeLayoutOverlay).getVisibility());
    }

    @Test
    public void pausingACallReleasesItsPlayerAndResumeReplaysTheFileThatWasPlaying() throws InterruptedException {
        AppDriver app = ringing(false);
        app.click(R.id.imageViewAudioChatAwnserCall);
        Fragment call = app.screen();
        app.click(R.id.imageViewAudioChatEndCall);
        // Pausing releases the player and clears the field; resuming builds a new player on the
        // file that was playing, here the busy sound that the end button switched to.
        app.controller.pause();
        assertNull(player(call));
        app.controller.resume();
        AppDriver.idle();
        assertEquals("busy_sound.mp3", playing(call));
        runUntil(() -> app.screen() instanceof HomeFragment);

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.click(R.id.buttonVideoCall);
        app.click(R.id.imageViewAudioChatAwnserCall);
        Fragment video = app.screen();
        // Video follows the same rule: the busy sound reached before the pause is played again
        // after the resume.
        runUntil(() -> "busy_sound.mp3".equals(playing(video)));
        app.controller.pause();
        app.controller.resume();
        AppDriver.idle();
        assertEquals("busy_sound.mp3", playing(video));
    }
}
