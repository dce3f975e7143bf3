/*
 * Runs a battery-saving screen: once usage access is granted, it lists running apps, lets the user
 * choose which to stop, then plays a per-app icon sequence and a result screen. Control goes from
 * onCreate (or onActivityResult after the settings screen) to initViews, which either scans
 * through loadApps and updateBattery or goes straight to showFinish when the last run was under
 * five minutes ago. The save button leads through startListAnimation, startExplodeAnimation and a
 * chain of animateAppIcon calls. The last call in that chain records the run in PreferenceStore
 * and calls showFinish, which ends in showResult and loadAd. The apps list, the selectedApps map
 * and the inner adapter share state: the adapter holds the same list object, and its checkboxes
 * write straight into selectedApps.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.adapter.SelectionAdapter;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.util.ThreadUtils;
import com.master.booster.config.DebugFlags;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;
import com.master.booster.view.BatteryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import support.profile.ProfileHelper;

/**
 * Also acts as the adapter's SelectionListener, so checkbox changes come back through
 * onSelectionChanged to update the count and the save button.
 */
public class BatterySaverActivity extends BaseActivity implements View.OnClickListener, SelectionAdapter.SelectionListener {

    private static final String TAG = "BatterySaverActivity";
    private TextView titleText;
    private ImageView backButton;
    private RelativeLayout scanningLayout;
    private RelativeLayout contentLayout;
    private ListView appList;
    private AppListAdapter adapter;
    private PackageManager packageManager;
    private LayoutInflater inflater;
    /**
     * Running apps from the last scan; the adapter is given this same list object, so clearing it
     * also empties the visible list.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Apps checked for saving, keyed by package name so an app listed twice is counted once.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<>();
    /**
     * Snapshot of the apps selected automatically at load time; the adapter shows its protect icon
     * for any app not in this map.
     */
    private HashMap<String, AppInfo> protectedApps = new HashMap<>();
    private RelativeLayout loadingLayout;
    private TextView appsText;
    private Button saveButton;
    private ProfileHelper profileHelper;
    private RelativeLayout savePowerAnimationLayout;
    private LottieAnimationView scanningAnimation;
    /**
     * Ordered copy of selectedApps, built just before the icon sequence so animateAppIcon can walk
     * it by index.
     */
    private List<AppInfo> finishApps = new ArrayList<>();

