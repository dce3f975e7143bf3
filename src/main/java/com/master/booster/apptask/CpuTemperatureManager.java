package com.master.booster.apptask;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.master.booster.BoostApplication;

/**
 * The device temperature in °C, read from the battery's sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class CpuTemperatureManager {

    private static CpuTemperatureManager instance;

    public static synchronized CpuTemperatureManager getInstance() {
        if (instance == null) {
            instance = new CpuTemperatureManager();
        }
        return instance;
    }

    public double getCpuTemperature() {
        Intent battery = BoostApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return tenths / 10.0;
    }
}
