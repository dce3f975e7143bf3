package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.util.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Host.StorageStatsByUid.class)
public class BatterySaverTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        // the scanning animation loops: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        battery(80, 100);
    }

    /** The battery's state, which Android keeps as a sticky broadcast. */
    private static void battery(int level, int scale) {
        Host.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private static BatterySaverActivity open() {
        return Robolectric.buildActivity(BatterySaverActivity.class,
                new Intent(Host.context(), BatterySaverActivity.class)).setup().get();
    }

    private static String text(BatterySaverActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    private static void useThreeAppsChatWhitelisted() throws Exception {
        Host.usageAccess(true);
        Host.installApp("com.example.maps", "Maps");
        Host.installApp("com.example.chat", "Chat");
        Host.installApp("com.example.music", "Music");
        Host.useApp("com.example.maps", 300L << 20);
        Host.useApp("com.example.chat", 100L << 20);
        Host.useApp("com.example.music", 50L << 20);
        PreferenceStore.getInstance().setTaskKillerWhiteList(Collections.singleton("com.example.chat"));
    }

    @Test
    public void showsTheBatteryLevelAndSavesTheSelectedApps() throws Exception {
        battery(37, 50);
        useThreeAppsChatWhitelisted();

        BatterySaverActivity activity = open();
        ListView list = activity.findViewById(R.id.app_list);
        Host.waitFor(() -> list.isShown() && list.getChildCount() == 3);
        assertEquals("74%", text(activity, R.id.battery_usage));
        View battery = activity.findViewById(R.id.battery_view);
        Bitmap drawn = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(drawn));
        int filled = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            filled += drawn.getPixel(drawn.getWidth() / 2, y) != 0 ? 1 : 0;
        }
        assertEquals(0.74, filled / (double) drawn.getHeight(), 0.03);
        assertEquals("3 apps are consuming power", text(activity, R.id.consuming_power_apps));
        assertEquals(View.VISIBLE, row(list, "Chat").findViewById(R.id.list_protect).getVisibility());
        assertEquals("2", text(activity, R.id.apps));

        row(list, "Music").findViewById(R.id.cb_app_checkbox).performClick();
        assertEquals("1", text(activity, R.id.apps));
        Screens.save(activity.getWindow().getDecorView(), "battery-list");

        activity.findViewById(R.id.save_power).performClick();
        Host.endListRemoval(list);
        Host.waitFor(() -> activity.findViewById(R.id.image).isShown());
        assertEquals("1", text(activity, R.id.apps_num));
        Screens.save(activity.getWindow().getDecorView(), "battery-result");

        // a second visit within five minutes goes straight to the result card
        BatterySaverActivity again = open();
        Host.waitFor(() -> again.findViewById(R.id.image).isShown());
        assertFalse(again.findViewById(R.id.scanning_layout).isShown());
        assertEquals("1", text(again, R.id.apps_num));
    }

    @Test
    public void eachAppIsListedOnceHoweverLongTheScanRuns() throws Exception {
        useThreeAppsChatWhitelisted();
        // a slow device: the scan waits for the busy background threads while the scanning animation turns
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            ThreadUtils.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        BatterySaverActivity activity = open();
        // the host ends an endless animation after one turn: let it turn three times
        LottieAnimationView scanning = activity.findViewById(R.id.scanning_lottie);
        scanning.setRepeatCount(3);
        scanning.setSpeed(4f);
        Host.waitFor(scanning::isAnimating);
        Host.waitFor(() -> !scanning.isAnimating());
        busy.countDown();

        ListView list = activity.findViewById(R.id.app_list);
        Host.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3 apps are consuming power", text(activity, R.id.consuming_power_apps));
    }

    @Test
    public void withoutUsageAccessOpensTheSettingsAndComingBackWithoutItCloses() throws Exception {
        Host.usageAccess(false);
        BatterySaverActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, shadow.getNextStartedActivity().getIntExtra("permission", 0));
        shadow.receiveResult(settings.intent, 0, null);
        assertTrue(activity.isFinishing());

        // granted in the settings: the scan runs; nothing in use shows "Optimized"
        BatterySaverActivity granted = open();
        settings = shadowOf(granted).getNextStartedActivityForResult();
        Host.usageAccess(true);
        shadowOf(granted).receiveResult(settings.intent, 0, null);
        Host.waitFor(() -> granted.findViewById(R.id.optimized).isShown());
        assertFalse(granted.isFinishing());
        assertFalse(granted.findViewById(R.id.apps_num).isShown());
    }
}
