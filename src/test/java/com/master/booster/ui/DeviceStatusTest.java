package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Host;
import com.master.booster.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device status (MyDeviceStatusActivity): each row shows what the device reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceStatusTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
    }

    private static String text(MyDeviceStatusActivity status, int id) {
        return ((TextView) status.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowWhatTheDeviceReports() throws Exception {
        Context app = Host.context();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 8 GB, 2 GB of them free (blocks of 4 kB)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 512 << 10, 512 << 10);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // the front camera has id 0, the back camera id 1
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);

        MyDeviceStatusActivity status = Robolectric.buildActivity(MyDeviceStatusActivity.class).setup().get();
        Screens.frames(status, 100);
        Screens.save(status.getWindow().getDecorView(), "device-status");

        String cpu = text(status, R.id.cpu_usage);
        int percent = Integer.parseInt(cpu.replace("%", ""));
        assertTrue(cpu, cpu.endsWith("%") && percent >= 0 && percent <= 100);
        BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
        long totalMb = Long.parseLong(meminfo.readLine().replaceAll("[^0-9]", "")) / 1024;
        meminfo.close();
        assertEquals("1024 / " + totalMb + "MB", text(status, R.id.ram_space));
        assertEquals("6.0GB / 8.0GB", text(status, R.id.storage_usage));
        assertEquals("2048 / 8192MB", text(status, R.id.rom_space));
        assertEquals(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL, text(status, R.id.phone_brand));
        assertEquals("Android " + Build.VERSION.RELEASE, text(status, R.id.android_version));
        assertEquals("Not rooted", text(status, R.id.root_state));
        assertTrue(status.findViewById(R.id.back_camera_layout).isShown());
        assertTrue(text(status, R.id.back_camera_pixel).endsWith(" MP"));
        assertTrue(status.findViewById(R.id.front_camera_layout).isShown());
        assertTrue(text(status, R.id.front_camera_pixel).endsWith(" MP"));
        assertEquals(Runtime.getRuntime().availableProcessors() + " Cores", text(status, R.id.cpu_cores));
        // read through /system/bin/cat, which this machine lacks
        assertEquals("N/A", text(status, R.id.cpu_frequency));
        assertEquals("720 x 1280", text(status, R.id.screen_resolution));
        assertEquals("320 DPI", text(status, R.id.screen_density));
        assertEquals("Supported", text(status, R.id.screen_multi_touch));
        assertEquals("Supported", text(status, R.id.accelerometer_sensor));
        assertEquals("Supported", text(status, R.id.distance_sensor));
        assertEquals("Not supported", text(status, R.id.gyroscope_sensor));

        status.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(status.isFinishing());
    }

    @Test
    public void rowsTheDeviceCannotAnswerAreHidden() throws Exception {
        // no camera permission, no external storage mounted
        MyDeviceStatusActivity status = Robolectric.buildActivity(MyDeviceStatusActivity.class).setup().get();
        assertFalse(status.findViewById(R.id.back_camera_layout).isShown());
        assertFalse(status.findViewById(R.id.front_camera_layout).isShown());
        assertFalse(status.findViewById(R.id.storage_layout).isShown());
        assertFalse(status.findViewById(R.id.imei_layout).isShown());
    }
}
