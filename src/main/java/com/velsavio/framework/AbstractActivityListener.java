package com.velsavio.framework;

/**
 * Told of the game activity's pause and resume once registered with Velsavio.addListener.
 */
public abstract class AbstractActivityListener {
    public void onPause() {
    }

    public void onResume() {
    }
}
