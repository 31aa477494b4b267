/*
 * Starts whichever activity the manifest marks as launcher, under Robolectric, and prints the text
 * of every shown TextView in its view tree, depth first. The class is resolved through the package
 * manager, so the output follows the manifest rather than a fixed class.
 */
package com.jalvovik.digihudspeedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric: `mvn -B test -Dtest=Launch`. Not a test: it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView();
        System.out.println("Started " + activity.getSimpleName() + "; its screen shows:");
        print(screen);
    }

    private static void print(View view) {
        // Any TextView subclass, such as a button, is printed. A hidden one prints nothing, since
        // a TextView is not a ViewGroup and so falls through both branches.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
