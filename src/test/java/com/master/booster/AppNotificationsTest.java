package com.master.booster;

import static com.master.booster.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.receiver.PeriodReceiver;
import com.master.booster.service2.AppControlDbHelper;
import com.master.booster.service2.CheckJobService;
import com.master.booster.service2.PackageEventService;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.CpuCoolActivity;
import com.master.booster.ui.MainActivity;
import com.master.booster.ui.MemBoostActivity;
import com.master.booster.ui.MenuActivity;
import com.master.booster.ui.TrashAppChangeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own notifications, alarms and receivers (issue 10), each started as Android would start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppNotificationsTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
    }


    /** The reminders come up to 30 s after the alarm. */
    private static void waitRandomDelay() {
        for (int i = 0; i < 32; i++) {
            idle(1000);
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Notification shade(int id) {
        NotificationManager nm = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private static View show(Notification n) {
        View v = n.contentView.apply(Host.context(), new FrameLayout(Host.context()));
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The battery reports its temperature in tenths of °C in the sticky ACTION_BATTERY_CHANGED. */
    private static void battery(int tenths) {
        Host.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    /** The temperature text and the icon's drawable resource of the persistent notification. */
    private static String boost() {
        View v = show(shade(NotificationHelper.notificationId));
        ImageView icon = v.findViewById(R.id.boost_notification_cpucool_page_image);
        int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
        String name = res == R.mipmap.cpu_temp_low ? "low" : res == R.mipmap.cpu_temp_middle ? "middle"
                : res == R.mipmap.cpu_temp_high ? "high" : "" + res;
        return text(v, R.id.boost_notification_cpu_temp_text) + " " + name;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(String actionSuffix) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getAction().endsWith(actionSuffix)) {
                return a;
            }
        }
        throw new AssertionError("no alarm " + actionSuffix);
    }

    /** Android delivers a system broadcast to the receivers the manifest declares for it. */
    private static void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers = Host.context().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse(receivers.isEmpty());
        for (ResolveInfo ri : receivers) {
            ((BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance()).onReceive(Host.context(), intent);
        }
    }

    private static List<String> appControlRows() {
        SQLiteDatabase db = new AppControlDbHelper(Host.context()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT p_name FROM apprunning ORDER BY p_name", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void persistentNotificationShowsTheTemperatureAndItsPartsOpenTheirScreens() throws Exception {
        battery(365);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.notification_switch).performClick();
        assertTrue(PreferenceStore.getInstance().isNotificationShow());
        assertEquals("36.5°C middle", boost());
        View parts = show(shade(NotificationHelper.notificationId));
        Screens.save(parts, "boost-notification");

        parts.findViewById(R.id.boost_notification_main_page).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        ViewPager pager = main.get().findViewById(R.id.main_content);
        pager.setCurrentItem(2);
        parts.findViewById(R.id.boost_notification_main_page).performClick();
        main.newIntent(nextStarted());
        assertEquals(0, pager.getCurrentItem());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int[] ids = {R.id.boost_notification_boost_page, R.id.boost_notification_clean_page,
                R.id.boost_notification_cpucool_page};
        Class<?>[] screens = {MemBoostActivity.class, CleanActivity.class, CpuCoolActivity.class};
        for (int i = 0; i < ids.length; i++) {
            parts.findViewById(ids[i]).performClick();
            main.newIntent(nextStarted());
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        parts.findViewById(R.id.boost_notification_vpn_page).performClick();
        assertEquals(BatterySaverActivity.class.getName(), nextStarted().getComponent().getClassName());

        menu.findViewById(R.id.notification_switch).performClick();
        assertNull(shade(NotificationHelper.notificationId));

        // the next start of the app, with the setting on and Fahrenheit chosen
        PreferenceStore.getInstance().setNotificationShow(true);
        PreferenceStore.getInstance().setCelsius(false);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("97.7°F middle", boost());
    }

    @Test
    public void theTemperatureIconFollowsTheBandsInEitherUnit() {
        String[] shown = new String[6];
        int[] tenths = {299, 300, 336, 370, 371, 450};
        for (int i = 0; i < tenths.length; i++) {
            battery(tenths[i]);
            NotificationHelper.showBoostNotification(Host.context());
            shown[i] = boost();
        }
        assertEquals(Arrays.asList("29.9°C low", "30.0°C middle", "33.6°C middle", "37.0°C middle", "37.1°C high",
                "45.0°C high"), Arrays.asList(shown));
        PreferenceStore.getInstance().setCelsius(false);
        battery(250);
        NotificationHelper.showBoostNotification(Host.context());
        assertEquals("77.0°F low", boost());
        battery(336);
        NotificationHelper.showBoostNotification(Host.context());
        assertEquals("92.5°F middle", boost());
    }

    @Test
    public void remindersComeAtTheirIntervalsAndOpenTheirScreens() throws Exception {
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(".Notification");
        assertEquals(10 * 60 * 1000L, reminder.interval);
        assertTrue(Math.abs(reminder.triggerAtTime - (now + 60000)) < 30000);
        ShadowAlarmManager.ScheduledAlarm period = alarm(".action.PERIOD");
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, period.interval);
        assertTrue(Math.abs(period.triggerAtTime - (now + 10000)) < 30000);

        // the first alarm only starts the clocks (and a junk scan)
        PreferenceStore prefs = PreferenceStore.getInstance();
        alarms().fireAlarm(reminder);
        for (int i = 0; i < 1000 && prefs.getLastNotificationTime() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        waitRandomDelay();
        assertNull(shade(10086));
        assertTrue(prefs.getLastCpuNotificationTime() >= now && prefs.getLastMemNotificationTime() >= now
                && prefs.getLastNotificationTime() >= now);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // an hour later: the CPU reminder
        prefs.setLastCpuNotificationTime(now - 61 * 60000L);
        alarms().fireAlarm(alarm(".Notification"));
        waitRandomDelay();
        View cpu = show(shade(10086));
        assertEquals("CPU temperature is high", text(cpu, R.id.cpu_notification_title_des));
        int temp = Integer.parseInt(text(cpu, R.id.cpu_notification_temp_num));
        assertTrue(temp >= 30 && temp < 40);
        assertEquals("°C", text(cpu, R.id.cpu_notification_temp_unit));
        Screens.save(cpu, "reminder-cpu");
        shade(10086).contentIntent.send();
        main.newIntent(nextStarted());
        assertEquals(CpuCoolActivity.class.getName(), nextStarted().getComponent().getClassName());

        // not again within the hour
        ((NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10086);
        alarms().fireAlarm(alarm(".Notification"));
        waitRandomDelay();
        assertNull(shade(10086));

        // two hours: the memory reminder
        prefs.setLastMemNotificationTime(now - 121 * 60000L);
        alarms().fireAlarm(alarm(".Notification"));
        waitRandomDelay();
        View mem = show(shade(10086));
        assertEquals("Your phone needs a boost", text(mem, R.id.cpu_notification_title_des));
        assertEquals(text(mem, R.id.cpu_notification_temp_num) + " MB of memory can be freed",
                text(mem, R.id.cpu_notification_content_des));
        shade(10086).contentIntent.send();
        main.newIntent(nextStarted());
        assertEquals(MemBoostActivity.class.getName(), nextStarted().getComponent().getClassName());

        // an hour and a half since the last one: the junk reminder, once the scan is done
        long last = now - 91 * 60000L;
        prefs.setLastNotificationTime(last);
        alarms().fireAlarm(alarm(".Notification"));
        for (int i = 0; i < 1000 && prefs.getLastNotificationTime() == last; i++) {
            Thread.sleep(20);
            idle(10);
        }
        View junk = show(shade(10086));
        assertEquals("Junk files found", text(junk, R.id.cpu_notification_title_des));
        assertEquals(text(junk, R.id.cpu_notification_temp_num) + text(junk, R.id.cpu_notification_temp_unit)
                + " of junk files found", text(junk, R.id.cpu_notification_content_des));
        Screens.save(junk, "reminder-junk");
        shade(10086).contentIntent.send();
        main.newIntent(nextStarted());
        assertEquals(CleanActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRemovedAppLeavesTheAppControlDatabase() throws Exception {
        SQLiteDatabase db = new AppControlDbHelper(Host.context()).getWritableDatabase();
        db.execSQL("INSERT INTO apprunning (p_name, p_type) VALUES ('com.example.chat', 1), ('com.example.mail', -1)");
        db.close();

        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_UID, 10123));
        JobScheduler scheduler = (JobScheduler) Host.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(CheckJobService.class.getName(), job.getService().getClassName());
        CheckJobService service = Robolectric.setupService(CheckJobService.class);
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 1000 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(Arrays.asList("com.example.mail"), appControlRows());

        // the next removal, while the service still runs
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        job = scheduler.getAllPendingJobs().get(0);
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 1000 && !appControlRows().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(appControlRows().isEmpty());
    }

    @Test
    public void theAppListFollowsInstallsAndRemovals() throws Exception {
        Host.installApp("com.example.chat", "Chat");
        AppManager apps = AppManager.getInstance(Host.context());
        assertEquals("Chat", apps.getAppInfo("com.example.chat").getLabel());

        Host.installApp("com.example.mail", "Mail");
        Host.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        shadowOf(Host.context().getPackageManager()).removePackage("com.example.chat");
        Host.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        idle(100);
        assertEquals("Mail", apps.getAppInfo("com.example.mail").getLabel());
        assertNull(apps.getAppInfo("com.example.chat"));
    }

    @Test
    public void installsAndReplacementsKeepTheRowsAndTheServiceBelowApi26RemovesToo() throws Exception {
        SQLiteDatabase db = new AppControlDbHelper(Host.context()).getWritableDatabase();
        db.execSQL("INSERT INTO apprunning (p_name, p_type) VALUES ('com.example.mail', -1)");
        db.close();
        JobScheduler scheduler = (JobScheduler) Host.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (Intent event : new Intent[] {
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.mail")),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail"))
                        .putExtra(Intent.EXTRA_REPLACING, true)}) {
            deliver(event);
            CheckJobService service = Robolectric.setupService(CheckJobService.class);
            JobInfo job = scheduler.getAllPendingJobs().get(0);
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null));
            for (int i = 0; i < 1000 && !shadowOf(service).getIsJobFinished(); i++) {
                Thread.sleep(10);
                idle(10);
            }
            assertTrue(shadowOf(service).getIsJobFinished());
            // done: the system must not run the same event again
            assertFalse(shadowOf(service).getIsRescheduleNeeded());
            assertEquals(Arrays.asList("com.example.mail"), appControlRows());
        }

        // below API 26 the receiver starts PackageEventService with the same intent
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        Intent start = scheduler.getAllPendingJobs().get(0).getTransientExtras().getParcelable("INTENT_PARAMS");
        assertEquals(PackageEventService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PackageEventService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && !appControlRows().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(appControlRows().isEmpty());
    }

    @Test
    public void thePeriodAlarmRecordsItsTime() throws Exception {
        long before = System.currentTimeMillis();
        alarms().fireAlarm(alarm(".action.PERIOD"));
        idle(100);
        long recorded = ReflectionHelpers.getStaticField(PeriodReceiver.class, "lastTriggerTime");
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());
    }

    @Test
    public void theRetentionAlarmsReachTheirReceiver() throws Exception {
        long before = System.currentTimeMillis();
        deliver(new Intent(Host.context().getPackageName() + ".action.PKG_RETAINED_MONITOR_HEART_BEAT"));
        ShadowAlarmManager.ScheduledAlarm beat = alarm(".action.PKG_RETAINED_MONITOR_HEART_BEAT");
        assertTrue(beat.triggerAtTime >= before + 30 * 60000L);
        // each beat sets the next
        alarms().fireAlarm(beat);
        idle(100);
        assertNotNull(alarm(".action.PKG_RETAINED_MONITOR_HEART_BEAT"));

        deliver(new Intent(Host.context().getPackageName() + ".action.PKG_RETAINED_MONITOR_LAST_REPORT"));
        assertEquals(-1, Host.context().getSharedPreferences("pkg_retained_monitor", Context.MODE_PRIVATE)
                .getInt("key_last_report_index", -2));
    }

    @Test
    public void theHomeScreenShortcutIsRequestedOnFirstStartOnly() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        android.content.pm.ShortcutManager shortcuts =
                (android.content.pm.ShortcutManager) Host.context().getSystemService(Context.SHORTCUT_SERVICE);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        long requested = PreferenceStore.getInstance().getAddShortCutTime();
        assertTrue(requested > 0);
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(requested, PreferenceStore.getInstance().getAddShortCutTime());
    }

    @Test
    public void theAppChangeDialogShowsTheLeftoversAndItsButtons() throws Exception {
        Host.installApp("com.example.chat", "Chat");
        // the app's APK is on the device
        File apk = new File(Host.context().getCacheDir(), "chat.apk");
        write(apk, 10);
        shadowOf(Host.context().getPackageManager()).getInternalMutablePackageInfo("com.example.chat")
                .applicationInfo.sourceDir = apk.getPath();
        File leftovers = new File(Environment.getExternalStorageDirectory(), "ChatMedia");
        new File(leftovers, "cache").mkdirs();
        write(new File(leftovers, "a.dat"), 3072);
        write(new File(leftovers, "cache/b.dat"), 5120);
        Intent start = new Intent(Host.context(), TrashAppChangeDialog.class)
                .putExtra("extra_from_install", true)
                .putExtra("extra_app_name", "Chat")
                .putExtra("extra_pkg_name", "com.example.chat")
                .putStringArrayListExtra("extra_file_paths", new ArrayList<>(Arrays.asList(leftovers.getPath())));

        Activity dialog = Robolectric.buildActivity(TrashAppChangeDialog.class, start).setup().get();
        idle(100);
        assertEquals("Chat has been installed. Its leftover files take 8.0KB.",
                ((TextView) dialog.findViewById(R.id.trash_clean_apk_msg)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.trash_clean_apk_icon)).getDrawable());
        Screens.save(dialog.getWindow().getDecorView(), "app-change-dialog");
        dialog.findViewById(R.id.trash_clean_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(nextStarted());

        start.putExtra("extra_from_install", false);
        dialog = Robolectric.buildActivity(TrashAppChangeDialog.class, start).setup().get();
        assertEquals("Chat has been uninstalled and left 8.0KB of files behind.",
                ((TextView) dialog.findViewById(R.id.trash_clean_apk_msg)).getText().toString());
        dialog.findViewById(R.id.trash_clean_dialog_clean).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void write(File file, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }
}
