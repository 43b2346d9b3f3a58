package com.velsavio.platform;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The game activity's main layout and display size, and the listeners that fill the default view.
 */
public class MCViewManager {
    public static int displayWidth;
    public static int displayHeight;
    private static RelativeLayout mainLayout;
    private static final List<MCViewManagerEventsListener> listeners = new ArrayList<>();

    public interface MCViewManagerEventsListener {
        void onShowDefaultView(RelativeLayout mainLayout);
    }

    public static void init(int width, int height, RelativeLayout layout) {
        displayWidth = width;
        displayHeight = height;
        mainLayout = layout;
    }

    public static RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public static void addListener(MCViewManagerEventsListener listener) {
        listeners.add(listener);
    }

    /**
     * Each listener is told once: it is dropped after being called.
     */
    public static void showDefaultView() {
        List<MCViewManagerEventsListener> toTell = new ArrayList<>(listeners);
        listeners.clear();
        for (MCViewManagerEventsListener listener : toTell) {
            listener.onShowDefaultView(mainLayout);
        }
    }
}
