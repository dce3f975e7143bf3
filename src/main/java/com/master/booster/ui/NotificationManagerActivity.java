/*
 * Lists captured notifications and lets the user clear them all, or first sends the user to the
 * system notification-listener settings when that access is off. onCreate calls
 * setupContentOrPermission. With access, it registers a broadcast receiver, wires the views and
 * starts a background load; without access, it shows a permission screen whose button opens
 * settings with request code 100. Loading runs AppTaskManager lookups on a worker thread and posts
 * the results to the main thread. There they fill a flat time-ordered list adapter and a per-app
 * expandable adapter, and the radio group only switches which list is visible. Clearing deletes
 * the stored rows, plays an animation, then empties the in-memory lists and shows a result panel
 * with an ad.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.ads.AdManager;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.adapter.ExpandableNotificationAdapter;
import com.master.booster.adapter.NotificationListAdapter;
import com.master.booster.config.DebugFlags;
import com.master.booster.notification2.NotificationDao;
import com.master.booster.util.ThreadUtils;
import com.master.booster.model.AppNotificationInfo;
import com.master.booster.model.NotificationInfo;
import com.master.booster.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * notification manager main activity
 */

public class NotificationManagerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private NotificationListAdapter listAdapter;
    private ExpandableNotificationAdapter expandableAdapter;
    private ExpandableListView expandableListView;
    private TextView sizeText;
    private ListView listView;
    private Button deleteAllButton;
    private RelativeLayout emptyLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout permissionLayout;
    private RelativeLayout notificationContentLayout;
    /**
     * Each load replaces this list and appNotifications on the main thread; deleteAllNotifications
     * clears both in place.
     */
    private List<NotificationInfo> notifications;
    private List<AppNotificationInfo> appNotifications;
    private ProgressBar progressBar;
    /**
     * Set only when listener access was granted in setupContentOrPermission; onDestroy unregisters
     * it only when it is non-null.
     */
    private NotificationPostReceiver receiver;

    /**
     * true shows the flat listView and false the grouped expandableListView; the screen starts in
     * time order.
     */
    private boolean orderByTime = true;

    /**
     * The half-screen ad view is inflated up front but is swapped into the container only when
     * AdManager reports a loaded ad. If none loads, the container keeps its current children. The
     * card slot comes from the AD_CARD_1 integer resource.
     */
    private void loadResultAd(RelativeLayout adContainer) {
        View adView = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        AdManager.getInstance(this).loadAd(this, 0, adView, false, getResources().getInteger(R.integer.AD_CARD_1),
                new AdManager.AdListener() {
                    @Override
                    public void onAdLoaded(int adsSource, Object ad) {
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
    }

    private void setupContentOrPermission() {

        permissionLayout = findViewById(R.id.notification_permission_layout);
        notificationContentLayout = findViewById(R.id.notification_content_layout);

        ImageView backBtn = findViewById(R.id.back_btn);
        ImageView moreIcon = findViewById(R.id.notification_more);
        backBtn.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        // Access is re-checked on every call. That is why calling this again after returning from
        // settings can switch the screen from the permission prompt to the content.
        if (AppTaskManager.isNotificationListenerEnabled(this)) {
            notificationContentLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            receiver = new NotificationPostReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NOTIFICATION_POST_ACTION");
            // Each broadcast with this action triggers a full reload through
            // NotificationPostReceiver; the matching unregister is in onDestroy.
            registerReceiver(receiver, intentFilter);

            // initViews must come first, because loadNotificationData and its main-thread callback
            // use the list views, progress bar, count text and layouts stored there.
            initViews();
            loadNotificationData();

        } else {
            permissionLayout.setVisibility(View.VISIBLE);
            notificationContentLayout.setVisibility(View.GONE);

            final LottieAnimationView animation = findViewById(R.id.notification_animation);
            animation.playAnimation();
            animation.setScale(2.0f);

            Button permissionBtn = findViewById(R.id.notification_permission_button);

            permissionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the prompt animation before the user leaves for the settings screen.
                    if (animation.isAnimating()) {
                        animation.pauseAnimation();
                        animation.cancelAnimation();
                    }
                    openNotificationSettings();
                }
            });
        }
    }

    /**
     * Starts the system listener settings screen for a result with code 100, which
     * onActivityResult matches. The guide activity, with permission extra 2, is posted with a
     * delay, so it starts after the settings activity launched synchronously on the last line.
     */
    private void openNotificationSettings() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent activityIntent = new Intent(NotificationManagerActivity.this, GuideDialogActivity.class);
                activityIntent.putExtra("permission", 2);
                NotificationManagerActivity.this.startActivity(activityIntent);
            }
        }, 100);
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 100);

    }


    /**
     * Stores the views that later loads use. The delete button stays disabled and the count text
     * hidden until data arrives, and the current sort order is applied to list visibility.
     */
    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        listView = findViewById(R.id.notification_list);
        expandableListView = findViewById(R.id.notification_expandable_list);
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sizeText = findViewById(R.id.size_of_notifications);
        sizeText.setVisibility(View.GONE);
        emptyLayout = findViewById(R.id.empty_layout);
        contentLayout = findViewById(R.id.content_layout);
        deleteAllButton = findViewById(R.id.delete_all);
        deleteAllButton.setEnabled(false);
        deleteAllButton.setOnClickListener(this);

        refreshListVisibility();

        final RadioGroup radioGroup = findViewById(R.id.radio_group);
        // Updates orderByTime, highlights the checked button in white and dims the other, then
        // swaps the visible list. No data is reloaded or re-sorted here.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                RadioButton timeButton = radioGroup.findViewById(R.id.orderby_time);
                RadioButton appButton = radioGroup.findViewById(R.id.orderby_app);
                switch (checkId) {
                    case R.id.orderby_time:
                        orderByTime = true;
                        timeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        appButton.setTextColor(getResources().getColor(R.color.color_66000000));
                        break;
                    case R.id.orderby_app:
                        orderByTime = false;
                        appButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        timeButton.setTextColor(getResources().getColor(R.color.color_66000000));
                        break;
                }
                refreshListVisibility();
            }
        });

    }

    /**
     * Keeps exactly one of the two lists visible, chosen by orderByTime.
     */
    private void refreshListVisibility() {
        if (DebugFlags.enabled) Log.d(TAG, "initListView");

        if (orderByTime) {
            listView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        } else {
            expandableListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both lists and installs fresh adapters before the worker starts. As a result, a
     * reload triggered by the receiver shows empty lists until the post-back arrives.
     */
    private void loadNotificationData() {
        notifications = new ArrayList<NotificationInfo>();
        appNotifications = new ArrayList<AppNotificationInfo>();
        listAdapter = new NotificationListAdapter(this);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        expandableAdapter = new ExpandableNotificationAdapter(this);
        expandableListView.setAdapter(expandableAdapter);

        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {

                AppTaskManager.getInstance(NotificationManagerActivity.this);
                final List<AppNotificationInfo> groups = AppTaskManager.getNotificationGroups(NotificationManagerActivity.this);

                AppTaskManager.getInstance(NotificationManagerActivity.this);
                final List<NotificationInfo> list = AppTaskManager.getNotifications(NotificationManagerActivity.this);

                // Fields, adapters and views are updated only inside this main-thread runnable,
                // never on the worker thread.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        appNotifications = groups;
                        notifications = list;
                        listAdapter.setData(notifications);
                        expandableAdapter.setData(appNotifications);

                        progressBar.setVisibility(View.GONE);

                        // The count is passed as text, and the result is parsed with Html.fromHtml
                        // so that markup in the sizeofnotifications resource renders. For example,
                        // 7 notifications fills the format with "7".
                        String htmlValue = String.format(getString(R.string.sizeofnotifications), "" + notifications.size());
                        sizeText.setText(Html.fromHtml(htmlValue));
                        sizeText.setVisibility(View.VISIBLE);

                        refreshListVisibility();

                        // An empty result shows the empty panel and keeps deletion disabled; any
                        // entries show the content panel and enable it.
                        if (notifications.size() == 0) {
                            deleteAllButton.setEnabled(false);
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            deleteAllButton.setEnabled(true);
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }

                    }
                });

            }
        });

    }

    /**
     * Runs when the clean animation ends. The count is captured before clearing, so 12
     * notifications produce the deleted message with "12". The in-memory lists are cleared and
     * pushed to whichever adapters exist.
     */
    private void deleteAllNotifications() {
        int size = notifications.size();
        notifications.clear();
        appNotifications.clear();
        if (listAdapter != null) {
            listAdapter.setData(notifications);
        }
        if (expandableAdapter != null) {
            expandableAdapter.setData(appNotifications);
        }

        // Both the empty and content panels are hidden in favor of the finish layout, and the more
        // icon stays hidden so the white list cannot be opened from the result screen.
        deleteAllButton.setEnabled(false);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        ImageView moreIcon = findViewById(R.id.notification_more);
        moreIcon.setVisibility(View.GONE);
        RelativeLayout finishLayout = findViewById(R.id.notification_clean_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        RelativeLayout adContainerView = findViewById(R.id.ad_container);
        loadResultAd(adContainerView);

        TextView hasblocked = findViewById(R.id.notifications_have_been_deleted);
        hasblocked.setText(String.format(getResources().getString(R.string.notifications_have_been_deleted), size + ""));

        NotificationHelper.showHiddenNotifications(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Applies the same slide-in transition as the single-argument overload, so launches through
     * either overload animate alike.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * Matches request code 100 from openNotificationSettings. The result code is ignored and
     * access is checked directly, so leaving settings with back still proceeds if the user enabled
     * the listener there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (DebugFlags.enabled)
                Log.d(TAG, "onActivityResult isNotificationListenerEnabled:" + AppTaskManager.isNotificationListenerEnabled(this));
            if (AppTaskManager.isNotificationListenerEnabled(this)) {
                NotificationHelper.showHiddenNotifications(this);
                setupContentOrPermission();
            } else {
                Toast.makeText(this, "Request permisson failure", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.notification_more:
                Intent intent = new Intent(NotificationManagerActivity.this, NotificationWhiteListActivity.class);
                startActivity(intent);
                break;
            case R.id.delete_all:
                // Stored rows are deleted through NotificationDao at once, but the on-screen lists
                // are cleared only in deleteAllNotifications, after the animation ends.
                final RelativeLayout cleanLayout = findViewById(R.id.notification_clean_layout);
                notificationContentLayout.setVisibility(View.GONE);
                ImageView moreIcon = findViewById(R.id.notification_more);
                moreIcon.setVisibility(View.GONE);
                cleanLayout.setVisibility(View.VISIBLE);

                NotificationDao.getInstance(this).deleteAll();
                NotificationHelper.showHiddenNotifications(this);
                final LottieAnimationView cleanAnimation = findViewById(R.id.notification_clean_animation);
                cleanAnimation.playAnimation();
                cleanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (DebugFlags.enabled) Log.d(TAG, "onAnimationEnd");
                        // If the activity is already finishing when the animation ends, the panels
                        // and the result screen are left untouched.
                        if (isFinishing()) return;
                        cleanLayout.setVisibility(View.GONE);
                        notificationContentLayout.setVisibility(View.VISIBLE);
                        deleteAllNotifications();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_ff00b275)));
        }
        setupContentOrPermission();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only when it was registered, because it exists only when
        // permission was granted; the ad manager is released in every case.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        AdManager.getInstance(this).release();
    }

    /**
     * Declared as an inner class so it can call loadNotificationData. It is registered with the
     * NOTIFICATION_POST_ACTION filter, and the action is checked again before reloading.
     */
    class NotificationPostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DebugFlags.enabled) Log.d(TAG, "action:" + intent.getAction());
            if (intent.getAction().equals("NOTIFICATION_POST_ACTION")) {
                loadNotificationData();
            }
        }
    }
}
