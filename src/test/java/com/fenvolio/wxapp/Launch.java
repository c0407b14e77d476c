package com.fenvolio.wxapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

/**
 * Starts the app as Android starts it, under Robolectric, against the back-end stand-in: the application, then the
 * launcher activity that the manifest names, then each screen that opens by itself; it prints each screen's views.
 * Not a test (surefire does not run it); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        BackEnd.start(80);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first activity resolved for MAIN/LAUNCHER in the app's package is used; get(0)
        // throws if there is none.
        Intent next = main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name);
        // Stops when a screen starts no other, or after five, so screens that open each other in
        // turn cannot loop forever.
        for (int screens = 0; next != null && screens < 5; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Gives posted work, such as a splash delay, three seconds of looper time before the
            // tree is printed.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            System.out.println("== " + screen.getName());
            print(activity.getWindow().getDecorView(), "");
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f (app resources, e.g. 0x7f0a0012) get a name; other ids
        // print bare.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        // Exit code 0 when launch passes and 1 otherwise, for use from a shell.
        System.exit(new JUnitCore().run(Launch.class).wasSuccessful() ? 0 : 1);
    }
}
