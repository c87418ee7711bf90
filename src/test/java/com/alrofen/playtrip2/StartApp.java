/*
 * Starts the app from its launcher intent under Robolectric with native graphics and follows the
 * activities MainActivity starts. Each started screen is set up and given 2.5 seconds of
 * main-looper time. A screen that finishes hands its result back to MainActivity; the first one
 * that stays open becomes the front screen. That screen's decor view is drawn into a PNG, and
 * printTexts walks its view tree to print every visible text or hint.
 */
package com.alrofen.playtrip2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the launcher does (README: start the app), lets it run through the boot
 * screen, saves a picture of the first screen to target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager builds the launch intent from the manifest, so this starts whichever
        // activity the manifest declares as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume and makes it visible.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The host starts each activity that the one in front asks for, and hands results back.
        Activity front = main;
        Intent next;
        // Only intents started by main are read. The loop ends when main has started nothing more,
        // or when a started screen stays open.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            // The component's class name is loaded by reflection; asSubclass throws if that class
            // is not an Activity.
            Activity started = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Advancing the main looper by 2.5 seconds lets the new screen's delayed posts run
            // before its finishing state is checked.
            ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
            ShadowActivity shadow = shadowOf(started);
            if (started.isFinishing()) {
                // The finished screen's result code and intent reach main as an activity result,
                // which may queue the next start for the loop.
                shadowOf(main).receiveResult(next, shadow.getResultCode(), shadow.getResultIntent());
            } else {
                front = started;
                break;
            }
        }

        View root = front.getWindow().getDecorView();
        // The view has already been laid out by setup, so its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + front.getClass().getSimpleName() + " (target/start-screen.png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // Shown text takes precedence. An empty text falls back to the hint in brackets, and
            // with neither the result is empty and nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        // Children are visited depth-first in child order. Visibility is checked only on
        // TextViews, so a TextView inside a hidden group is still printed if it is itself visible.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
