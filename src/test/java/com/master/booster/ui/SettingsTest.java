package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/**
 * Settings (MenuActivity) and the junk-clean whitelist (WhiteListForJunkCleaner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.StorageStatsByUid.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void notificationSwitchIsRememberedAndTheRowsOpenTheirScreens() throws Exception {
        ShadowNotificationManager shade = shadowOf((NotificationManager) Host.context()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Screens.frames(menu, 100);
        Screens.save(menu.getWindow().getDecorView(), "settings");
        assertFalse(((CompoundButton) menu.findViewById(R.id.notification_switch)).isChecked());
        menu.findViewById(R.id.notification_btn).performClick();
        assertTrue(((CompoundButton) menu.findViewById(R.id.notification_switch)).isChecked());
        assertTrue(shade.getNotification(NotificationHelper.notificationId) != null);

        Screens.newProcess();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        CompoundButton notificationSwitch = menu.findViewById(R.id.notification_switch);
        assertTrue(notificationSwitch.isChecked());
        notificationSwitch.performClick();
        assertFalse(notificationSwitch.isChecked());
        assertEquals(null, shade.getNotification(NotificationHelper.notificationId));
        assertFalse(PreferenceStore.getInstance().isNotificationShow());

        int[] rows = {R.id.ignore_list_button, R.id.whitelist_for_tasker, R.id.whitelist_for_junk_cleaner, R.id.btn_about};
        Class<?>[] screens = {WhiteListActivity.class, WhiteListforTaskKillerActivity.class,
                WhiteListForJunkCleaner.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.btn_back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void junkCleanWhitelistListsInstalledAppsAndKeepsItsSwitchesAcrossRestarts() throws Exception {
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.maps", "Maps");

        WhiteListForJunkCleaner whitelist = openJunkWhitelist();
        Screens.save(whitelist.getWindow().getDecorView(), "junk-clean-whitelist");
        assertEquals("Chat", label(whitelist, 0));
        assertEquals("Maps", label(whitelist, 1));
        assertFalse(box(whitelist, 1).isChecked());
        box(whitelist, 1).performClick();

        Screens.newProcess();
        assertEquals(Collections.singleton("com.example.maps"), PreferenceStore.getInstance().getJunkCleanWhiteList());
        whitelist = openJunkWhitelist();
        assertFalse(box(whitelist, 0).isChecked());
        assertTrue(box(whitelist, 1).isChecked());
        box(whitelist, 1).performClick();
        box(whitelist, 0).performClick();

        Screens.newProcess();
        assertEquals(Collections.singleton("com.example.chat"), PreferenceStore.getInstance().getJunkCleanWhiteList());
    }

    private static WhiteListForJunkCleaner openJunkWhitelist() throws InterruptedException {
        WhiteListForJunkCleaner whitelist = Robolectric.buildActivity(WhiteListForJunkCleaner.class).setup().get();
        ListView list = whitelist.findViewById(R.id.notification_white_list);
        Host.waitFor(() -> list.getCount() == 2);
        Screens.frames(whitelist, 100);
        return whitelist;
    }

    private static String label(WhiteListForJunkCleaner whitelist, int row) {
        ListView list = whitelist.findViewById(R.id.notification_white_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_name)).getText().toString();
    }

    private static CheckBox box(WhiteListForJunkCleaner whitelist, int row) {
        ListView list = whitelist.findViewById(R.id.notification_white_list);
        return list.getChildAt(row).findViewById(R.id.switch_compat);
    }
}
