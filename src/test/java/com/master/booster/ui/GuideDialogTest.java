package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The permission guide shown over the usage-access (permission 3) and notification-access (2) settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideDialogTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
    }

    private static GuideDialogActivity guide(int permission) throws InterruptedException {
        Intent intent = new Intent(Host.context(), GuideDialogActivity.class).putExtra("permission", permission);
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class, intent).setup().get();
        Screens.frames(guide, 100);
        return guide;
    }

    private static void touch(Activity activity, float y) {
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void showsTheTitleForItsPermissionAndClosesOnATouchOutsideItsPanel() throws Exception {
        GuideDialogActivity usage = guide(3);
        Screens.save(usage.getWindow().getDecorView(), "guide-usage-access");
        TextView title = usage.findViewById(R.id.notification_guide_dialog_title);
        assertEquals("Find Speedy Master and turn on usage access", title.getText().toString());
        // a touch on the panel at the bottom keeps it
        int[] panel = new int[2];
        title.getLocationInWindow(panel);
        touch(usage, panel[1] + 1);
        assertFalse(usage.isFinishing());
        touch(usage, 100);
        assertTrue(usage.isFinishing());

        assertEquals("Find Speedy Master and turn on notification access",
                ((TextView) guide(2).findViewById(R.id.notification_guide_dialog_title)).getText().toString());
    }
}
