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
     * Forgets the preferences singleton of an earlier test, as a new process would.
     */
    public static void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = com.master.booster.prefs.PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the notification and app-control databases and the dialogs keep the context of their first caller
        for (Class<?> c : new Class<?>[] {com.master.booster.notification2.NotificationDao.class,
                com.master.booster.notification2.NotificationDbHelper.class,
                com.master.booster.apptask.AppTaskManager.class, com.master.booster.apptask.DialogManager.class,
                com.master.booster.service.cache.AppInfoCache.class}) {
            java.lang.reflect.Field single = c.getDeclaredField("instance");
            single.setAccessible(true);
            single.set(null, null);
        }
        com.master.booster.prefs.PreferenceStore.initialize(RuntimeEnvironment.getApplication());
        // the junk scan's singletons, which hold the context and the apps of an earlier test
        String[][] fields = {{"clean.TrashHandlerFactory", "instance"}, {"j.appmanager.AppManager", "instance"},
                {"prefs2.AppUsageTracker", "prefs"}};
        for (String[] name : fields) {
            java.lang.reflect.Field field = Class.forName("com.master.booster." + name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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
