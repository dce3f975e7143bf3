package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The CPU cooler (CpuCoolActivity) with its exception list (WhiteListActivity) and temperature unit (TempUnitActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Host.StorageStatsByUid.class, Host.Processes.class})
public class CpuCoolTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
        Host.Processes.killed.clear();
        Host.usageAccess(true);
        // the battery, the cooler's thermometer, reads 41.2 °C
        Host.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 412));
    }

    private static CpuCoolActivity openCooler() throws InterruptedException {
        CpuCoolActivity cool = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        Host.waitFor(() -> cool.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE
                || cool.findViewById(R.id.cool_finish_layout).getVisibility() == View.VISIBLE);
        return cool;
    }

    private static String text(CpuCoolActivity cool, View parent, int id) {
        return ((TextView) (parent == null ? cool.findViewById(id) : parent.findViewById(id))).getText().toString();
    }

    @Test
    public void coolDownKillsEverySelectedAppAlsoOutOfViewAndShowsTheCooledTemperature() throws Exception {
        // twelve apps in use, more than the list shows; app11 uses the most room and is listed first
        for (int i = 0; i < 12; i++) {
            Host.installApp("com.example.app" + i, "App " + i);
            Host.useApp("com.example.app" + i, (i + 1) * 10L << 20);
        }
        PreferenceStore.getInstance().setWhiteList(Collections.singleton("com.example.app5"));

        CpuCoolActivity cool = openCooler();
        assertEquals("41.2", text(cool, null, R.id.temp));
        assertEquals("°C", text(cool, null, R.id.unit));
        Screens.frames(cool, 50);
        Screens.save(cool.getWindow().getDecorView(), "cpu-cool-scan");
        Screens.frames(cool, 6000);
        assertEquals("41.2 °C", text(cool, null, R.id.cpu_num));
        ListView list = cool.findViewById(R.id.cpu_app_list);
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(list.getChildCount() < 12);
        Screens.save(cool.getWindow().getDecorView(), "cpu-cool-list");

        // the user unticks the first app; the excepted one was never ticked
        list.getChildAt(0).findViewById(R.id.app_check_image).performClick();
        cool.findViewById(R.id.cool_down_button).performClick();
        HashSet<String> expected = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            expected.add("com.example.app" + i);
        }
        expected.remove("com.example.app5");
        assertEquals(expected, new HashSet<>(Host.Processes.killed));
        // pid 0 (no pid is known on Android O+) would be the app's own process group
        assertFalse(ShadowProcess.wasKilled(0));

        Screens.frames(cool, 6000);
        View finish = cool.findViewById(R.id.cool_finish_layout);
        assertTrue(finish.isShown());
        String cooled = text(cool, finish, R.id.temp);
        assertTrue(cooled, cooled.endsWith("°C"));
        float degrees = Float.parseFloat(cooled.replace("°C", ""));
        assertTrue(cooled, degrees > 33.2f && degrees <= 37.2f);
        Screens.save(cool.getWindow().getDecorView(), "cpu-cool-result");

        // within five minutes a second visit goes straight to the result
        CpuCoolActivity again = openCooler();
        assertFalse(again.findViewById(R.id.scanning_layout).isShown());
        Screens.frames(again, 5000);
        assertEquals(cooled, text(again, again.findViewById(R.id.cool_finish_layout), R.id.temp));
        assertEquals(expected.size(), Host.Processes.killed.size());
    }

    @Test
    public void withoutUsageAccessItOpensTheSettingsWithTheGuideAndScansOnlyOnceGranted() throws Exception {
        for (boolean granted : new boolean[]{true, false}) {
            Host.usageAccess(false);
            CpuCoolActivity cool = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
            Intent settings = shadowOf(cool).getNextStartedActivity();
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
            Screens.frames(cool, 300);
            Intent guide = shadowOf(cool).getNextStartedActivity();
            assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(3, guide.getIntExtra("permission", 0));

            Host.usageAccess(granted);
            shadowOf(cool).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertEquals(!granted, cool.isFinishing());
            assertEquals(granted ? "41.2" : "", text(cool, null, R.id.temp));
        }
    }

    @Test
    public void unitSwitchTurnsTheTemperaturesToFahrenheit() throws Exception {
        ActivityController<MenuActivity> settings = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = settings.get();
        assertEquals("°C", ((TextView) menu.findViewById(R.id.temp_unit)).getText().toString());
        menu.findViewById(R.id.temp_unit_button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TempUnitActivity.class.getName(), next.getComponent().getClassName());

        settings.pause();
        TempUnitActivity unit = Robolectric.buildActivity(TempUnitActivity.class, next).setup().get();
        View row = ((android.view.ViewGroup) unit.findViewById(R.id.setting_items)).getChildAt(0);
        assertTrue(((CheckBox) row.findViewById(R.id.btn_switch)).isChecked());
        row.findViewById(R.id.layout).performClick();
        assertFalse(((CheckBox) row.findViewById(R.id.btn_switch)).isChecked());
        assertEquals("°F", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        unit.findViewById(R.id.temp_unit_back_button).performClick();
        assertTrue(unit.isFinishing());

        settings.resume();
        assertEquals("°F", ((TextView) menu.findViewById(R.id.temp_unit)).getText().toString());

        Screens.newProcess();
        CpuCoolActivity cool = openCooler();
        assertEquals("106.2", text(cool, null, R.id.temp));
        assertEquals("°F", text(cool, null, R.id.unit));
        Screens.frames(cool, 100);
        assertTrue(text(cool, null, R.id.cpu_num).endsWith(" °F"));
    }

    @Test
    public void exceptionListSurvivesRestarts() throws Exception {
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.maps", "Maps");

        WhiteListActivity ignore = openIgnoreList();
        tick(ignore, 1); // Maps
        ignore.findViewById(R.id.btn_ok).performClick();

        Screens.newProcess();
        ignore = openIgnoreList();
        assertTrue(ticked(ignore, 1));
        tick(ignore, 0); // Chat
        tick(ignore, 1); // Maps off
        ignore.findViewById(R.id.btn_back).performClick();

        Screens.newProcess();
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat")), PreferenceStore.getInstance().getWhiteList());

        // the emptied list stays empty
        ignore = openIgnoreList();
        tick(ignore, 0); // Chat off
        ignore.findViewById(R.id.btn_ok).performClick();
        Screens.newProcess();
        assertFalse(ticked(openIgnoreList(), 0));
        assertTrue(PreferenceStore.getInstance().getWhiteList().isEmpty());
    }

    @Test
    public void appsUsingTheSameRoomSortFromMostToLeast() {
        // 32 running apps, several using the same room: the sort of the running apps keeps its order rule
        List<AppInfo> apps = new ArrayList<>();
        for (char kb : "01102121111110012002221222120211".toCharArray()) {
            AppInfo app = new AppInfo();
            app.memorySize = kb - '0';
            apps.add(app);
        }
        Collections.sort(apps, AppTaskManager.memoryComparator);
        assertEquals(2, apps.get(0).memorySize);
        assertEquals(0, apps.get(31).memorySize);
    }

    private static WhiteListActivity openIgnoreList() throws InterruptedException {
        WhiteListActivity ignore = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView list = ignore.findViewById(R.id.lv_whitelist);
        Host.waitFor(() -> list.getCount() == 2);
        Screens.frames(ignore, 100);
        return ignore;
    }

    private static CheckBox box(WhiteListActivity ignore, int row) {
        ListView list = ignore.findViewById(R.id.lv_whitelist);
        return list.getChildAt(row).findViewById(R.id.cb_adding_ignored_app_checkbox);
    }

    private static void tick(WhiteListActivity ignore, int row) {
        box(ignore, row).performClick();
    }

    private static boolean ticked(WhiteListActivity ignore, int row) {
        return box(ignore, row).isChecked();
    }
}
