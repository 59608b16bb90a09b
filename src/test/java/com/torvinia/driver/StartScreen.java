package com.torvinia.driver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: opens the screen named by -Dscreen (default
 * {@code com.torvinia.driver.k10.M12Activity}) and prints the view tree that shows.
 * Run through the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "com.torvinia.driver.k10.M12Activity");
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class)).setup().visible().get();
        System.out.println("Opened " + name);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String tag = view.getTag() != null ? " tag=" + view.getTag() : "";
        System.out.println(indent + view.getClass().getSimpleName() + tag + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
