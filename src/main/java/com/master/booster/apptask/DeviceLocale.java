package com.master.booster.apptask;

import android.content.Context;

import java.util.Locale;

public class DeviceLocale {

    /**
     * The locale the app's resources are shown in.
     */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
