/*
 * Callback interface that reports a new enabled or disabled state as a boolean.
 */
package com.tallezo.videochat.callbacks;

public interface OnStateChangeListener {
    void onStateChanged(boolean isEnabled);
}
