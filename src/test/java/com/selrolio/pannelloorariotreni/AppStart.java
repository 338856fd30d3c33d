/*
 * Runs the whole app under Robolectric with native graphics and saves each screen it shows as a
 * PNG. It first makes sure the local server is up, then takes the launcher activity from the
 * package manager. Main-looper time is advanced so the first screen can start the next one, and
 * each activity's decor view is drawn into a bitmap in the directory named by the screens.dir
 * property.
 */
package com.selrolio.pannelloorariotreni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: runs the app as Android would, under Robolectric. It starts the
 * local servers, launches the manifest's launcher activity, lets the clock run to the home screen
 * and writes a PNG of each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launch);
        snapshot(screen, "1-splash");
        // 2100 ms of looper time must be enough for the first screen to start its successor; if
        // none was started, the next line passes null to open and fails there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen = open(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        snapshot(screen, "2-home");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by the name in the intent's component, so any activity an
        // intent names can be built. setup runs create, start, postCreate, resume and visible
        // before get returns it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, so the activity must be visible and laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screens.dir must name the output directory; it and any missing parents are created
        // before the file is written.
        File file = new File(System.getProperty("screens.dir"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown: " + file);
    }
}
