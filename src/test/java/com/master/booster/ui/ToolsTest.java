package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tools (ToolsActivity) and the app manager (AppManagerActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.StorageStatsByUid.class)
public class ToolsTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void toolsOpenTheAppManagerAndTheNotificationCleaner() throws Exception {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.app_manager_btn).performClick();
        assertEquals(AppManagerActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.notification_btn).performClick();
        assertEquals(NotificationManagerActivity.class.getName(),
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(tools.isFinishing());
    }

    @Test
    public void appManagerListsTheInstalledAppsWithIconNameAndSizeInThreeOrders() throws Exception {
        Host.usageAccess(true);
        // installed in this order, one after another
        String[][] apps = {{"com.example.maps", "Maps", "300"}, {"com.example.chat", "Chat", "100"},
                {"com.example.zoo", "Zoo", "500"}};
        for (String[] app : apps) {
            Host.installApp(app[0], app[1]);
            Host.useApp(app[0], Long.parseLong(app[2]) << 20);
            Thread.sleep(5);
        }
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.app_list);
        Host.waitFor(() -> list.getCount() == 3);
        Screens.frames(manager, 100);
        Screens.save(manager.getWindow().getDecorView(), "app-manager");
        assertEquals(Arrays.asList("Chat 100.0MB", "Maps 300.0MB", "Zoo 500.0MB"), rows(list));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable());

        manager.findViewById(R.id.sort_by_size).performClick();
        Screens.frames(manager, 100);
        assertEquals(Arrays.asList("Zoo 500.0MB", "Maps 300.0MB", "Chat 100.0MB"), rows(list));
        manager.findViewById(R.id.sort_by_time).performClick();
        Screens.frames(manager, 100);
        assertEquals(Arrays.asList("Zoo 500.0MB", "Chat 100.0MB", "Maps 300.0MB"), rows(list));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_size)).getText());
        }
        return rows;
    }
}
