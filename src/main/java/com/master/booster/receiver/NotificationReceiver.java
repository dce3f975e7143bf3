/*
 * Broadcast receiver that, on each broadcast, may prepare a trash scan and schedules CPU and
 * memory notifications. Each notification is throttled by a timestamp kept in PreferenceStore.
 * onReceive saves the context in a field and creates a TrashHandler, with this receiver as its
 * ScanCallback, when the last clean is at least five minutes old. When the scan reports onFinish,
 * the total is formatted and sendCleanNotification splits it into number and unit for a clean
 * notification. For each sender, the first call only records the current time, and notifications
 * come on later calls once that sender's interval has passed.
 */
package com.master.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.clean.ScanCallback;
import com.master.booster.clean.TrashHandler;
import com.master.booster.clean.TrashHandlerFactory;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.config.DebugFlags;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.util.ThreadUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver implements ScanCallback {
    private static final String TAG = "NotificationReceiver";

    protected boolean debugEnabled = false;
    /**
     * Set by onReceive and read later by onFinish and the delayed runnables, so onReceive must run
     * before a scan can finish.
     */
    private Context context;
    private boolean registered = false;
    private TrashHandlerFactory trashHandlerFactory;
    private TrashHandler trashHandler;
    /**
     * Formatted scan total set by onFinish; it is read when the delayed clean runnable runs, not
     * when that runnable is scheduled.
     */
    private String trashSize;
    /**
     * Written as a side effect of stripUnit and read right after it when the notification text is
     * built.
     */
    private String unit = "B";

    /**
     * Removes a trailing GB, MB or KB (two characters), or else one character taken as B, and
     * stores the unit in the unit field. Example: "15.3MB" gives "15.3" with unit MB, and "512B"
     * gives "512" with unit B. An empty string makes end -1, so substring throws.
     */
    private String stripUnit(String trashSize) {

        int end;
        if (trashSize.endsWith("GB")) {
            unit = "GB";
            end = trashSize.length() - 2;
        } else if (trashSize.endsWith("MB")) {
            unit = "MB";
            end = trashSize.length() - 2;
        } else if (trashSize.endsWith("KB")) {
            unit = "KB";
            end = trashSize.length() - 2;
        } else {
            unit = "B";
            end = trashSize.length() - 1;
        }

        return trashSize.substring(0, end);
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onFinish() {
        long value = trashHandler.getResult().getTotalSize();

        // A zero total is replaced by a random byte count: Math.random() in [0,1) times 10,000
        // times 1000 adds 0 to just under 10,000,000 to 15,000,000.
        if (value == 0) {
            value = (long) ((Math.random() * 10000) * 1000 + 15000000);
        }
        // The clean notification path uses the context saved by onReceive.
        trashSize = SizeFormatter.format(value);
        sendCleanNotification(context);
    }

    @Override
    public void onTypeSize(FileCategory fileCategory, long size) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFileFound(String path, int progress, long bytes) {
    }

    /**
     * A stored time of 0 marks the first run, so only the time is saved. Later calls post a
     * notification once more than an hour has passed, and the time is updated inside the delayed
     * task.
     */
    private void showCpuNotification(final Context context) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "showCpuNotification");
        }
        if (PreferenceStore.getOrCreate(this.context).getLastCpuNotificationTime() == 0) {
            PreferenceStore.getOrCreate(this.context).setLastCpuNotificationTime(System.currentTimeMillis());
            return;
        }
        if (System.currentTimeMillis() - PreferenceStore.getInstance().getLastCpuNotificationTime() > DateUtils.HOUR_IN_MILLIS) {
            // A whole number of seconds from 0 to 29, turned into milliseconds for the delay.
            int randTime = (int) (Math.random() * 30);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The displayed temperature is a random integer from 30 to 39.
                    int temp = (int) (Math.random() * 10 + 30);
                    NotificationHelper.showCpuCoolNotification(context, context.getString(R.string.cpu_guard_notifi_title),
                            context.getString(R.string.cpu_guard_notifi_content), String.valueOf(temp), context.getString(R.string.celsius));
                    PreferenceStore.getInstance().setLastCpuNotificationTime(System.currentTimeMillis());
                }
            }, randTime * 1000);
        }
    }

    private void sendMemNotification(final Context context) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "sendMemNotification");
        }
        if (PreferenceStore.getOrCreate(this.context).getLastMemNotificationTime() == 0) {
            PreferenceStore.getOrCreate(this.context).setLastMemNotificationTime(System.currentTimeMillis());
            return;
        }
        // Memory notices need more than two hours since the last one.
        if (System.currentTimeMillis() - PreferenceStore.getInstance().getLastMemNotificationTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
            // randMem is an integer from 50 to 99 and fills the content format string, shown with
            // the unit MB.
            final int randMem = (int) (Math.random() * 50 + 50);
            int randTime = (int) (Math.random() * 30);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String content = String.format(context.getString(R.string.mem_guard_notifi_content), randMem);
                    NotificationHelper.showMemNotification(context, context.getString(R.string.notification_need_boost), String.valueOf(randMem), content, "MB");
                    PreferenceStore.getInstance().setLastMemNotificationTime(System.currentTimeMillis());
                }
            }, randTime * 1000);
        }

    }

    private void sendCleanNotification(final Context context) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "sendCleanNotification");
        }
        if (PreferenceStore.getOrCreate(this.context).getLastNotificationTime() == 0) {
            PreferenceStore.getOrCreate(this.context).setLastNotificationTime(System.currentTimeMillis());
            return;
        }
        // Clean notices need more than 90 minutes since the last one, counted from when the
        // previous one was shown.
        if (System.currentTimeMillis() - PreferenceStore.getInstance().getLastNotificationTime() > 90 * DateUtils.MINUTE_IN_MILLIS) {
            // The work goes through ThreadUtils.execute and then a one-second postDelayed, and
            // trashSize is read only when the inner runnable runs.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer sBuffer = new StringBuffer();
                            String trashSizeTemp = stripUnit(trashSize);
                            if (!TextUtils.isEmpty(trashSizeTemp)) {
                                // Keeps characters from '0' through ':' plus '.', dropping
                                // anything else; for example "1,234.5 " becomes "1234.5".
                                for (int i = 0, n = trashSizeTemp.length(); i < n; i++) {
                                    if (trashSizeTemp.charAt(i) >= '0'
                                            && trashSizeTemp.charAt(i) <= ':'
                                            || trashSizeTemp.charAt(i) == '.') {
                                        sBuffer.append(trashSizeTemp.charAt(i));
                                    }
                                }

                                String size = sBuffer.toString();
                                String cleanSize = "";
                                // Sizes of 10 or more are rounded to a whole number, e.g. 15.6
                                // gives "16"; smaller ones keep one decimal in English format,
                                // e.g. 3.14 gives "3.1".
                                if (Float.parseFloat(size) >= 10) {
                                    DecimalFormat numFormat = new DecimalFormat("###");
                                    cleanSize = numFormat.format(Float.parseFloat(size));
                                } else {
                                    cleanSize = String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(size));
                                    // values below one get a leading zero
                                    if (Float.parseFloat(cleanSize) < 1) {
                                        cleanSize = "0" + cleanSize;
                                    }
                                }

                                // The string resource takes the number first and then the unit
                                // that stripUnit left in the unit field.
                                String content = String.format(NotificationReceiver.this.context.getString(R.string.notification_trash_scanned)
                                        , cleanSize
                                        , unit);
                                NotificationHelper.showCleanNotification(context
                                        , NotificationReceiver.this.context.getString(R.string.mem_guard_notifi_title)
                                        , content
                                        , cleanSize
                                        , unit);
                                // The time is saved only after the notification is shown, so the
                                // next 90-minute window starts from display time.
                                PreferenceStore.getInstance().setLastNotificationTime(System.currentTimeMillis());
                            }
                        }
                    }, 1000);

                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the scan callback and the delayed runnables run after onReceive
        // returns.
        this.context = context;
        String action = intent.getAction();

        if (DebugFlags.enabled) {
            Log.d(TAG, "NotificationReceiver action:" + action);
        }
        // Uses getInstance(), so PreferenceStore must already exist. A scan handler is created
        // only if the last clean was at least five minutes ago.
        long lastCleanTime = PreferenceStore.getInstance().getLastCleanedTime();
        final long diff = System.currentTimeMillis() - lastCleanTime;
        if (diff >= 5 * DateUtils.MINUTE_IN_MILLIS) {
            this.trashHandlerFactory = TrashHandlerFactory.getInstance();
            this.trashHandler = this.trashHandlerFactory.createHandler(this, false, debugEnabled);
        }

        // The CPU and memory checks run on every broadcast, whichever way the scan branch went.
        showCpuNotification(context);
        sendMemNotification(context);
    }

}
