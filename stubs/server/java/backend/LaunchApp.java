/*
 * The app's start here: Robolectric stands in for the Android device. Starts the backend replacement,
 * opens the launcher screen (DengLuActivity) as Android would, and prints the texts of the screen that opened.
 * Run by the README's start command: mvn -q test -Dtest=LaunchApp
 */
package backend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== opened: " + activity.getClass().getSimpleName()
                + (next != null ? " -> " + next.getComponent().getShortClassName() : ""));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String hint = tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
            if (tv.length() > 0 || hint.length() > 0) {
                System.out.println("  " + tv.getClass().getSimpleName() + ": " + (tv.length() > 0 ? tv.getText() : hint));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
