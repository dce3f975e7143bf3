/*
 * Builds and posts the app's custom-layout notifications through NotificationManager. Each method
 * fills a RemoteViews layout and builds PendingIntents that open an activity, mostly with a
 * package-prefixed action. On Android O and newer it creates its channel, then posts under a fixed
 * id. Id 10088 holds the hidden-notifications card. Id 10086 is shared by the clean, CPU-cool and
 * memory notifications, so each of them replaces whichever is showing. Id notificationId holds the
 * ongoing boost panel, whose Notification is also returned to the caller.
 */
package com.master.booster.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.CpuTemperatureManager;
import com.master.booster.apptask.TemperatureFormatter;
import com.master.booster.notification2.NotificationDao;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.model.AppNotificationInfo;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.MainActivity;

import java.util.List;
import java.util.Locale;

/**
 * 通知栏辅助类
 */
public class NotificationHelper {

    /**
     * Mutable id used only by showBoostNotification; changing it before a call posts the panel
     * under a new id and leaves the old one showing.
     */
    public static int notificationId = 100;

    /**
     * Channel id and name pairs. Creating a channel on every post is allowed because re-creating
     * an existing id only updates its name.
     */
    private static String boostChannelId = "notification_chanel";

    private static String boostChannelName = "boost_notification_chanel";


    private static String toolsChannelName = "Tools";

    private static String cleanChannelId = "clean_notification_chanel_id";
    private static String cleanChannelName = "clean_notification_chanel_name";

    private static String toolsChannelId = "tools_notification_chanel";


