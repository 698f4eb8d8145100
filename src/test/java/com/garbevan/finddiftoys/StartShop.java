/*
 * Launches the activity that the manifest marks as the launcher and runs it up to resumed under
 * Robolectric. It then prints the application class, the activity and its whole view tree. Last,
 * it prints the message of the latest alert dialog if one is still showing.
 */
package com.garbevan.finddiftoys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app's launcher activity under Robolectric and prints the screen it shows: mvn test -Dtest=StartShop */
@RunWith(RobolectricTestRunner.class)
public class StartShop {
    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, and its component names
        // the class to build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException straight away if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + activity.getLocalClassName() + ":");
        print(activity.findViewById(android.R.id.content), "");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        if (info != null && info.isShowing())
            System.out.println("Info message: " + Shadows.shadowOf(info).getMessage());
    }

    private static void print(View view, String indent) {
        // A view without an id (View.NO_ID, -1) prints no name; the others print their resource
        // entry name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Marks as hidden any view that is not shown, including one whose parent is hidden, since
        // isShown checks its ancestors.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isShown() ? "" : " (hidden)"));
        // Depth-first: each level adds two spaces, e.g. content, a LinearLayout and its TextView
        // print at 0, 2 and 4 spaces.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
