package com.master.booster.apptask;

import android.content.Context;

import com.intelligent.speedy.master.app.R;
import com.master.booster.prefs.PreferenceStore;

import java.util.Locale;

/**
 * Shows a temperature measured in °C in the unit chosen in the settings.
 */
public class TemperatureFormatter {

    public static String getUnit(Context context) {
        return context.getString(PreferenceStore.getOrCreate(context).isCelsius() ? R.string.celsius : R.string.fahrenheit);
    }

    /**
     * The temperature as a plain number in the chosen unit.
     */
    public static String format(Context context, double celsius) {
        double value = PreferenceStore.getOrCreate(context).isCelsius() ? celsius : celsius * 9 / 5 + 32;
        return String.format(Locale.ENGLISH, "%.1f", value);
    }
}
