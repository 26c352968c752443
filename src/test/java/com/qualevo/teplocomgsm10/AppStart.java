/*
 * Runs the app's launch under Robolectric, with native graphics and a fixed 360 by 640 dp xhdpi
 * screen. An optional number is saved before any activity exists. The launcher is found by
 * resolving a MAIN/LAUNCHER intent in this package. The main looper is then advanced so that the
 * splash's delayed start fires, and the intent the splash recorded is used to build the second
 * screen.
 */
package com.qualevo.teplocomgsm10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part. Creates the launcher activity named in the manifest, lets its
 * animation end, sets up the activity it starts and writes a PNG of each screen to target/screens/.
 * -Dstart.number=+7XXXXXXXXXX saves a SIM number first, as a finished registration would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An unset property gives "", and then no number is saved.
        String number = System.getProperty("start.number", "");
        if (!number.isEmpty()) {
            GlobalSettings settings = new GlobalSettings(context);
            settings.strSIMCard_Number = number;
            settings.saveData();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first match is taken; with no launcher activity, get(0) throws.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), launch).setup().get();
        screenshot(splash);

        // Runs every main-looper task due within five seconds of fake time, which covers the
        // splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This is null if the splash started nothing, and then the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Lets tasks posted during setup run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(screen);
    }

    private static void screenshot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // At 360 by 640 dp and xhdpi (2x), the screen is 720 by 1280 pixels; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a later run with the same class
        // overwrites the file.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
