/*
 * Pairs a settable Fragment reference with an action that each subclass defines in execute, plus a
 * hook that receives a container id.
 */
package com.tallezo.videochat.Helpers;

import androidx.fragment.app.Fragment;

/**
 * Subclasses must supply execute; onContainerSelected does nothing unless overridden.
 */
public abstract class FragmentHolder {

    private Fragment fragment;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void execute();


    public void onContainerSelected(int containerId) {

    }
}
