/*
 * Fills one device status screen from system queries. onCreate sets the layout and status bar
 * color, then initViews runs a fixed chain of update methods. Each method looks up its own views
 * and writes one section: CPU load, RAM, storage, device and build details, CPU details, memory
 * space, screen, multi-touch and sensors. Data comes from the SystemInfo singleton, CpuMonitor,
 * DisplayUtils and CameraInfo. Rows whose data is missing, unmounted or not permitted are hidden
 * with GONE. The storageSizes field is the only state shared between sections: updateStorageUsage
 * fills it and updateMemorySpace reads it, so their call order matters.
 */
package com.master.booster.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.BoostApplication;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.CameraInfo;
import com.master.booster.apptask.CpuMonitor;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.apptask.SystemInfo;
import com.master.booster.config.DebugFlags;

import java.util.Map;

public class MyDeviceStatusActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyDeviceStatusActivity.class.getSimpleName();
    /**
     * Byte counts from SystemInfo.getStorageInfo, indexed as the debug log in updateStorageUsage
     * labels them: 0 total, 1 available, 2 used. It stays null when external storage is not
     * mounted, and updateMemorySpace checks for that before reading it.
     */
    private long[] storageSizes;

    private int fullscreenAdKey = 0;

    /**
     * Returns the system navigation bar height in pixels, or 0. It is 0 when the framework bool
     * config_showNavigationBar cannot be found (getIdentifier returns 0) or is false. Both
     * resources are looked up by name in the android package, so the result depends on the
     * device's framework resources, not on this app's layout.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0 && context.getResources().getBoolean(resourceId)) {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // This first log prints the dimen resource id, not a height; the pixel size is logged
            // after the lookup below.
            Log.d(TAG, "height：" + id);
            result = context.getResources().getDimensionPixelSize(id);
            Log.d(TAG, "height：" + result);
        }
        return result;
    }

    /**
     * get size of RAM or ROM(MB)
     *
     * @param bytesValues RAM or ROM data
     * @return size in MB
     */
    private long bytesToMb(final long bytesValues) {
        // Integer division truncates at each step. For example, 3,221,225,472 bytes becomes
        // 3,145,728 and then 3072 MB, while 1,572,863 bytes becomes 1535 and then 1 MB, so partial
        // megabytes are dropped.
        return bytesValues / 1024 / 1024;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTaskManager.setTaskIcon(MyDeviceStatusActivity.this);

        setContentView(R.layout.activity_optimize);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent and a missing extra both leave the key at its default of 0.
            fullscreenAdKey = intent.getIntExtra("fullscreen_adkey", 0);
        }

        // Must run after setContentView, because every update method finds its views in that
        // layout.
        initViews();
    }

    private void initViews() {
        ImageView mainTitleLeftButton = findViewById(R.id.main_title_left_button);
        mainTitleLeftButton.setOnClickListener(this);

        LottieAnimationView lottieAnimationView = findViewById(R.id.optimize_animation);
        lottieAnimationView.playAnimation();
        RelativeLayout optimizeAdContainer = findViewById(R.id.optimize_ad_container);
        updateCpuUsage();
        updateRamUsage();
        // Must stay before updateMemorySpace, which reads the storageSizes array filled here.
        updateStorageUsage();
        updateDeviceInfo();
        updateCpuInfo();
        updateMemorySpace();
        updateScreenInfo();
        updateMultiTouch();
        updateSensorInfo();
    }

    private void updateCpuUsage() {
        ProgressBar cpuUsageProgress = findViewById(R.id.cpu_progress);
        TextView cpuUsageValue = findViewById(R.id.cpu_usage);

        // The usage value is scaled by 100 and truncated by the int cast, so 0.437 becomes 43.
        // Values below 50 get the cpu_usage drawable and 50 or more the memory_usage drawable; the
        // RAM and storage bars use the same threshold.
        int cpuUsageValues = (int) (CpuMonitor.getInstance().getCpuUsage() * 100f);
        if (cpuUsageValues < 50) {
            cpuUsageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            cpuUsageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }
        cpuUsageProgress.setProgress(cpuUsageValues);
        cpuUsageValue.setText(cpuUsageValues + "%");
    }

    private void updateRamUsage() {
        ProgressBar ramUsageProgress = findViewById(R.id.ram_progress);
        TextView ramUsageValue = findViewById(R.id.ram_usage);

        // The ram_usage format takes two text arguments, used first and total second, both
        // produced by SizeFormatter.
        String sizesStr = getString(R.string.ram_usage);
        long totalRam = SystemInfo.getInstance(BoostApplication.getAppContext()).getTotalMemory();
        // Used RAM is total minus available. For example, 4096 MB total with 1536 MB available
        // reports 2560 MB used.
        long usedRam = totalRam - SystemInfo.getInstance(BoostApplication.getAppContext()).getAvailableMemory();

        String totalRamStr = SizeFormatter.format(totalRam);
        sizesStr = String.format(sizesStr, SizeFormatter.format(usedRam), totalRamStr);
        // The bar percentage comes from a separate getMemoryUsage call, not from the used and
        // total figures above. It is scaled and truncated the same way as the CPU value.
        int memUsage =
                (int) (SystemInfo.getInstance(BoostApplication.getAppContext()).getMemoryUsage() * 100f);
        ramUsageValue.setText(sizesStr);

        if (memUsage < 50) {
            ramUsageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
        } else {
            ramUsageProgress.setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
        }
        ramUsageProgress.setProgress(memUsage);
    }

    private void updateStorageUsage() {
        // Only the exact MEDIA_MOUNTED state counts. Any other state, including read-only mounts,
        // hides the whole storage row and leaves storageSizes null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            storageSizes = SystemInfo.getInstance(BoostApplication.getAppContext()).getStorageInfo();

            ProgressBar storageUsageProgress = findViewById(R.id.storage_progress);
            TextView storageUsageValue = findViewById(R.id.storage_usage);

            String storageSizesStr = String.format(getString(R.string.storage_usage),
                                                   SizeFormatter.format(storageSizes[2]), SizeFormatter.format(storageSizes[0]));
            // Usage is used divided by total in float. For example, 24 of 64 gives 0.375, which
            // becomes 37 after scaling and truncation.
            float storageUsage = (float) storageSizes[2] / (float) storageSizes[0];
            storageUsageValue.setText(storageSizesStr);
            int usageProgress = (int) (storageUsage * 100);
            if (usageProgress < 50) {
                storageUsageProgress
                        .setProgressDrawable(getResources().getDrawable(R.drawable.cpu_usage));
            } else {
                storageUsageProgress
                        .setProgressDrawable(getResources().getDrawable(R.drawable.memory_usage));
            }
            storageUsageProgress.setProgress(usageProgress);
            if (DebugFlags.enabled)
                Log.d(TAG, "totalSize:" + storageSizes[0] + ",availableSize:" + storageSizes[1] +
                        ",usedSize:" + storageSizes[2]);
        } else {
            RelativeLayout storageLayout = findViewById(R.id.storage_layout);
            storageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the build model, manufacturer, Android release, Build.DISPLAY and root state. The
     * IMEI row is hidden in every case. Camera rows are filled only when the CAMERA permission is
     * already granted; this screen never requests it.
     */
    private void updateDeviceInfo() {

        TextView brand;
        TextView androidVersion;
        TextView rootState;
        TextView phoneFirmware;

        brand = findViewById(R.id.phone_brand);
        androidVersion = findViewById(R.id.android_version);
        rootState = findViewById(R.id.root_state);
        phoneFirmware = findViewById(R.id.firmware);

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String androidVersionValue = Build.VERSION.RELEASE;
        String display = Build.DISPLAY;
        androidVersion.setText("Android " + androidVersionValue);
        // The manufacturer is upper-cased with the default locale, and the model is appended after
        // a space.
        brand.setText(manufacturer.toUpperCase() + " " + model);
        phoneFirmware.setText(display);

        findViewById(R.id.imei_layout).setVisibility(View.GONE);

        boolean rooted = SystemInfo.getInstance(BoostApplication.getAppContext()).isRooted();
        rootState.setText(
                getString(rooted ? R.string.rooted : R.string.not_rooted));

        // Only the current grant is read. Without it, both camera rows are hidden and CameraInfo
        // is never queried.
        int status = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (status == PackageManager.PERMISSION_GRANTED) {
            updateCameraInfo();
        } else {
            View backCameraLayout = findViewById(R.id.back_camera_layout);
            View frontCameraLayout = findViewById(R.id.front_camera_layout);
            backCameraLayout.setVisibility(View.GONE);
            frontCameraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the map from getCpuInfo using the keys cpu_name, cpu_cores and cpu_hardware. Only the
     * hardware value is checked: its row is hidden when the value is null or empty, while the
     * other values are written as returned.
     */
    private void updateCpuInfo() {
        LinearLayout cpuHardwareLayout;
        TextView cpuHardware;
        TextView cpuModel;
        TextView cpuCores;
        TextView cpuFrequency;

        cpuHardwareLayout = findViewById(R.id.cpu_hardware_layout);
        cpuHardware = findViewById(R.id.cpu_hardware);
        cpuModel = findViewById(R.id.cpu_model);
        cpuCores = findViewById(R.id.cpu_cores);
        cpuFrequency = findViewById(R.id.cpu_frequency);

        Log.d(TAG, "cpuName:" + SystemInfo.getInstance(BoostApplication.getAppContext()).getCpuInfo() + ",:"
                + SystemInfo.getInstance(BoostApplication.getAppContext()).getCurrentCpuFreq() + ",maxFrequency:"
                + SystemInfo.getInstance(BoostApplication.getAppContext()).getMaxCpuFreq() + ",minFrequency:"
                + SystemInfo.getInstance(BoostApplication.getAppContext()).getMinCpuFreq());
        Map<String, String> cpuinfos = SystemInfo.getInstance(BoostApplication.getAppContext()).getCpuInfo();
        cpuModel.setText(cpuinfos.get("cpu_name"));
        cpuCores.setText(cpuinfos.get("cpu_cores") + " Cores");
        if (DebugFlags.enabled)
            Log.d(TAG, "cpu_hardware：" + cpuinfos.get("cpu_hardware"));
        if (!TextUtils.isEmpty(cpuinfos.get("cpu_hardware"))) {
            cpuHardware.setText(cpuinfos.get("cpu_hardware"));
        } else {
            cpuHardwareLayout.setVisibility(View.GONE);
        }
        // The frequency row shows the maximum frequency, not the current one that the log above
        // also prints.
        cpuFrequency.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).getMaxCpuFreq());
    }

    /**
     * Resolution is formatted width first, then height. The height is DisplayUtils' screen height
     * plus getNavigationBarHeight, so 1080 by 2208 with a 132 px bar is shown as 1080 by 2340;
     * with no bar, nothing is added.
     */
    private void updateScreenInfo() {
        String value;
        TextView resolution;
        TextView density;
        String densityStr;

        resolution = findViewById(R.id.screen_resolution);
        density = findViewById(R.id.screen_density);

        String screenResolutionInfo = getString(R.string.screen_resolution_data);
        int height = DisplayUtils.getScreenHeight() + getNavigationBarHeight(this);
        int width = DisplayUtils.getScreenWidth();
        value = String.format(screenResolutionInfo, width + "", height + "");
        resolution.setText(value);

        densityStr = DisplayUtils.getDensityDpi() + " DPI";
        density.setText(densityStr);
    }

    /**
     * Each of the seven rows shows supported or not_supported, based on hasSensor with one Sensor
     * type constant. The distance row uses TYPE_PROXIMITY.
     */
    private void updateSensorInfo() {

        TextView accelerometerSensor;
        TextView magneticFieldSensor;
        TextView orientationSensor;
        TextView gyroscopeSensor;
        TextView lightSensor;
        TextView distanceSensor;
        TextView temperatureSensor;

        accelerometerSensor = findViewById(R.id.accelerometer_sensor);
        magneticFieldSensor = findViewById(R.id.magnetic_field_sensor);
        orientationSensor = findViewById(R.id.orientation_sensor);
        gyroscopeSensor = findViewById(R.id.gyroscope_sensor);
        lightSensor = findViewById(R.id.light_sensor);
        distanceSensor = findViewById(R.id.distance_sensor);
        temperatureSensor = findViewById(R.id.temperature_sensor);

        accelerometerSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_ACCELEROMETER) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        magneticFieldSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_MAGNETIC_FIELD) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        orientationSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_ORIENTATION) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        gyroscopeSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_GYROSCOPE) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        lightSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_LIGHT) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        distanceSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_PROXIMITY) ?
                getString(R.string.supported) : getString(R.string.not_supported));

        temperatureSensor.setText(SystemInfo.getInstance(BoostApplication.getAppContext()).hasSensor(Sensor.TYPE_TEMPERATURE) ?
                getString(R.string.supported) : getString(R.string.not_supported));

    }

    /**
     * Every activity started from here slides in from the right; finish below plays the reverse
     * pair of animations.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * A value of -1 from getBackCameraId or getFrontCameraId is treated as no camera facing that
     * way, and that row is hidden. Otherwise the row shows getCameraPixels for that id. On this
     * screen it is reached only from updateDeviceInfo, after the permission check.
     */
    public void updateCameraInfo() {
        LinearLayout backCameraLayout;
        LinearLayout frontCameraLayout;
        TextView backCamerapixel;
        TextView frontCamerapixel;
        backCamerapixel = findViewById(R.id.back_camera_pixel);
        frontCamerapixel = findViewById(R.id.front_camera_pixel);
        if (CameraInfo.getBackCameraId() != -1) {
            backCamerapixel.setText(CameraInfo.getCameraPixels(CameraInfo.getBackCameraId()));
        } else {
            backCameraLayout = findViewById(R.id.back_camera_layout);
            backCameraLayout.setVisibility(View.GONE);
        }
        if (CameraInfo.getFrontCameraId() != -1) {
            frontCamerapixel.setText(CameraInfo.getCameraPixels(CameraInfo.getFrontCameraId()));
        } else {
            frontCameraLayout = findViewById(R.id.front_camera_layout);
            frontCameraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows available and total RAM in whole megabytes through the ram_use format, then ROM
     * figures from storageSizes. When storageSizes is null (storage not mounted, or
     * updateStorageUsage not yet run), the ROM and SD rows keep the text from the layout.
     */
    public void updateMemorySpace() {
        TextView ramSpace;
        TextView romSpace;
        TextView sdSpace;
        long totalRam;
        long availRam;
        long totalRom;
        long availRom;

        ramSpace = findViewById(R.id.ram_space);
        romSpace = findViewById(R.id.rom_space);
        sdSpace = findViewById(R.id.sd_space);
        totalRam = bytesToMb(SystemInfo.getInstance(BoostApplication.getAppContext()).getTotalMemory());
        availRam = bytesToMb(SystemInfo.getInstance(BoostApplication.getAppContext()).getAvailableMemory());
        // Both values are passed as strings: for example, 1843 for available and 3072MB for total.
        String ramStr = String.format(getString(R.string.ram_use), availRam + "", totalRam + "MB");

        ramSpace.setText(ramStr);

        // storage sizes are only read when external storage is mounted
        if (storageSizes != null) {
            totalRom = bytesToMb(storageSizes[0]);
            availRom = bytesToMb(storageSizes[1]);
            ramStr = String.format(getString(R.string.rom_use), availRom + "", totalRom + "MB");
            romSpace.setText(ramStr);

            sdSpace.setText(ramStr);
        }
    }

    /**
     * Passes this activity as the context, rather than the application context used by the
     * getInstance call.
     */
    public void updateMultiTouch() {
        TextView multiTouch;

        multiTouch = findViewById(R.id.screen_multi_touch);
        multiTouch
                .setText(getString(SystemInfo.getInstance(BoostApplication.getAppContext()).hasMultiTouch(this) ?
                        R.string.supported : R.string.not_supported));
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back button registers this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.main_title_left_button:
                finish();
                break;
        }
    }

    /**
     * Plain delegation; the default back handling ends in finish, which applies the exit animation
     * above.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
