package com.master.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as Android would (mvn test -Dtest=AppStart) and saves its first screen,
 * and the dialog it shows, to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName() + ": "
                + Screens.save(activity.getWindow().getDecorView(), "start"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + Screens.save(dialog.getWindow().getDecorView(), "start-dialog"));
        }
    }
}
