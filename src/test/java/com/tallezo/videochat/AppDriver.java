package com.tallezo.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.virtualgirlfriendvideocalltextsimulator.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as the launcher does and walks it to the screens the tests need. */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppDriver() {
        // LocalBroadcastManager is a process-wide singleton: a fresh one keeps the activities of
        // earlier tests in this sandbox from hearing this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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
        idle();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutHolder);
    }

    int stackSize() {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
