package com.master.booster.apptask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.intelligent.speedy.master.app.R;

/**
 * Dialogs that explain a permission before the app asks for it.
 */
public class DialogManager {

    private static DialogManager instance;

    private final Context appContext;

    private DialogManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        return instance;
    }

    /**
     * Explains that the notification cleaner needs notification access. On confirm the listener runs and,
     * while the access is not granted yet, the notification access settings open.
     */
    public void showPermissionDialog(final Activity activity, final View.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notification_access_dialog_title)
                .setMessage(appContext.getString(R.string.notification_access_dialog_message,
                        appContext.getString(R.string.app_name)))
                .setNegativeButton(R.string.notification_access_dialog_cancel, null)
                .setPositiveButton(R.string.notification_access_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.onClick(((AlertDialog) dialog).getButton(which));
                        if (!AppTaskManager.isNotificationListenerEnabled(appContext)) {
                            activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                        }
                    }
                })
                .show();
    }
}
