/*
 * Tests the chat screen: a scripted story that answers each sent line on its own thread, shows
 * messages on two sides of one list row, and saves the story's progress and the user's name in
 * SharedPreferences, so that a reopened chat goes on where it stopped. A reload form restarts the
 * story, and closing the chat counts towards interstitial ad requests. send() and waitFor() wait
 * in real time plus looper time for the reply thread.
 */
package com.tallezo.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallezo.videochat.Helpers.IntentExtras;
import com.tallezo.videochat.fragments.ChatFragment;
import com.tallezo.videochat.fragments.HomeFragment;
import com.tallezo.videochat.fragments.IncomingCallFragment;
import com.tallezo.videochat.ui.MessageAdapter;
import com.virtualgirlfriendvideocalltextsimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The story's opening line, shown whenever the story starts or restarts.
     */
    private static final String FIRST = "Hi! Nice to meet you. What is your name?";

    private static AppDriver chat() {
        AppDriver app = new AppDriver().openHome();
        app.click(R.id.buttonChat);
        return app;
    }

    private static RecyclerView list(AppDriver app) {
        return app.activity.findViewById(R.id.recyclerView);
    }

    private static int count(AppDriver app) {
        return list(app).getAdapter().getItemCount();
    }

    /** The text that the list shows at a position, from the side that it shows it on. */
    private static String shown(AppDriver app, int position) {
        // Scrolling first makes the list bind a holder for the position;
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        list(app).scrollToPosition(position);
        AppDriver.idle();
        MessageAdapter.MessageViewHolder holder =
                (MessageAdapter.MessageViewHolder) list(app).findViewHolderForAdapterPosition(position);
        // One row layout holds both sides, and a visible sentLayout marks an outgoing message.
        TextView view = holder.sentLayout.getVisibility() == View.VISIBLE ? holder.sentView : holder.messageView;
        return (holder.sentLayout.getVisibility() == View.VISIBLE ? "sent: " : "received: ") + view.getText();
    }

    private static void type(AppDriver app, String text) {
        ((EditText) app.activity.findViewById(R.id.editTextInput)).setText(text);
        app.click(R.id.imageViewSendMessage);
    }

    /** Sends a message and waits for the reply thread to show the next line. */
    private static void send(AppDriver app, String text) throws InterruptedException {
        int before = count(app);
        type(app, text);
        // Plus two: the user's own message, then the story's reply.
        waitFor(app, before + 2);
    }

    private static void waitFor(AppDriver app, int messages) throws InterruptedException {
        // Up to 300 rounds of 10 ms of real sleep for the reply thread and 10 ms of looper time.
        // The exact count is asserted afterwards, so an extra message fails as well as a missing
        // one.
        for (int step = 0; step < 300 && count(app) < messages; step++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(messages, count(app));
    }

    @Test
    public void firstStoryLineShowsAsReceived() {
        AppDriver app = chat();
        assertEquals(1, count(app));
        assertEquals("received: " + FIRST, shown(app, 0));
    }

    @Test
    public void sendingAddsTheMessageThenTheNextLineFollows() throws InterruptedException {
        // Gives every sound source a 200 ms length, because ShadowMediaPlayer needs media info for
        // each source the app plays, including the notification sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppDriver app = chat();
        // Empty input adds no message.
        type(app, "");
        assertEquals(1, count(app));

        type(app, "Sam");
        EditText input = app.activity.findViewById(R.id.editTextInput);
        assertEquals("", input.getText().toString());
        // A second send while a reply is still pending is ignored: the count stays at 2 and
        // "again" stays in the box, whereas the first send cleared it.
        type(app, "again");
        assertEquals(2, count(app));
        assertEquals("sent: Sam", shown(app, 1));
        assertEquals("again", input.getText().toString());

        waitFor(app, 3);
        assertEquals("received: What a lovely name, Sam! How is your day going?", shown(app, 2));
        MediaPlayer sound = ReflectionHelpers.getField(app.screen(), "notificationPlayer");
        // Either state passes, since the 200 ms sound may already have finished while the test
        // waited.
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                .contains(shadowOf(sound).getState()));
        assertEquals("Sam", app.activity.getSharedPreferences("Name", Context.MODE_PRIVATE).getString("Name", null));
    }

    @Test
    public void reopenedChatGoesOnFromTheSavedLineAndHidesInputAtTheEnd() throws InterruptedException {
        AppDriver app = chat();
        send(app, "Sam");
        app.click(R.id.imageViewBack);
        assertTrue(app.screen() instanceof HomeFragment);

        app.click(R.id.buttonChat);
        // Reopening restores three messages from the saved progress: the first line, "Sam", and
        // its reply.
        assertEquals(3, count(app));
        assertEquals("sent: Sam", shown(app, 1));
        send(app, "Fine");
        send(app, "Sure");
        // The positions run 0 first line, 1 Sam, 2 reply, 3 Fine, 4 reply, 5 Sure, 6 the closing
        // line.
        assertEquals("received: Talk to you soon, Sam. Bye!", shown(app, 6));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.sendMessage).getVisibility());

        type(app, "Bye");
        // Sending after the story's last line hides the input bar.
        assertEquals(View.GONE, app.activity.findViewById(R.id.sendMessage).getVisibility());
    }

    @Test
    public void unreadableSavedProgressStartsTheStoryAgain() {
        AppDriver app = new AppDriver().openHome();
        // Progress that is not a readable list, with a question number of 3, must not resume; the
        // chat starts the story again from its first line.
        app.activity.getSharedPreferences("StoryProgress", Context.MODE_PRIVATE).edit()
                .putString("StoryProgress", "{not a list").putInt("StoryQuestionNumber", 3).commit();
        app.click(R.id.buttonChat);
        assertEquals(1, count(app));
        assertEquals("received: " + FIRST, shown(app, 0));
    }

    @Test
    public void reloadFormCancelsOrRestartsTheStory() throws InterruptedException {
        AppDriver app = chat();
        send(app, "Sam");
        View form = app.activity.findViewById(R.id.reloadChatForm);

        // Reload only shows the form, and "don't reload" hides it and keeps the messages.
        app.click(R.id.reload);
        assertEquals(View.VISIBLE, form.getVisibility());
        app.click(R.id.textViewDontReloadStory);
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(3, count(app));

        app.click(R.id.reload);
        app.click(R.id.textViewReloadStory);
        assertEquals(View.GONE, form.getVisibility());
        // Reloading empties the list at once, and the first line comes back later from the reply
        // thread.
        assertEquals(0, count(app));
        waitFor(app, 1);
        assertEquals("received: " + FIRST, shown(app, 0));
    }

    @Test
    public void iconsCloseTheChatOrOpenTheCalls() {
        AppDriver app = chat();
        app.click(R.id.phoneCall);
        assertTrue(app.screen() instanceof IncomingCallFragment);
        assertEquals(app.activity.getString(R.string.incoming_call), app.callText());
        app.back();

        app.click(R.id.videoCall);
        // Without the permission, the video icon asks for the camera and the chat stays open.
        assertEquals(Manifest.permission.CAMERA, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(app.screen() instanceof ChatFragment);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.click(R.id.videoCall);
        assertEquals(app.activity.getString(R.string.incoming_video), app.callText());
        app.back();

        app.click(R.id.imageViewBack);
        assertTrue(app.screen() instanceof HomeFragment);
        // Closing the chat leaves only Home on the stack.
        assertEquals(1, app.stackSize());
    }

    @Test
    public void thirdCloseAndEverySecondAfterAskForTheUnityAd() {
        AppDriver app = new AppDriver().openHome();
        List<Integer> adsAtClose = new ArrayList<>();
        List<String> adRequests = app.adRequests();

        // A close is recorded when the list of requests grew during that open and close; only the
        // third and fifth of five closes ask for an ad, each with the Unity-only value.
        for (int close = 1; close <= 5; close++) {
            app.click(R.id.buttonChat);
            app.click(R.id.imageViewBack);
            if (adRequests.size() > adsAtClose.size()) {
                adsAtClose.add(close);
            }
        }
        assertEquals(List.of(3, 5), adsAtClose);
        assertEquals(List.of(IntentExtras.unityOnlyValue, IntentExtras.unityOnlyValue), adRequests);
        assertEquals(View.GONE, app.activity.findViewById(R.id.relativeLayoutOverlay).getVisibility());
    }
}
