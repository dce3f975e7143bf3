package com.master.booster.ui;

import static com.master.booster.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Host.StorageStatsByUid.class, Host.Processes.class})
public class MemBoostTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        // the scanning animation repeats without end: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }


    private static MemBoostActivity open() {
        return Robolectric.buildActivity(MemBoostActivity.class,
                new Intent(Host.context(), MemBoostActivity.class)).setup().get();
    }

    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    private static String text(MemBoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boostKillsTheSelectedAppsKeepsTheWhitelistedAndShowsTheCount() throws Exception {
        Host.usageAccess(true);
        Host.installApp("com.example.maps", "Maps");
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.music", "Music");
        Host.installApp("com.example.game", "Game");
        Host.useApp("com.example.maps", 300L << 20);
        Host.useApp("com.example.chat", 100L << 20);
        Host.useApp("com.example.music", 50L << 20);
        Host.useApp("com.example.game", 200L << 20);
        PreferenceStore.getInstance().setTaskKillerWhiteList(Collections.singleton("com.example.chat"));

        MemBoostActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_tasklist);
        Host.waitFor(() -> list.isShown() && list.getChildCount() == 4 && text(activity, R.id.usage_percent).equals("4"));
        assertEquals("3", text(activity, R.id.memory_size));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, "Chat").findViewById(R.id.list_protect).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Maps").findViewById(R.id.list_protect).getVisibility());

        row(list, "Music").findViewById(R.id.app_check_image).performClick();
        assertEquals("2", text(activity, R.id.memory_size));
        long selectedMemory = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppInfo app = (AppInfo) list.getAdapter().getItem(i);
            if (app.label.equals("Maps") || app.label.equals("Game")) {
                selectedMemory += app.memorySize;
            }
        }
        Screens.save(activity.getWindow().getDecorView(), "boost-list");

        activity.findViewById(R.id.btn_boost).performClick();
        Host.endListRemoval(list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_animation_layout).getVisibility());
        assertEquals("1/2 apps", text(activity, R.id.done_apps));
        idle(100);
        Screens.save(activity.getWindow().getDecorView(), "boost-animation");
        Host.waitFor(() -> Host.Processes.killed.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("com.example.maps", "com.example.game")),
                new HashSet<>(Host.Processes.killed));
        assertEquals(selectedMemory, PreferenceStore.getInstance().getCanCleanMem());

        Host.waitFor(() -> activity.findViewById(R.id.result_layout).isShown() && activity.findViewById(R.id.image).isShown());
        assertEquals("2  apps", text(activity, R.id.boosted));
        Screens.save(activity.getWindow().getDecorView(), "boost-result");

        // a second visit within five minutes goes straight to the result card
        MemBoostActivity again = open();
        Host.waitFor(() -> again.findViewById(R.id.image).isShown());
        assertTrue(again.findViewById(R.id.mem_boost_finish_layout).isShown());
        assertFalse(again.findViewById(R.id.scanning_layout).isShown());
        assertEquals("2  apps", text(again, R.id.boosted));
    }

    @Test
    public void withoutUsageAccessOpensTheSettingsAndComingBackWithoutItCloses() throws Exception {
        Host.usageAccess(false);
        MemBoostActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        idle(300);
        Intent guide = shadow.getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(3, guide.getIntExtra("permission", 0));

        shadow.receiveResult(settings.intent, 0, null);
        assertTrue(activity.isFinishing());

        // granted in the settings: the scan runs; nothing in use shows "Optimized"
        MemBoostActivity granted = open();
        settings = shadowOf(granted).getNextStartedActivityForResult();
        Host.usageAccess(true);
        shadowOf(granted).receiveResult(settings.intent, 0, null);
        Host.waitFor(() -> granted.findViewById(R.id.optimized).isShown());
        assertFalse(granted.isFinishing());
        assertFalse(granted.findViewById(R.id.boosted).isShown());
    }
}
