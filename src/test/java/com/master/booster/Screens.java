package com.master.booster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
                {"prefs2.AppUsageTracker", "prefs"}};
        for (String[] name : singletons) {
            java.lang.reflect.Field field = Class.forName("com.master.booster." + name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.master.booster.prefs.PreferenceStore.initialize(RuntimeEnvironment.getApplication());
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
