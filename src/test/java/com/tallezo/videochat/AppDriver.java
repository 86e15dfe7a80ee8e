/*
 * Drives MainActivity for the Robolectric tests: the constructor resets the shared
 * LocalBroadcastManager and runs the activity through setup, then each click or back press idles
 * the main looper, so that posted fragment changes have run before a test reads screen(),
 * stackSize() or callText(). adRequests() only hears broadcasts sent after it registers, so it
 * must be called before the action whose ad requests are to be counted.
 */
package com.tallezo.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallezo.videochat.Helpers.IntentExtras;
import com.virtualgirlfriendvideocalltextsimulator.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the launcher does and walks it to the screens the tests need. */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppDriver() {
        // LocalBroadcastManager is a process-wide singleton: a fresh one keeps the activities of
        // earlier tests in this sandbox from hearing this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // setup() runs create, start, resume and visible in order, so the layout's views can be
        // found as soon as this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Closes the intro, as its CLOSE label does, so that Home is the only screen. */
    AppDriver openHome() {
        click(R.id.textViewClose);
        return this;
    }

    void click(int viewId) {
        activity.findViewById(viewId).performClick();
        // Idling after the click runs what the click posted, such as a broadcast-driven fragment
        // change, so the next assertion sees the new screen.
        idle();
    }

    /** Presses back, as the system does, and lets the screen change run. */
    void back() {
        activity.onBackPressed();
        idle();
    }

    Fragment screen() {
        // Null if no fragment has been added to the holder yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutHolder);
    }

    /** The text of the incoming call screen. */
    String callText() {
        return ((TextView) activity.findViewById(R.id.textViewFragmentCallingIncomingCall)).getText().toString();
    }

    int stackSize() {
        // Home counts as one entry: after openHome this is 1, and each screen opened over it adds
        // one.
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Records the whichAdKey of every ad request that the screens broadcast from now on. */
    List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        // The receiver fills the returned list in place, so a test keeps the list and reads it
        // after its clicks.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent.getStringExtra(IntentExtras.whichAdKey));
            }
        }, new IntentFilter(IntentExtras.showAdsAction));
        return requests;
    }

    static void idle() {
        // Runs only the tasks already due; work scheduled for later stays queued, which is why the
        // call and chat tests also advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
