package com.velsavio.framework;

/**
 * Where a queued event runs: Main is the game's own thread, AndroidUi the Android UI thread.
 */
public enum ThreadingContext {
    Main,
    AndroidUi
}
