/*
 * Dialog-styled activity that reports leftover files for an app that was installed or uninstalled.
 * onCreate reads the install flag, app name, package name and file paths from the launching
 * intent, and closes at once when no paths arrive. Otherwise it totals the file sizes and fills in
 * the message and icon. The message uses one of two templates depending on the install flag. Clean
 * closes the dialog and opens MainActivity; cancel only closes it.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.PackageUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.config.DebugFlags;
import com.master.booster.net.FileCleaner;

import java.io.File;
import java.util.ArrayList;

/**
 * UI: Application of the change issuing a Notice
 */
public class TrashAppChangeDialog extends BaseActivity implements View.OnClickListener {

    private ImageView appIcon;
    private TextView messageView;
    private TextView cleanButton;
    private TextView cancelButton;

    /**
     * Sums FileCleaner.getSize over each path. The try wraps the whole loop, so the first failing
     * path ends the sum and the total gathered so far is returned. Null or empty input gives 0.
     */
    private long calculateFileSize(ArrayList<String> filePaths) {
        long size = 0;
        if (filePaths != null && !filePaths.isEmpty()) {
            try {
                for (String path : filePaths) {
                    size += FileCleaner.getSize(new File(path), 20);
                }
            } catch (Exception e) {
                if (DebugFlags.enabled) e.printStackTrace();
            }
        }
        return size;
    }

    private void populateDialog(boolean fromInstall, String appName, final String pkgName, ArrayList<String> filePathList, long fileSize, boolean haveRootedDevices, ArrayList<Integer> suggestClean) {
        String message = "";
        if (fromInstall) {
            // Both templates take the app name and the formatted size, and the result is parsed as
            // HTML below.
            message = String.format(getString(R.string.dialog_detail), appName, SizeFormatter.format(fileSize));
        } else {
            message = String.format(getString(R.string.trash_uninstall_files), appName, SizeFormatter.format(fileSize));
        }

        cancelButton = findViewById(R.id.trash_clean_dialog_cancel);
        cleanButton = findViewById(R.id.trash_clean_dialog_clean);
        messageView = findViewById(R.id.trash_clean_apk_msg);
        appIcon = findViewById(R.id.trash_clean_apk_icon);
        cleanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Html.fromHtml with a flags argument exists only from API 24, so API 23 and lower use the
        // one-argument form.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }
        // Without a package name there is no icon to show, so the dialog closes.
        if (pkgName != null) {
            appIcon.setImageDrawable(PackageUtils.getAppIcon(pkgName));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trash_clean_dialog_cancel:
                finish();
                break;
            case R.id.trash_clean_dialog_clean:
                // finish only schedules the close, so the MainActivity launch after it still
                // happens.
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskManager.getInstance(this).getRunningApps(this);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        boolean fromInstall = intent.getBooleanExtra("extra_from_install", false);
        String appName = intent.getStringExtra("extra_app_name");
        String pkgName = intent.getStringExtra("extra_pkg_name");
        ArrayList<String> filePaths = intent.getStringArrayListExtra("extra_file_paths");
        // There is nothing to report without paths, so the dialog closes before any size work.
        if (filePaths == null || filePaths.isEmpty()) {
            finish();
            return;
        }
        long size = calculateFileSize(filePaths);
        if (DebugFlags.enabled) {
            Log.i("TrashAppChangeDialog", "OnCreate this=" + this + ",mFromInstall=" + fromInstall
                    + ",appName=" + appName + ",pkgName=" + pkgName + ",size=" + size);
        }
        // A computed total of 0 is shown as 0x1000 (4096) bytes instead.
        populateDialog(fromInstall, appName, pkgName, filePaths, size == 0 ? 0x1000 : size, false, intent.getIntegerArrayListExtra("extra_suggest_clean"));
    }
}
