/*
 * Part of the start (stubs/launch), not a test: the Robolectric class that Launch.main runs
 * through JUnitCore. It creates the app (LaunchApp, pointed at the stand-in server), starts the
 * manifest's MAIN/LAUNCHER activity, lets the main looper run until the HTTP callbacks have come
 * in, prints the texts the screen shows and saves target/screenshots/launch.png.
 */
package com.valvalio.tcm.stub.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {

    /** Longest wait for the screen's requests and callbacks. */
    private static final long MAX_WAIT_MS = 10000;
    /** The screen counts as settled after the main looper has had nothing to do this long. */
    private static final long QUIET_MS = 2000;

    static final String SCREENSHOT = "target/screenshots/launch.png";

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("The manifest names no MAIN/LAUNCHER activity.");
        }
        String name = intent.getComponent().getClassName();
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The launcher activity named in the manifest, " + name
                    + ", is missing: there is no such class.");
        }
        if (!Activity.class.isAssignableFrom(cls)) {
            throw new AssertionError("The launcher " + name + " is not an Activity.");
        }
        System.out.println("Starting " + name);
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent)
                .setup().get();

        settle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Texts shown by " + cls.getSimpleName() + ":");
        printTexts(decor);
        saveScreenshot(activity, decor);
    }

    /** Runs the main looper until it has been quiet for QUIET_MS, at most MAX_WAIT_MS. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long lastBusy = start;
        while (System.currentTimeMillis() - start < MAX_WAIT_MS) {
            if (!looper.isIdle()) {
                looper.idle();
                lastBusy = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastBusy >= QUIET_MS) {
                return;
            }
            Thread.sleep(50);
        }
        looper.idle();
    }

    /** Prints the text (and an EditText's hint) of every visible TextView under the view. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            StringBuilder line = new StringBuilder("  ").append(view.getClass().getSimpleName());
            String id = idName(view);
            if (id != null) {
                line.append(" ").append(id);
            }
            line.append(": ").append(t.getText());
            if (view instanceof EditText && t.getHint() != null) {
                line.append(" (hint: ").append(t.getHint()).append(")");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static void saveScreenshot(Activity activity, View decor) throws Exception {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENSHOT).getAbsoluteFile();
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + file);
    }
}
