package com.brilanor.appmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner, outside the default test run: `mvn -q test -Dtest=Launch [-Dactivity=Name]`.
 * Starts the launcher activity, or the named one, through an Intent as Android would, lets the
 * main looper run until idle and saves the window as target/screens/Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Run by name only; the activity comes from the -Dactivity system property.
     */
    @Test
    public void start() throws Exception {
        Activity activity = start(System.getProperty("activity", ""));
        save(activity);
    }

    /** Starts the launcher activity when name is empty, else the manifest's activity of that name. */
    static Activity start(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device's memory, which Robolectric leaves at zero: 1 GB available of 4 GB.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1 GiB; 4L << 30 is 4 GiB.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent();
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // This matches the full class name or the part after a dot; the last match wins.
                // With no match the Intent has no component and the lookup below fails.
                if (info.name.equals(name) || info.name.endsWith("." + name)) {
                    intent.setComponent(new ComponentName(app, info.name));
                }
            }
        }
        // The manifest class must extend Activity, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // This runs the work the screen posted while starting, before anything reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Draws the decor view at its laid-out size. A zero width or height makes createBitmap throw.
     * An earlier picture of the same activity is overwritten.
     */
    static File save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
