package com.velsavio.hockeystars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsavio.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game from its launcher intent under Robolectric, the host, with the engine stand-in,
 * and prints the log and the views on screen. Not part of the plain test run:
 * mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HockeyStarsActivity activity = Game.launch();
        Game.waitForMainThread();
        System.out.println("Views on screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int resId = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line += " showing " + view.getResources().getResourceName(resId);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
