/*
 * Runs the app's launcher activity under Robolectric with native graphics and a server rule set up
 * before the application, printing each screen's visible texts and saving a PNG of it. launch gets
 * the launcher intent from the package manager and shows that screen. If a visible login skip view
 * exists, it taps it, reads the next started activity and shows that screen too. show builds the
 * activity from the intent's component class, idles the main looper, prints the texts and writes
 * the screenshot; printTexts walks the view tree depth first.
 */
package com.dradatro.android.pushup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone would: the stand-in server, then the manifest's launcher activity.
 * Prints what the screen shows, taps "skip" when it is offered, prints where that leads, and saves
 * screenshots under target/. Not a test (the build leaves it out); run it with
 * {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Before the Application is created, so the app talks to the stand-in server. */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    @BeforeClass
    public static void printServer() {
        // Printed once before the run, so the address the app uses can be matched with the output.
        System.out.println("Stand-in server: " + SERVER.url());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the intent a home screen would use; it is null if the manifest declares no
        // launcher activity, and show then fails.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(launcher, "target/launch.png");

        View skip = screen.findViewById(R.id.login_skip);
        // Skip is tapped only when it is present and visible; otherwise the run ends after the
        // first screen.
        if (skip != null && skip.getVisibility() == View.VISIBLE) {
            System.out.println("-- tap \"" + ((TextView) skip).getText() + "\"");
            skip.performClick();
            // Idling the looper lets work posted by the click run before the started activity is
            // read.
            ShadowLooper.idleMainLooper();
            // Robolectric only records the started activity and does not launch it, so show builds
            // it from this intent.
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            System.out.println("leads to: " + next.getComponent().getClassName() + (screen.isFinishing() ? "; the login screen closes" : ""));
            show(next, "target/launch-after-skip.png");
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent, String screenshot) throws Exception {
        // The class is loaded by the name in the intent's component, so the intent must be
        // explicit; the unchecked cast is why the method carries @SuppressWarnings.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + type.getName() + " (" + activity.getTitle() + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Sizes are clamped to at least 1 because createBitmap rejects zero width or height; for
        // example, a 0×0 root gives a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screenshot);
        // Creates the target directory if it is missing; the path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
        return activity;
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with all their children, so the printout
        // lists only what is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed indented; an empty EditText prints its hint in brackets
            // instead.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
