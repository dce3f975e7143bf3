package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;
import com.master.booster.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.StorageStatsByUid.class)
public class TaskKillerWhiteListTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
    }

    private static WhiteListforTaskKillerActivity open(Intent intent) throws InterruptedException {
        WhiteListforTaskKillerActivity activity =
                Robolectric.buildActivity(WhiteListforTaskKillerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.notification_white_list);
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return activity;
    }

    private static CheckBox switchOf(WhiteListforTaskKillerActivity activity, String label) {
        ListView list = activity.findViewById(R.id.notification_white_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row.findViewById(R.id.switch_compat);
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void switchFromSettingsIsKeptAcrossARestart() throws Exception {
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.maps", "Maps");
        MenuActivity settings = Robolectric.buildActivity(MenuActivity.class).setup().get();
        settings.findViewById(R.id.whitelist_for_tasker).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();

        WhiteListforTaskKillerActivity activity = open(next);
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
        assertFalse(switchOf(activity, "Chat").isChecked());
        switchOf(activity, "Chat").performClick();

        Screens.newProcess();
        activity = open(next);
        assertTrue(switchOf(activity, "Chat").isChecked());
        Screens.save(activity.getWindow().getDecorView(), "task-killer-whitelist");
        assertFalse(switchOf(activity, "Maps").isChecked());
        assertEquals(1, PreferenceStore.getInstance().getTaskKillerWhiteList().size());

        // switched off again, it leaves the whitelist
        switchOf(activity, "Chat").performClick();
        Screens.newProcess();
        assertTrue(PreferenceStore.getInstance().getTaskKillerWhiteList().isEmpty());
    }
}
