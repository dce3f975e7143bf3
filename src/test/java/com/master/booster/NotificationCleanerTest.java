package com.master.booster;

import static com.master.booster.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.notification2.NotificationDao;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.service.NotificationMonitor;
import com.master.booster.ui.GuideDialogActivity;
import com.master.booster.ui.MainActivity;
import com.master.booster.ui.MenuActivity;
import com.master.booster.ui.NotificationManagerActivity;
import com.master.booster.ui.NotificationWhiteListActivity;
import com.master.booster.ui.ToolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSystem;


/**
 * The notification cleaner (issue 8): the system hands other apps' notifications to NotificationMonitor, the
 * user reads and deletes them in NotificationManagerActivity and keeps apps out with the whitelist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationCleanerTest {

    private NotificationMonitor monitor;
    private int nextId = 1;

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
        monitor = Robolectric.setupService(NotificationMonitor.class);
    }

    /** The user grants or withholds notification access in the system settings. */
    static void access(boolean granted) {
        Settings.Secure.putString(Host.context().getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(Host.context(), NotificationMonitor.class).flattenToString() : "");
    }

    /** Another app posts a notification: it enters the shade and the system hands it to the listener. */
    private void post(String pkg, CharSequence title, CharSequence text) {
        Notification n = new Notification.Builder(Host.context(), "any").setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title).setContentText(text).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, nextId++, null, 10100, 0, n,
                Process.myUserHandle(), null, ShadowSystem.currentTimeMillis());
        ((ShadowNotificationListenerService) Shadow.extract(monitor)).addActiveNotification(sbn);
        monitor.onNotificationPosted(sbn, monitor.getCurrentRanking());
        idle(1000);
    }

    private int inShade(String pkg) {
        int count = 0;
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            count += sbn.getPackageName().equals(pkg) ? 1 : 0;
        }
        return count;
    }

    private static Notification summary() {
        NotificationManager nm = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(10088);
    }

    /** What the summary notification shows: its title and how many app icons. */
    private static String summaryText() {
        View v = summary().contentView.apply(Host.context(), new FrameLayout(Host.context()));
        int icons = 0;
        for (int id : new int[] {R.id.app_icon_1, R.id.app_icon_2, R.id.app_icon_3, R.id.app_icon_4,
                R.id.app_icon_5, R.id.app_icon_6, R.id.app_icon_7}) {
            icons += v.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return ((TextView) v.findViewById(R.id.notification_title)).getText() + ", " + icons + " icons";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A row of the list by time: app name, title, text. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.notification_app_name) + "|" + text(row, R.id.notification_title) + "|"
                + text(row, R.id.notification_message);
    }

    /** The list grouped by app: app name and count of each group. */
    private static String groups(NotificationManagerActivity screen) {
        android.widget.ExpandableListView list = screen.findViewById(R.id.notification_expandable_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, list);
            out.append(text(group, R.id.notification_group_name)).append(' ')
                    .append(text(group, R.id.notification_group_count)).append(';');
        }
        return out.toString();
    }


    private static NotificationManagerActivity open(Intent intent) throws InterruptedException {
        final NotificationManagerActivity screen =
                Robolectric.buildActivity(NotificationManagerActivity.class, intent).setup().get();
        if (screen.findViewById(R.id.notification_content_layout).getVisibility() == View.VISIBLE) {
            Host.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        }
        return screen;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.notification_list);
    }

    private static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void hiddenNotificationsAreListedByTimeAndByAppAndDeleteAllRemovesThem() throws Exception {
        access(true);
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.mail", "Mail");
        post("com.example.chat", "Ann", "See you at 8");
        post("com.example.mail", "Invoice", "Your invoice is ready");
        assertEquals(0, monitor.getActiveNotifications().length);
        assertEquals("2 hidden notifications, 2 icons", summaryText());

        // the tap on the summary goes through MainActivity's BOOST_NOTIFICATION
        summary().contentIntent.send();
        Intent toMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        NotificationManagerActivity screen = open(nextStarted(main));
        assertEquals("2 notifications", text(screen, R.id.size_of_notifications));
        assertEquals("Mail|Invoice|Your invoice is ready", row(list(screen), 0));
        assertEquals("Chat|Ann|See you at 8", row(list(screen), 1));

        // one more arrives while the screen is open
        post("com.example.chat", "Bob", "Lunch?");
        Host.waitFor(() -> list(screen).getAdapter().getCount() == 3);
        assertEquals("Chat|Bob|Lunch?", row(list(screen), 0));
        assertEquals("3 notifications", text(screen, R.id.size_of_notifications));
        assertEquals("3 hidden notifications, 2 icons", summaryText());
        idle(100);
        Screens.save(screen.getWindow().getDecorView(), "notifications-by-time");

        screen.findViewById(R.id.orderby_app).performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_expandable_list).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals("Chat 2;Mail 1;", groups(screen));
        Screens.save(screen.getWindow().getDecorView(), "notifications-by-app");

        screen.findViewById(R.id.delete_all).performClick();
        Host.waitFor(() -> screen.findViewById(R.id.notification_clean_finish_layout).getVisibility() == View.VISIBLE);
        assertEquals("3 notifications have been deleted", text(screen, R.id.notifications_have_been_deleted));
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(0, NotificationDao.getInstance(screen).queryAll().size());
        assertNull(summary());
        Screens.save(screen.getWindow().getDecorView(), "notifications-deleted");
    }

    @Test
    public void aWhitelistedAppKeepsItsNotifications() throws Exception {
        access(true);
        Host.usageAccess(false);
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.mail", "Mail");
        NotificationManagerActivity screen = open(new Intent());
        screen.findViewById(R.id.notification_more).performClick();
        final Activity whitelist = Robolectric.buildActivity(NotificationWhiteListActivity.class,
                nextStarted(screen)).setup().get();
        Host.waitFor(() -> whitelist.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        ListView apps = whitelist.findViewById(R.id.notification_white_list);
        ListAdapter adapter = apps.getAdapter();
        assertEquals(2, adapter.getCount());
        View chatRow = adapter.getView(0, null, apps);
        assertEquals("Chat", text(chatRow, R.id.white_list_app_name));
        chatRow.findViewById(R.id.white_list_switch).performClick();
        assertTrue(PreferenceStore.getInstance().getNotificationWhiteList().contains("com.example.chat"));
        idle(100);
        Screens.save(whitelist.getWindow().getDecorView(), "notification-whitelist");

        post("com.example.chat", "Ann", "See you at 8");
        post("com.example.mail", "Invoice", "Your invoice is ready");
        assertEquals(1, inShade("com.example.chat"));
        assertEquals(0, inShade("com.example.mail"));
        assertEquals("1 hidden notifications, 1 icons", summaryText());

        // switched off again, the app's notifications are taken
        chatRow.findViewById(R.id.white_list_switch).performClick();
        post("com.example.chat", "Bob", "Lunch?");
        assertEquals(1, inShade("com.example.chat"));
        assertEquals("2 hidden notifications, 2 icons", summaryText());
    }

    @Test
    public void onlyTitledNotificationsOfLaunchableAppsAreTakenWhileTheSwitchIsOn() throws Exception {
        access(true);
        Host.installApp("com.example.chat", "Chat");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.sync";
        service.applicationInfo = new android.content.pm.ApplicationInfo();
        service.applicationInfo.packageName = "com.example.sync";
        shadowOf(Host.context().getPackageManager()).installPackage(service);

        // a styled title and text, as messengers post them
        SpannableString title = new SpannableString("Ann");
        title.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, 0);
        SpannableString message = new SpannableString("See you at 8");
        message.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, 3, 0);
        post("com.example.chat", title, message);
        assertEquals(0, inShade("com.example.chat"));
        // no title, or no screen to open: left in the shade, not listed
        post("com.example.chat", null, "Uploading 3 photos");
        post("com.example.sync", "Synced", "All done");
        post(Host.context().getPackageName(), "Own", "Own notification");
        assertEquals(1, inShade("com.example.chat"));
        assertEquals(1, inShade("com.example.sync"));
        assertEquals(1, inShade(Host.context().getPackageName()));

        // Settings: the switch turns the cleaner off, and on again after the explanation
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.notification_mgr_btn).performClick();
        assertFalse(((android.widget.RadioButton) menu.findViewById(R.id.notification_mgr_switch)).isChecked());
        post("com.example.chat", "Bob", "Lunch?");
        assertEquals(2, inShade("com.example.chat"));
        menu.findViewById(R.id.notification_mgr_btn).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(((android.widget.RadioButton) menu.findViewById(R.id.notification_mgr_switch)).isChecked());
        assertNull(nextStarted(menu));
        post("com.example.chat", "Cleo", "Call me");
        assertEquals(2, inShade("com.example.chat"));

        NotificationManagerActivity screen = open(new Intent());
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("Chat|Cleo|Call me", row(list(screen), 0));
        assertEquals("Chat|Ann|See you at 8", row(list(screen), 1));
    }

    @Test
    public void anUninstalledAppsNotificationDoesNotHideTheOthers() throws Exception {
        access(true);
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.mail", "Mail");
        Host.installApp("com.example.game", "Game");
        post("com.example.chat", "Ann", "See you at 8");
        post("com.example.mail", "Invoice", "Your invoice is ready");
        post("com.example.game", "Lives", "Your lives are full");
        shadowOf(Host.context().getPackageManager()).removePackage("com.example.mail");
        post("com.example.chat", "Bob", "Lunch?");
        assertEquals("3 hidden notifications, 2 icons", summaryText());

        NotificationManagerActivity screen = open(new Intent());
        assertEquals("3 notifications", text(screen, R.id.size_of_notifications));
        assertEquals("Chat|Bob|Lunch?", row(list(screen), 0));
        assertEquals("Game|Lives|Your lives are full", row(list(screen), 1));
        assertEquals("Chat|Ann|See you at 8", row(list(screen), 2));
        assertEquals("Chat 2;Game 1;", groups(screen));
        assertEquals(3, NotificationDao.getInstance(screen).queryAll().size());
    }

    @Test
    public void withoutAccessTheScreenAsksForItAndShowsTheListOnceGranted() throws Exception {
        access(false);
        Host.installApp("com.example.chat", "Chat");
        Activity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        tools.findViewById(R.id.notification_btn).performClick();
        NotificationManagerActivity screen = open(nextStarted(tools));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_permission_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notification_content_layout).getVisibility());
        idle(100);
        Screens.save(screen.getWindow().getDecorView(), "notifications-permission");

        screen.findViewById(R.id.notification_permission_button).performClick();
        Intent settings = nextStarted(screen);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        idle(200);
        assertEquals(GuideDialogActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // the user comes back from the settings with access granted
        access(true);
        post("com.example.chat", "Ann", "See you at 8");
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        Host.waitFor(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_content_layout).getVisibility());
        assertEquals("Chat|Ann|See you at 8", row(list(screen), 0));

        // the explanation of the Settings switch opens the access settings too
        access(false);
        PreferenceStore.getInstance().setNotificationCleanEnabled(false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.notification_mgr_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted(menu).getAction());
    }
}
