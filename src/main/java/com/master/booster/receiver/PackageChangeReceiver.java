/*
 * Reacts to package added, removed and replaced broadcasts in two stages. onReceive notifies
 * PackageListener objects held by weak reference and tells PkgRetainedMonitorReceiver about
 * additions. It then wraps the original intent in an "extra.intent" extra and hands it to
 * PackageEventService, through a JobScheduler job on Android O and newer or through startService
 * before that. dispatchPackageEvent unwraps such an extra and updates AppTaskManager: a fresh
 * install reports the package as started, and an uninstall clears home packages and removes the
 * app from the running list.
 */
package com.master.booster.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.master.booster.apptask.AppTaskManager;
import com.master.booster.config.PackageConstants;
import com.master.booster.service2.CheckJobService;
import com.master.booster.service2.PackageEventService;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PackageChangeReceiver extends BroadcastReceiver {
    public static void dispatchPackageEvent(Context context, Intent intent) {
        // A missing "extra.intent" extra or data string leads to a NullPointerException in the
        // lines below.
        Intent eventIntent = intent.getParcelableExtra("extra.intent");
        final String action;
        final boolean bReplacing;
        String pkgName;
        int uid;
        action = eventIntent.getAction();
        bReplacing = eventIntent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false);
        uid = eventIntent.getIntExtra(
                Intent.EXTRA_UID, -1);
        // The data string is a package URI such as "package:com.example.app", and its
        // scheme-specific part is the package name.
        pkgName =  URI.create(eventIntent.getDataString()).getSchemeSpecificPart();
        // An add or remove that is half of an update (EXTRA_REPLACING true) is skipped here, since
        // the REPLACED broadcast covers the update.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !bReplacing) {
            handlePackageAdded(context, pkgName, uid);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !bReplacing) {
            handlePackageRemoved(context, pkgName, uid);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            handlePackageReplaced(context, pkgName, uid);
        }
    }

    private static void handlePackageAdded(Context context, String pkgName, int uid) {
        AppTaskManager.notifyAppStarted(pkgName);
    }

    private static void handlePackageRemoved(Context context, String pkgName, int uid) {
        // Clears the cached home packages before dropping the uninstalled app from the running
        // list.
        AppTaskManager.clearHomePackages();
        AppTaskManager.getInstance(context).removeRunningApp(context, pkgName);
    }

    private static void handlePackageReplaced(Context context, String pkgName, int uid) {
    }

    /**
     * Listeners are held weakly, so the list does not keep them alive; entries whose referent was
     * collected are skipped during notification, not removed.
     */
    private static final List<WeakReference<PackageListener>> listeners = new ArrayList<>();

    public interface PackageListener {
        void onPackageAdded(Context context, String pkgName, int uid);

        void onPackageRemoved(Context context, String pkgName, int uid);

        void onPackageReplaced(Context context, String pkgName, int uid);
    }

    private static void notifyPackageAdded(Context context, String pkgName, int uid) {
        WeakReference[] weakRefArray;

        // Each notify method copies the list under its lock and calls listeners outside it, so a
        // callback can change the list without a ConcurrentModificationException and without
        // holding the lock.
        synchronized (listeners) {
            weakRefArray = new WeakReference[listeners.size()];
            listeners.toArray(weakRefArray);
        }

        for (WeakReference pkgReceiverWeakRef : weakRefArray) {
            PackageListener listener = (PackageListener) pkgReceiverWeakRef.get();

            if (listener != null) {
                listener.onPackageAdded(context, pkgName, uid);
            }
        }
    }

    private static void notifyPackageRemoved(Context context, String pkgName, int uid) {

        WeakReference[] weakRefArray;

        synchronized (listeners) {
            weakRefArray = new WeakReference[listeners.size()];
            listeners.toArray(weakRefArray);
        }

        for (WeakReference pkgReceiverWeakRef : weakRefArray) {

            PackageListener listener = (PackageListener) pkgReceiverWeakRef.get();

            if (listener != null) {
                listener.onPackageRemoved(context, pkgName, uid);
            }
        }
    }

    private static void notifyPackageReplaced(Context context, String pkgName, int uid) {

        WeakReference[] weakRefArray;

        synchronized (listeners) {
            weakRefArray = new WeakReference[listeners.size()];
            listeners.toArray(weakRefArray);
        }

        for (WeakReference pkgReceiverWeakRef : weakRefArray) {

            PackageListener listener = (PackageListener) pkgReceiverWeakRef.get();

            if (listener != null) {
                listener.onPackageReplaced(context, pkgName, uid);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Package broadcasts carry a package URI here, so getData() is used without a null check.
        String pkgName =  intent.getData().getSchemeSpecificPart();
        boolean bReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String action = intent.getAction();
        int uid = intent.getIntExtra(
                Intent.EXTRA_UID, -1);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!bReplacing) {
                notifyPackageAdded(context, pkgName, uid);
            }

            // Called for every add, including the add half of an update, with the replacing flag
            // passed along.
            PkgRetainedMonitorReceiver.onPackageAdded(pkgName, bReplacing);

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!bReplacing) {
                notifyPackageRemoved(context, pkgName, uid);
            }

        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            notifyPackageReplaced(context, pkgName, uid);
        }


        // The original broadcast travels on as the "extra.intent" extra, and any exception while
        // starting the service or scheduling the job is caught and ignored.
        try {
            Intent service = new Intent(context, PackageEventService.class);
            service.setAction(PackageConstants.pkgChangeAction);
            service.putExtra("extra.intent", intent);
            // From Android O, background service starts are restricted, so the service intent
            // rides as a transient extra of a CheckJobService job. Because the job id is fixed at
            // 1, a new schedule replaces any pending job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ComponentName serviceComponent = new ComponentName(context, CheckJobService.class);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                final JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1, serviceComponent);
                // The job may run at once and must run within 60 seconds.
                jobInfoBuilder.setMinimumLatency(0);
                jobInfoBuilder.setOverrideDeadline(60000);
                Bundle extras = new Bundle();
                extras.putParcelable("INTENT_PARAMS", service);
                jobInfoBuilder.setTransientExtras(extras);
                jobScheduler.schedule(jobInfoBuilder.build());
            } else {
                context.startService(service);
            }
        } catch (Exception e) {

        }
    }
}