    /**
     * 显示被隐藏的通知
     *
     * @param context
     */
    public static void showHiddenNotifications(Context context) {
        // Only NameNotFoundException is caught. If any of the first seven group packages is no
        // longer installed, getPackageInfo throws and the method returns without posting.
        try {
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            String notificationTitle = context.getResources().getString(R.string.hidden_notifications);
            // The group count decides which icons appear, while the count of stored hidden
            // notifications is what the title shows.
            List<AppNotificationInfo> groups = AppTaskManager.getNotificationGroups(context);
            List hiddenNotifications = NotificationDao.getInstance(context).queryAll();
            int ignoredAppCount = groups.size();
            PackageManager packageManager = context.getPackageManager();
            NotificationManager notificationManager = null;
            // With no groups, any card already posted under 10088 is removed and nothing new is
            // posted.
            if (ignoredAppCount == 0) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(10088);
                return;

            }

            String btnText = "";
            String msg = "";


            if (ignoredAppCount == 0) {
                msg = context.getResources().getString(R.string.no_notifications);
                btnText = context.getResources().getString(R.string.enter);


                mRemoteViews.setViewVisibility(R.id.notification_icon_layout, View.GONE);
            } else {
                // The hidden_notifications string serves as a format pattern with the hidden count
                // as its one argument, passed as a String.
                msg = String.format(notificationTitle, hiddenNotifications.size() + "");
                btnText = context.getResources().getString(R.string.remove);

                // The first seven groups fill app_icon_1 to app_icon_7 in list order; for example,
                // three groups make icons 1 to 3 visible with those apps' icons.
                if (ignoredAppCount > 0) {

                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(0).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_1, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_1, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 1) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(1).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_2, View.VISIBLE);

                    mRemoteViews.setImageViewBitmap(R.id.app_icon_2, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 2) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(2).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_3, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_3, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 3) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(3).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_4, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_4, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 4) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(4).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_5, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_5, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 5) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(5).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_6, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_6, AppTaskManager.drawableToBitmap(drawable));

                }

                if (ignoredAppCount > 6) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(groups.get(6).getPackageName(), 0);
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);


                    mRemoteViews.setViewVisibility(R.id.app_icon_7, View.VISIBLE);
                    mRemoteViews.setImageViewBitmap(R.id.app_icon_7, AppTaskManager.drawableToBitmap(drawable));

                }
                // An eighth or later group only makes app_icon_8 visible, with no image set here.
                if (ignoredAppCount > 7) {
                    mRemoteViews.setViewVisibility(R.id.app_icon_8, View.VISIBLE);

                }
            }


            mRemoteViews.setTextViewText(R.id.notification_title, msg);

            // The action button and the notification body share this one PendingIntent, so both
            // taps open MainActivity the same way.
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.setAction(context.getPackageName() + ".BOOST_NOTIFICATION");


            // PendingIntents match on action, component and categories, not on extras. With
            // request code 0, FLAG_UPDATE_CURRENT reuses a matching one and replaces its extras.
            PendingIntent cleanPendinIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mRemoteViews.setTextViewText(R.id.action_button, btnText);
            mRemoteViews.setOnClickPendingIntent(R.id.action_button, cleanPendinIntent);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(cleanChannelId, cleanChannelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            // Ongoing and not auto-cancelled, so the card stays after taps until a later call
            // finds no groups and cancels 10088.
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(context, cleanChannelId)
                    .setSmallIcon(R.mipmap.notice_clean_icon)
                    .setContentTitle(msg)
                    .setAutoCancel(false)
                    .setContent(mRemoteViews) //自定义布局
                    .setContentIntent(cleanPendinIntent)
                    .setOngoing(true);
            // On Android O and newer the channel's IMPORTANCE_LOW governs how it is shown; this
            // priority applies only on older versions.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOngoing(true);
            notificationManager.notify(10088, builder.build());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a one-tap notification that opens the clean screen, showing a size value and unit in
     * the layout's number fields.
     */
    public static void showCleanNotification(Context context, String notificationTitle, String notificationContent, String size, String unit) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

        remoteViews.setTextViewText(R.id.cpu_notification_title_des, notificationTitle);
        remoteViews.setTextViewText(R.id.cpu_notification_content_des, notificationContent);

        // Longer values get a smaller text size so they fit: 3 or 4 characters get 16sp, 5 or more
        // get 12sp, and null or up to 2 characters keep the layout's size. For example, "512" is
        // shown at 16sp and "1024.5" at 12sp.
        if (size != null && size.length() > 2 && size.length() < 5) {
            remoteViews.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 16f);
        } else if (size != null && size.length() >= 5) {
            remoteViews.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 12f);

        }
        remoteViews.setTextViewText(R.id.cpu_notification_temp_num, size);
        remoteViews.setTextViewText(R.id.cpu_notification_temp_unit, unit);
        //点击打开清理界面

        Intent activityIntent = new Intent(context, MainActivity.class);
        // The extra "from" does not take part in PendingIntent matching; FLAG_UPDATE_CURRENT
        // carries its value into any existing match.
        activityIntent.setAction(context.getPackageName() + ".BOOST_CLEAN");
        activityIntent.putExtra("from", "notification");
        PendingIntent cleanPendinIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(toolsChannelId, toolsChannelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, toolsChannelId)
                .setSmallIcon(R.mipmap.clean_notification_small_icon)
                .setContentTitle(notificationTitle)
                .setAutoCancel(true)
                .setContent(remoteViews) //自定义布局
                .setContentIntent(cleanPendinIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Id 10086 is shared with the CPU-cool and memory notifications, so this replaces
        // whichever of them is showing.
        notificationManager.notify(10086, builder.build());
    }

    /**
     * Builds the ongoing boost panel with the CPU temperature, a temperature-band icon and five
     * tap targets, posts it under notificationId, and returns it.
     */
    public static Notification showBoostNotification(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.boost_notification_layout);

        String temperatureUnit = TemperatureFormatter.getUnit(context);

        String formatTemperatureText = TemperatureFormatter.format(context, CpuTemperatureManager.getInstance().getCpuTemperature());

        // The unit follows the number, except for Arabic and Persian locales, which put it first,
        // as in "°C36.5" rather than "36.5°C".
        remoteViews.setTextViewText(R.id.boost_notification_cpu_temp_text, formatTemperatureText + temperatureUnit);
        String language = Locale.getDefault().getLanguage().toLowerCase();

        if (language.equals("ar") || language.equals("fa")) {
            remoteViews.setTextViewText(R.id.boost_notification_cpu_temp_text, temperatureUnit + formatTemperatureText);
        }
        // Keeps only ASCII digits and dots from the formatted text; "36.5" stays "36.5". A text
        // with no such characters leaves an empty string, and parseDouble then throws
        // NumberFormatException, which is not caught here.
        StringBuffer numbers = new StringBuffer("");
        for (int i = 0; i < formatTemperatureText.length(); i++) {
            if (formatTemperatureText.charAt(i) >= '0' && formatTemperatureText.charAt(i) <= '9' || formatTemperatureText.charAt(i) == '.') {

                numbers.append(formatTemperatureText.charAt(i));

            }
        }


        double tempVaule = Double.parseDouble(numbers.toString());
        // Fahrenheit readings are converted so the thresholds are always in Celsius; for example,
        // 98.6 becomes (98.6 - 32) * 5 / 9 = 37.0, which selects the middle icon.
        if (!PreferenceStore.getOrCreate(context).isCelsius()) {
            tempVaule = (tempVaule - 32) * 5 / 9;
        }
        int tempIcon = 0;
        // Bands: above 37 uses the high icon, 30 to 37 inclusive the middle icon, and below 30 the
        // low icon.
        if (tempVaule > 37) {
            tempIcon = R.mipmap.cpu_temp_high;
            remoteViews.setImageViewResource(R.id.boost_notification_cpucool_page_image, tempIcon);
        } else if (tempVaule <= 37 && tempVaule >= 30) {
            tempIcon = R.mipmap.cpu_temp_middle;
            remoteViews.setImageViewResource(R.id.boost_notification_cpucool_page_image, tempIcon);
        } else if (tempVaule < 30) {
            tempIcon = R.mipmap.cpu_temp_low;
            remoteViews.setImageViewResource(R.id.boost_notification_cpucool_page_image, tempIcon);
        }


        // Finds this package's activities that handle MAIN with the DEFAULT category; the first
        // match becomes the component that the four action intents target.
        Intent resolveIntent = new Intent();
        resolveIntent.setAction(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resolveIntent.setPackage(context.getPackageName());
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.iterator().next();
        PendingIntent mainPendingIntent = null;
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent activityIntent;

            //打开主页 点击通知上半部分
            activityIntent = new Intent(context.getPackageName() + ".BOOST_MAIN");
            activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName cn = new ComponentName(packageName, className);
            activityIntent.setComponent(cn);
            mainPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.boost_notification_main_page, mainPendingIntent);

            //打开管理内存界面
            activityIntent = new Intent();
            activityIntent.setAction(context.getPackageName() + ".BOOST_MEMBOOST");
            activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
            activityIntent.setComponent(cn);
            PendingIntent memBoostPendingIntent = PendingIntent.getActivity(context, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.boost_notification_boost_page, memBoostPendingIntent);

            //打开清理界面
            activityIntent = new Intent();
            activityIntent.setAction(context.getPackageName() + ".BOOST_CLEAN");
            activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
            activityIntent.setComponent(cn);
            PendingIntent cleanPendingIntent = PendingIntent.getActivity(context, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.boost_notification_clean_page, cleanPendingIntent);

            //打开CPU降温界面
            activityIntent = new Intent();
            activityIntent.setAction(context.getPackageName() + ".BOOST_CPUCOOL");
            activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
            activityIntent.setComponent(cn);
            PendingIntent cpuCoolPendingIntent = PendingIntent.getActivity(context, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.boost_notification_cpucool_page, cpuCoolPendingIntent);

            // 打开省电界面
            Intent batterySaverIntent = new Intent(context, BatterySaverActivity.class);
            PendingIntent batterySaverPendingIntent = PendingIntent.getActivity(context, 0, batterySaverIntent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.boost_notification_vpn_page, batterySaverPendingIntent);
        }


        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(boostChannelId, boostChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        // setAutoCancel is called twice, and the later false is what takes effect, so together
        // with setOngoing the panel stays after taps.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, boostChannelId)
                .setSmallIcon(R.mipmap.notification_small_icon) //收缩状态小图标
                .setAutoCancel(true)
                .setContent(remoteViews) //自定义布局
                .setContentIntent(mainPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        //启动通知
        manager.notify(notificationId, notification);

        return notification;
    }


    /**
     * 显示cpu降温通知
     *
     * @param context
     * @param notificationTitle
     * @param notificationContent
     * @param temp
     * @param tempUnit
     */
    public static void showCpuCoolNotification(Context context, String
            notificationTitle, String notificationContent, String temp, String tempUnit) {
        // Same layout fields and id as showCleanNotification, but the temperature text keeps the
        // layout's size and a tap opens the CPU-cool screen.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.cpu_guard_notification);

        remoteViews.setTextViewText(R.id.cpu_notification_title_des, notificationTitle);
        remoteViews.setTextViewText(R.id.cpu_notification_content_des, notificationContent);
        remoteViews.setTextViewText(R.id.cpu_notification_temp_num, temp);
        remoteViews.setTextViewText(R.id.cpu_notification_temp_unit, tempUnit);
        //点击打开CPU降温界面

        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setAction(context.getPackageName() + ".BOOST_CPUCOOL");
        activityIntent.putExtra("from", "notification");
        PendingIntent cpuCoolPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(toolsChannelId, toolsChannelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, toolsChannelId)
                .setSmallIcon(R.mipmap.cpu_notification_small_icon)
                .setContentTitle(notificationTitle)
                .setAutoCancel(true)
                .setContent(remoteViews) //自定义布局
                .setContentIntent(cpuCoolPendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Shares id 10086, replacing any clean or memory notification that is showing.
        notificationManager.notify(10086, builder.build());
    }

    /**
     * Posts the memory notification; it sizes the value like showCleanNotification and opens the
     * memory boost screen on tap.
     */
    public static void showMemNotification(Context context, String title, String mem, String content, String unit) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.mem_notification_layout);

        remoteViews.setTextViewText(R.id.cpu_notification_title_des, title);
        remoteViews.setTextViewText(R.id.cpu_notification_content_des, content);

        if (mem != null && mem.length() > 2 && mem.length() < 5) {
            remoteViews.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 16f);
        } else if (mem != null && mem.length() >= 5) {
            remoteViews.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 12f);

        }
        remoteViews.setTextViewText(R.id.cpu_notification_temp_num, mem);
        remoteViews.setTextViewText(R.id.cpu_notification_temp_unit, unit);
        //点击打开管理内存

        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setAction(context.getPackageName() + ".BOOST_MEMBOOST");
        activityIntent.putExtra("from", "notification");
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, whereas the other notifications
        // use FLAG_UPDATE_CURRENT.
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(toolsChannelId, toolsChannelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, toolsChannelId)
                .setSmallIcon(R.mipmap.mem_notification_small_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContent(remoteViews) //自定义布局
                .setContentIntent(cleanPendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Shares id 10086 with the clean and CPU-cool notifications.
        notificationManager.notify(10086, builder.build());

    }
}
