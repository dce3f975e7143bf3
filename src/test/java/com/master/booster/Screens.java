package com.master.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part of a start: launches the manifest's launcher intent as Android would, and draws what a window
 * shows into a PNG under target/screens/.
 */
public class Screens {

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Forgets the singletons of an earlier test, as a new process would.
     */
    public static void newProcess() throws ReflectiveOperationException {
        // the preferences, the databases, the dialogs and the junk scan keep the context and the apps of their
        // first caller
        String[][] singletons = {{"prefs.PreferenceStore", "instance"}, {"notification2.NotificationDao", "instance"},
                {"notification2.NotificationDbHelper", "instance"}, {"apptask.AppTaskManager", "instance"},
                {"apptask.DialogManager", "instance"}, {"service.cache.AppInfoCache", "instance"},
                {"clean.TrashHandlerFactory", "instance"}, {"j.appmanager.AppManager", "instance"},
                {"prefs2.AppUsageTracker", "prefs"}, {"apptask.SystemInfo", "instance"}};
        for (String[] name : singletons) {
            java.lang.reflect.Field field = Class.forName("com.master.booster." + name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and reads the preferences from their files again
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        com.master.booster.prefs.PreferenceStore.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the host's frames for a while: the clock moves in 50 ms steps and the window is drawn after each at
     * that frame's time (Robolectric lays windows out but draws none, so view and layout animations only move so).
     * Frames also keep pace with real time, which Lottie's animations follow.
     */
    public static void frames(Activity activity, long millis) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = null;
        long due = System.nanoTime();
        for (long t = 0; t < millis; t += 50) {
            due += 50_000_000L;
            Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1_000_000L));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (canvas == null) {
                canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            }
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }

    /**
     * Runs the main looper while its clock moves on by the given time.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static File save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