    /**
     * Set on back press so the pending animateAppIcon chain stops at its next step.
     */
    private boolean leaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        inflater = LayoutInflater.from(this);
        adapter = new AppListAdapter();
        this.packageManager = getPackageManager();
        this.profileHelper = ProfileHelper.create(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.battery_main)));
        }

        // Without usage access the app list cannot be read, so the system settings screen is
        // opened and onActivityResult decides what happens next.
        if (!AppTaskManager.getInstance(this).isUsageAccessAllowed(this)) {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
            // The guide dialog is started 300 ms later so it opens after the settings screen has
            // launched.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BatterySaverActivity.this, GuideDialogActivity.class);
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
        } else {
            initViews();
        }
        // These assignments run after initViews, so the adapter field now points to a new
        // instance; loadApps attaches the field's current adapter to the list again before showing
        // items.
        this.inflater = LayoutInflater.from(this);
        this.packageManager = getPackageManager();
        this.profileHelper = ProfileHelper.create(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF4B545B)));
        }
        appsText = findViewById(R.id.apps);
        adapter = new AppListAdapter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees whatever the shared AdManager holds for this screen, including any ad requested in
        // loadAd.
        AdManager.getInstance(this).release();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.main_title_text);
        scanningLayout = findViewById(R.id.scanning_layout);
        scanningAnimation = findViewById(R.id.scanning_lottie);
        loadingLayout = findViewById(R.id.loading_progress);
        contentLayout = findViewById(R.id.content_layout);
        savePowerAnimationLayout = findViewById(R.id.savepower_animation_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        savePowerAnimationLayout.setVisibility(View.GONE);
        appList = findViewById(R.id.app_list);
        appList.setAdapter(adapter);
        appList.setVisibility(View.GONE);
        saveButton = findViewById(R.id.save_power);
        saveButton.setOnClickListener(this);
        appsText = findViewById(R.id.apps);
        findViewById(R.id.back_button).setOnClickListener(this);
        // A full scan runs only when more than 300000 ms (five minutes) have passed since the
        // timestamp stored at the end of the last run; otherwise the finish screen is shown
        // directly with an empty description.
        if (System.currentTimeMillis() - PreferenceStore.getOrCreate(this).getBatterySave() > 5 * 60 * 1000) {
            titleText.setTextColor(getResources().getColor(R.color.colorWhite));
            backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
            scanningLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            scanningAnimation.playAnimation();
            scanningAnimation.loop(true);
            scanningAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                // The scan starts when the looping animation first repeats, so the user sees one
                // full cycle first. The listener removes itself so the apps are loaded only once
                // even though the animation keeps looping.
                @Override
                public void onAnimationRepeat(Animator animation) {
                    scanningAnimation.removeAnimatorListener(this);
                    loadApps();
                    updateBattery();
                }
            });
        } else {
            showFinish("");
        }
    }

    @Override
    public void onBackPressed() {
        // Setting leaving before finishing lets animateAppIcon stop its delayed chain.
        leaving = true;
        super.onBackPressed();
        Intent intent = new Intent();
        // Tells other parts of the app that this screen was left by the back key; the action is
        // the package name followed by BACK_ACTION.
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Loads the running apps on a worker thread, picks the default selection, then switches the UI
     * on the main thread.
     */
    private void loadApps() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // addAll appends, so the list holds only this scan as long as it starts empty,
                // which it does because loadApps runs once per initViews.
                BatterySaverActivity.this.apps.addAll(AppTaskManager.getInstance(BatterySaverActivity.this).getRunningApps(BatterySaverActivity.this));
                Set<String> whitelist = PreferenceStore.getInstance().getTaskKillerWhiteList();

                // Each running app is selected unless it is on the task killer whitelist; an app
                // already in the map is skipped, so duplicates in the list keep their first entry.
                for (AppInfo app : BatterySaverActivity.this.apps) {
                    if (BatterySaverActivity.this.selectedApps.containsKey(app.packageName) || whitelist.contains(app.packageName)) {
                        continue;
                    }

                    BatterySaverActivity.this.selectedApps.put(app.packageName, app);
                }
                // Copied after the loop, so protectedApps holds exactly the automatic selection
                // and the later checkbox changes do not affect it.
                BatterySaverActivity.this.protectedApps.putAll(BatterySaverActivity.this.selectedApps);
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.VISIBLE);
                        scanningLayout.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            BatterySaverActivity.this.getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(BatterySaverActivity.this.getResources().getColor(R.color.color_FFFAFAFA)));
                        }
                        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                        backButton.setImageResource(R.drawable.ic_arrow_back);
                        scanningAnimation.pauseAnimation();
                        // With nothing running there is nothing to save, so the finish screen
                        // shows the optimized text instead of the app count.
                        if (apps == null || apps.size() == 0) {
                            BatterySaverActivity.this.showFinish(BatterySaverActivity.this.getResources().getString(R.string.optimized));
                            return;
                        }
                        saveButton.setEnabled(true);
                        loadingLayout.setVisibility(View.GONE);
                        appList.setVisibility(View.VISIBLE);
                        savePowerAnimationLayout.setVisibility(View.GONE);
                        adapter.setItems(BatterySaverActivity.this.apps);
                        adapter.setListener(BatterySaverActivity.this);
                        appList.setAdapter(adapter);
                        // Fires the selection callback once by hand, so the counter and the save
                        // button match the automatic selection before the user touches any
                        // checkbox.
                        adapter.getListener().onSelectionChanged(selectedApps.size());
                        adapter.notifyDataSetChanged();
                        saveButton.setOnClickListener(BatterySaverActivity.this);
                        updateAppCount();
                    }
                });
            }
        });
    }

    /**
     * Shows the number of running apps (not the number selected) inside the HTML string resource,
     * and applies the bundled font to the selected-count text.
     */
    private void updateAppCount() {
        ((TextView) findViewById(R.id.apps)).setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        ((TextView) findViewById(R.id.consuming_power_apps))
                .setText(Html.fromHtml(String.format(getResources().getString(R.string.app_are_consuming_power), "" + apps.size())));
    }

    private void updateBattery() {
        BatteryView batteryView = findViewById(R.id.battery_view);
        // Registering a null receiver for the sticky battery broadcast just returns its last
        // Intent without subscribing.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Turns the raw level into a percentage of the reported scale, e.g. level 3 on a scale of
        // 5 gives 300 / 5 = 60 percent.
        int percent = (level * 100) / scale;
        batteryView.setPercent(percent);
        ((TextView) findViewById(R.id.battery_usage)).setText(percent + "%");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.save_power) {
            // Disabled at once so a second tap cannot start the animation sequence twice.
            saveButton.setEnabled(false);
            startListAnimation();
        }
    }

    /**
     * Plays the delete layout animation over the list rows, then hands over to the explode
     * sequence.
     */
    private void startListAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listview_itemdelete_anim);
        appList.setLayoutAnimation(controller);
        appList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing the shared list as the animation starts empties the adapter too, so the
                // list is blank once the row animation ends.
                apps.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the view changes when the activity is already closing, since the callback
                // can arrive after that.
                if (isFinishing()) {
                    return;
                }
                Animation out_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                appList.setAnimation(out_anim);
                out_anim.start();
                appList.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                savePowerAnimationLayout.setVisibility(View.VISIBLE);
                startExplodeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appList.startLayoutAnimation();
    }

    /**
     * Sets the header for the light background, starts the looping animation and copies the
     * selected apps into finishApps before stepping through their icons.
     */
    private void startExplodeAnimation() {
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
        backButton.setImageResource(R.drawable.ic_arrow_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
        }

        final LottieAnimationView lottieView = findViewById(R.id.lottie_animation);
        lottieView.playAnimation();
        lottieView.loop(true);
        final ImageView explodeView = findViewById(R.id.explode_view);
        final TextView doneAppsText = findViewById(R.id.done_apps);
        // HashMap iteration order is not defined, so the icons come in no particular order, but
        // each selected app appears exactly once.
        Iterator<String> iterator = selectedApps.keySet().iterator();
        finishApps.clear();
        while (iterator.hasNext()) {
            String key = iterator.next();
            AppInfo current = selectedApps.get(key);
            finishApps.add(current);
        }

        animateAppIcon(explodeView, doneAppsText, 0);
    }

    /**
     * Shows one app icon per call and schedules the next call with index + 1, so the whole list
     * plays as a chain of delayed steps on the main thread.
     */
    private void animateAppIcon(final ImageView icon, final TextView label, final int index) {
        if (leaving) {
            return;
        }
        // Longer lists step through the icons faster
        int interval = 1000;
        // The tiers are checked in rising order so the largest one met wins: 45 apps give 800 ms
        // per icon and 120 apps give 400 ms.
        if (finishApps.size() > 30) {
            interval = 800;
        }
        if (finishApps.size() > 60) {
            interval = 600;
        }
        if (finishApps.size() > 90) {
            interval = 400;
        }

        // Past the last icon (or at once when finishApps is empty) the run is recorded: the
        // saved-app count, the time that initViews checks against five minutes, and an incremented
        // run counter.
        if (index >= finishApps.size()) {
            PreferenceStore.getOrCreate(this).setBatterySaveApps(selectedApps.size());
            PreferenceStore.getOrCreate(this).setBatterySave(System.currentTimeMillis());
            int count = PreferenceStore.getInstance().getOperatorTimes();
            count = count + 1;
            PreferenceStore.getOrCreate(this).setOperatorTimes(count);
            showFinish("");
            return;
        }
        // For example the third of 45 icons shows 3/45 apps.
        label.setText(index + 1 + "/" + finishApps.size() + " apps");
        // The view is reused for every app, so the previous animation, scale and alpha are reset
        // before the next icon is shown.
        icon.clearAnimation();
        icon.setScaleX(1);
        icon.setScaleY(1);
        icon.setAlpha(1f);
        Drawable drawable = null;
        // An icon already loaded with the app is used first; otherwise it is read from
        // PackageManager, and an uninstalled package leaves drawable null, which clears the image.
        if (finishApps.get(index).icon != null) {
            drawable = finishApps.get(index).icon;
        } else {
            try {
                drawable = packageManager.getApplicationInfo(finishApps.get(index).packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        icon.setImageDrawable(drawable);
        final Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.image_bottom_in);
        icon.setAnimation(bottomIn);
        bottomIn.setInterpolator(new LinearInterpolator());
        bottomIn.start();
        // Copied into a final variable so the anonymous listener can use the interval picked
        // above.
        final int nextInterval = interval;
        bottomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                    }
                }, 200);
                // The next step waits the chosen interval after this icon's entry animation ends,
                // and is dropped if the activity is finishing by then.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        animateAppIcon(icon, label, index + 1);
                    }
                }, nextInterval);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Inflates the half-screen ad layout and puts it into parent only when the ad has loaded,
     * replacing anything parent held; if no load callback comes, parent keeps its current
     * children.
     */
    private void loadAd(RelativeLayout parent) {
        View adView = LayoutInflater.from(BatterySaverActivity.this).inflate(R.layout.ad_half_screen_layout, null, false);
        AdManager.getInstance(BatterySaverActivity.this).loadAd(BatterySaverActivity.this, 0, adView, false, getResources().getInteger(R.integer.AD_CARD_1), new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adsSource, Object ad) {
                parent.removeAllViews();
                parent.addView(adView);
            }
        });
    }

    /**
     * Moves the finish animation's result block up and fades out the Lottie view, then shows the
     * image and the ad container.
     */
    private void showResult(final LottieAnimationView lottie, View finishLayout, String description) {
        TextView appNum = finishLayout.findViewById(R.id.apps_num);
        appNum.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        // The count shown is the value saved by the last completed run, which is why it can be
        // shown when initViews skips the scan.
        appNum.setText(PreferenceStore.getOrCreate(this).getBatterySaveApps() + "");
        TextView optimizedText = finishLayout.findViewById(R.id.optimized);
        TextView desc = finishLayout.findViewById(R.id.description);
        LinearLayout result = finishLayout.findViewById(R.id.result_layout);
        result.setVisibility(View.VISIBLE);
        final RelativeLayout adContainer = finishLayout.findViewById(R.id.ad_container);
        final ImageView image = finishLayout.findViewById(R.id.image);
        // The shift is half of the screen width minus a margin: on a 1080 px screen at 3x density,
        // 48 dp is 144 px, so the block moves up (1080 - 144) / 2 = 468 px.
        int screenWidth = DisplayUtils.getScreenWidth();
        int height = screenWidth - DisplayUtils.dpToPx(this, 48);
        int yTranslation = height / 2;
        // Only whether description is empty matters here; its text is not shown. A non-empty one
        // shows the optimized label and uses a 72 dp margin, 432 px in the same example.
        if (!TextUtils.isEmpty(description)) {
            appNum.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            optimizedText.setVisibility(View.VISIBLE);
            yTranslation = screenWidth - DisplayUtils.dpToPx(this, 72);
            yTranslation = yTranslation / 2;
        } else {
            appNum.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            optimizedText.setVisibility(View.GONE);
        }
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(result, "translationY", -yTranslation);
        objectAnimator.setDuration(1500);
        objectAnimator.start();
        // The Lottie view moves up by half the screen width (integer division, so 1080 gives 540)
        // while fading out over the same 1500 ms.
        ObjectAnimator lottieAnimator = ObjectAnimator.ofFloat(lottie, "translationY", -DisplayUtils.getScreenWidth() / 2);
        lottieAnimator.setDuration(1500);
        lottieAnimator.start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(lottie, "alpha", 1.0f, 0.0f);
        animator.setDuration(1500);
        animator.start();
        adContainer.setVisibility(View.VISIBLE);
        loadAd(adContainer);
        adContainer.startAnimation(AnimationUtils.loadAnimation(BatterySaverActivity.this, R.anim.push_result_animation));
        // The listener is added after start, which still works because an ObjectAnimator started
        // on the main thread runs its first frame later, so onAnimationEnd still arrives.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                image.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(BatterySaverActivity.this, R.anim.result_image_translation);
                image.startAnimation(anim);
                lottie.setVisibility(View.INVISIBLE);
                if (isFinishing()) {
                    return;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Restyles the header for the white finish layout and plays its animation once; showResult
     * runs when that animation ends, unless the activity is finishing.
     */
    private void showFinish(String description) {
        backButton.setImageResource(R.drawable.ic_arrow_back);
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
        }
        final View finishLayout = findViewById(R.id.save_battery_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView finishAnimation = finishLayout.findViewById(R.id.finish_animation);
        finishAnimation.playAnimation();
        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                } else {
                    showResult(finishAnimation, finishLayout, description);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * List adapter that draws one row per running app and keeps each row's checkbox in step with
     * selectedApps.
     */
    private class AppListAdapter extends BaseAdapter {
        private List<AppInfo> items = new ArrayList<>();
        SelectionAdapter.SelectionListener listener;

        public SelectionAdapter.SelectionListener getListener() {
            return listener;
        }

        public void setListener(SelectionAdapter.SelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps a reference to the given list rather than a copy, so later changes to that list
         * show after notifyDataSetChanged.
         */
        private void setItems(List<AppInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view holder pattern: a new row is inflated only when no recycled view is given,
         * and the looked-up child views are kept in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tasklist_item_green, null);
                holder = new ViewHolder();
                holder.protectIcon = convertView.findViewById(R.id.list_protect);
                holder.icon = convertView.findViewById(R.id.iv_app_icon);
                holder.nameText = convertView.findViewById(R.id.tv_app_name);
                holder.memoryText = convertView.findViewById(R.id.tv_memory);
                holder.checkBox = convertView.findViewById(R.id.cb_app_checkbox);
                holder.bottomView = convertView.findViewById(R.id.list_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AppInfo app = items.get(position);
            holder.icon.setImageDrawable(app.icon);
            holder.nameText.setText(app.label);
            long ram = app.memorySize;
            // A memory size of -1 hides the text; the value is still formatted and set in that
            // case.
            if (app.memorySize == -1) {
                holder.memoryText.setVisibility(View.GONE);
            } else {
                holder.memoryText.setVisibility(View.VISIBLE);
            }
            // The stored size is multiplied by 1024 before formatting, so one stored unit counts
            // as 1024 units in SizeFormatter.
            String appMem = SizeFormatter.format(ram * 1024L);
            holder.memoryText.setText(appMem);
            // The listener is replaced before setChecked below, so the checked state set for a
            // recycled row updates this app and not the app the row showed earlier. That
            // setChecked call also fires this listener, which writes back the same state and
            // reports the count again.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "onCheckedChanged isChecked:" + isChecked);
                    }
                    if (isChecked) {
                        selectedApps.put(app.packageName, app);
                    } else {
                        selectedApps.remove(app.packageName);
                    }
                    listener.onSelectionChanged(selectedApps.size());
                }
            });
            holder.checkBox.setChecked(selectedApps.containsKey(app.packageName));
            // Apps left out of the automatic selection, which are the whitelisted ones, get the
            // protect icon; auto-selected apps keep the row space but hide it.
            if (!protectedApps.containsKey(app.packageName)) {
                holder.protectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.protectIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            public CheckBox checkBox;
            public ImageView icon;
            public TextView nameText;
            public TextView memoryText;
            public View bottomView;
            public ImageView protectIcon;
        }
    }

    @Override
    public void onSelectionChanged(int numSelected) {
        appsText.setText(numSelected + "");
        appsText.invalidate();
        saveButton.setEnabled(numSelected == 0 ? false : true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AppTaskManager.getInstance(this).isUsageAccessAllowed(this)) {
            initViews();
        } else {
            finish();
        }
    }
}
