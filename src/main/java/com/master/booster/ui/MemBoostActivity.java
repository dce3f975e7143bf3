/*
 * Scans running apps, lets the user pick which to boost, plays removal and boost animations, then
 * records boost statistics and hands the chosen package names to MemoryUtils.boost before showing
 * a result screen with an ad card. onCreate first checks usage access; without it the settings
 * screen and a guide dialog are opened and onActivityResult re-enters initData. initData rescans
 * only when the last boost is at least five minutes old, and scanApps does its work on a worker
 * thread before posting the results back to fill the list. A boost click runs startBoost, then
 * animateListRemoval, then finishBoost, whose delayed task writes preferences and calls boost. The
 * selectedApps map, keyed by package name, is shared by the scan, the row check images, the memory
 * sums and the boost itself.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.adapter.SelectionAdapter;
import com.master.booster.config.DebugFlags;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;
import com.master.booster.model.AppInfo;
import com.master.booster.util.ThreadUtils;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.apptask.MemoryUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.view.MemoryLayout;
import helper.profile.ProfileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MemBoostActivity extends BaseActivity implements View.OnClickListener, SelectionAdapter.SelectionListener {
    private static final String TAG = MemBoostActivity.class.getSimpleName();

    /**
     * Rows shown by AppListAdapter. Filled on the main thread from the scan result and cleared
     * when the removal animation starts.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>();

    private ListView appListView;
    private AppListAdapter adapter;
    private Button boostButton;
    private MemoryLayout memoryView;
    private PackageManager packageManager;
    /**
     * Two slots read as used memory (index 0) and total memory (index 1) by updateUsedMemory and
     * updateUsage. Both are zero until scanApps replaces the array with
     * MemoryUtils.getMemoryInfo().
     */
    private int[] systemMemory = new int[]{0, 0};
    private TextView titleView, usedMemoryText;
    private RelativeLayout scanningLayout, contentLayout;
    private ValueAnimator scanAnimator;
    private ProfileHelper helper;
    /**
     * True when the last boost was at least five minutes ago. When false, memory text and percent
     * subtract the last cleaned amount; startBoost sets it to false.
     */
    private boolean needScan;
    private LottieAnimationView scanningAnimation, boostAnimationView;
    /**
     * Package name to app for every currently checked row. Written by the scan worker and by row
     * clicks; its size drives the boost button and the memory view count.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<>();
    /**
     * Snapshot of the pre-selected apps taken right after the scan. Rows whose package is absent
     * from it show the protect icon.
     */
    private HashMap<String, AppInfo> initialSelectedApps = new HashMap<>();
    private int colorNormal = 0xFF0091EA, colorWarning = 0xFFFF8542, colorDanger = 0xFFEB5242;
    private RelativeLayout progressLayout, boostAnimationLayout;
    /**
     * Read from the launching intent (default true) and forced to true once usage access is
     * granted; chooses whether the scanning animation plays.
     */
    private boolean showAnimation = true;
    /**
     * Ordered copy of selectedApps taken in finishBoost, used for the "n/m apps" counter, the icon
     * shown and the package list handed to boost.
     */
    private ArrayList<AppInfo> doneApps = new ArrayList<>();
    /**
     * Set in onBackPressed; showDoneApp stops updating views once it is true.
     */
    private boolean backPressed = false;
    private ImageView titleBackButton;
    /**
     * Whitelisted package names loaded by the scan worker; these apps are never pre-selected.
     */
    private Set<String> protectedPackages;

    private LayoutInflater inflater;

    /**
     * Counts an integer from 0 up to percent over 1500 ms, writing each value into usageView and
     * refreshing memoryView with the current selection size on every frame. For 12 the text steps
     * 0, 1, ... 12.
     */
    private void animatePercent(int percent, final TextView usageView, final TextView unitView, RelativeLayout layout) {
        ValueAnimator animator = ValueAnimator.ofInt(0, percent);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                int percent = (Integer) anim.getAnimatedValue();
                // ofInt interpolates toward a negative target through negative values, so those
                // frames are shown as 0.
                if (percent < 0) {
                    percent = 0;
                }
                if (DebugFlags.enabled) {
                    Log.d(TAG, "percent:" + percent);
                }
                // Uses the selection size, not the animated value, so the memory view reflects
                // checked apps while only the text counts up.
                memoryView.setMemUsage(selectedApps.size());

                if (usageView != null) {
                    usageView.setText("" + percent);
                }
            }
        });

        // 添加播放动画的监听
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback only guards against a finishing activity; no further work
                // follows.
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
        animator.start();
    }

    /**
     * Show the app about to be boosted
     */
    private void showDoneApp(final ImageView image, final TextView appCount, final int index) {
        // After back is pressed the views may be torn down, so nothing is updated.
        if (backPressed) {
            return;
        }
        // Index is zero-based; index 0 with five done apps shows "1/5 apps". Callers must pass a
        // valid index into a non-empty doneApps.
        appCount.setText(index + 1 + "/" + doneApps.size() + " " + "apps");

        // Resets scale and alpha to full in case an earlier animation left the view shrunk or
        // faded.
        image.clearAnimation();
        image.setScaleX(1.0f);
        image.setScaleY(1.0f);
        image.setAlpha(1.0f);

        // Falls back to loading the icon through PackageManager when the scan gave none; if the
        // package is gone the drawable stays null and the image is cleared.
        Drawable drawable = doneApps.get(index).icon;
        if (drawable == null) {
            try {
                drawable = packageManager.getApplicationInfo(doneApps.get(index).packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        image.setImageDrawable(drawable);

    }


    private void loadAdCard(final RelativeLayout adContainer) {

        // The ad layout is inflated up front but only put into the container inside onAdLoaded, so
        // the container keeps its earlier content until an ad actually arrives.
        final View adLayout = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        AdManager.getInstance(this).loadAd(this, 0, adLayout, false, getResources().getInteger(R.integer.AD_CARD_1), new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adsSource, Object ad) {
                adContainer.removeAllViews();
                adContainer.addView(adLayout);
            }
        });
    }

    private void updateUsedMemory(TextView usedOfAllView) {

        // Sums the memory of every listed app and adds the system used figure. Example: apps of
        // 200 and 300 plus used 1500 give 2000; with needScan false and a last cleaned value of
        // 400 the shown figure is 1600.
        int appMem = 0;
        for (AppInfo app : appList) {
            appMem += app.memorySize;
        }

        String total = SizeFormatter.formatMemory(systemMemory[1]);
        if (DebugFlags.enabled) {
            Log.e(TAG, "Total Memory: " + systemMemory[1]);
            Log.e(TAG, "Usage Memory: " + systemMemory[0]);
        }
        appMem += systemMemory[0];
        String used = SizeFormatter.formatMemory(needScan ? appMem : appMem - PreferenceStore.getInstance().getLastCleanMem());

        // Writes into the usedMemoryText field as "used / total", both formatted by
        // SizeFormatter.formatMemory.
        usedMemoryText.setText(used + " / " + total);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskManager.setTaskIcon(this);
        setContentView(R.layout.activity_mem_boost);
        // Status bar colours need API 21 or later, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.boost_main)));
        }

        packageManager = getPackageManager();
        helper = ProfileHelper.getInstance(this);

        Intent intent = getIntent();
        showAnimation = intent.getBooleanExtra("show_animation_extra", true);

        // Check special permission
        if (!AppTaskManager.getInstance(this).isUsageAccessAllowed(this)) {

            // show guide page
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent noPermisionIntent = new Intent(MemBoostActivity.this, GuideDialogActivity.class);
                    noPermisionIntent.putExtra("permission", 3);
                    startActivity(noPermisionIntent);
                }
            }, 300);
            // Request code 100; onActivityResult does not check the code and re-tests access
            // itself.
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
        } else {
            initData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees whatever AdManager holds for this activity's ad loads.
        AdManager.getInstance(this).release();
    }

    private void initData() {
        // Must be set before any adapter row is built, since getView inflates with it.
        inflater = LayoutInflater.from(getApplicationContext());
        PreferenceStore store = PreferenceStore.getInstance();
        long lastBoostTime = store.getLastBoostedTime();
        // Rescan when the last boost was at least five minutes ago
        needScan = System.currentTimeMillis() - lastBoostTime >= 300000L;
        if (needScan) {
            // When initData runs on the main thread, as from onCreate, the posted scan result
            // cannot run before initViews below has assigned the views it uses.
            scanApps();
        }
        initViews();

        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with id 10086; a different id would leave it in the
        // shade.
        nm.cancel(10086);
    }

    /**
     * Init the layout and animation
     */
    private void initViews() {
        scanningLayout = findViewById(R.id.scanning_layout);
        contentLayout = findViewById(R.id.content_layout);
        appListView = findViewById(R.id.lv_tasklist);
        titleBackButton = findViewById(R.id.main_title_left_button);
        titleBackButton.setOnClickListener(this);
        titleView = findViewById(R.id.main_title_text);
        titleView.setText(getResources().getString(R.string.phone_boost));
        boostButton = findViewById(R.id.btn_boost);
        memoryView = findViewById(R.id.mr_used_percent);
        boostAnimationLayout = findViewById(R.id.boost_animation_layout);
        boostAnimationView = findViewById(R.id.boost_animation);
        // Screen height in dp picks the Lottie scale: 360 dp or less uses 0.8, anything taller
        // uses 1.4.
        int height = DisplayUtils.pxToDp(this, DisplayUtils.getScreenHeight());
        if (height <= 360) {
            boostAnimationView.setScale(0.8F);
        } else {
            boostAnimationView.setScale(1.4F);
        }
        usedMemoryText = findViewById(R.id.tv_memory_used);

        // Stays disabled until the scan result arrives or the selection becomes non-empty.
        boostButton.setEnabled(false);
        adapter = new AppListAdapter();
        adapter.setListener(this);
        appListView.setAdapter(adapter);
        memoryView.setMemUsage(0);

        progressLayout = findViewById(R.id.progress_bar_layout);
        // Three paths: no rescan shows the finish screen at once; rescan with animation plays the
        // scanning Lottie; rescan without it shows the list directly.
        if (!needScan) {
            showContent();
        } else {
            if (showAnimation) {
                // Play scan animation
                adapter.notifyDataSetChanged();
                titleView.setTextColor(getResources().getColor(R.color.colorWhite));
                titleBackButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);

                scanningAnimation = findViewById(R.id.scanning_lottie);
                // Repeat is set to infinite right after, so the repeat callback fires once each
                // full pass; the first one swaps to the content layout.
                scanningAnimation.loop(false);
                scanningLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                scanningAnimation.setRepeatMode(ValueAnimator.RESTART);
                scanningAnimation.setRepeatCount(ValueAnimator.INFINITE);
                int scaleDp = DisplayUtils.pxToDp(this, DisplayUtils.getScreenHeight());
                float ratio = (float) scaleDp / 360;
                if (DebugFlags.enabled) {
                    Log.d(TAG, "scanning animation scale:" + ratio);
                }
                scanningAnimation.playAnimation();
                scanningAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Cancelling the scanning Lottie also cancels scanAnimator when one
                        // exists.
                        if (scanAnimator != null) {
                            scanAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // cancel the animation
                        scanningAnimation.pauseAnimation();
                        scanningLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        titleView.setTextColor(getResources().getColor(R.color.colorBlack));
                        titleBackButton.setImageResource(R.drawable.ic_arrow_back);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = MemBoostActivity.this.getWindow();
                            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
                        }
                    }
                });

                TextView percentView = findViewById(R.id.usage_percent);
                TextView unitView = findViewById(R.id.unit);

                percentView.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
                unitView.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
            } else {
                // Without the animation the content shows immediately, with the same white status
                // bar the animated path ends on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = MemBoostActivity.this.getWindow();
                    window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
                }
                scanningLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * An empty text makes playResultAnimation show the boosted-app count and description rather
     * than the optimized label.
     */
    private void showContent() {
        scanningLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        showFinishResult("");

    }

    /**
     * Scan the RAM info
     */
    private void scanApps() {
        // The worker reads the whitelist, memory info and running apps off the main thread, then
        // posts back to fill appList and update the screen.
        synchronized (appList) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    protectedPackages = PreferenceStore.getInstance().getTaskKillerWhiteList();
                    systemMemory = MemoryUtils.getMemoryInfo();
                    // Copied into a fresh list captured by the main-thread runnable, which appends
                    // it to appList.
                    final List<AppInfo> runningApps = new ArrayList<AppInfo>(AppTaskManager.getInstance(MemBoostActivity.this).getRunningApps(getApplicationContext()));

                    // Pre select all apps that are not protected
                    for (AppInfo app : runningApps) {
                        // A whitelisted package is removed so it stays unchecked even if
                        // selectedApps already held it; every other running app is pre-selected.
                        if (protectedPackages.contains(app.packageName)) {
                            selectedApps.remove(app.packageName);
                        } else {
                            selectedApps.put(app.packageName, app);
                        }
                    }

                    // Taken after the loop so it holds exactly the pre-selected set that getView
                    // compares against for the protect icon.
                    initialSelectedApps.putAll(selectedApps);
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            appList.addAll(runningApps);
                            Log.d("applist", appList.size()+" ");
                            // No running apps means nothing to boost: the finish screen shows the
                            // optimized text and the boost button stays disabled.
                            if (appList == null || appList.size() == 0) {
                                showFinishResult(getResources().getString(R.string.optimized));
                                return;
                            }
                            // Only now does the button get its listener, so clicks before the scan
                            // finishes do nothing.
                            boostButton.setEnabled(true);
                            boostButton.setOnClickListener(MemBoostActivity.this);
                            progressLayout.setVisibility(View.GONE);
                            TextView percentView = findViewById(R.id.usage_percent);
                            TextView unitView = findViewById(R.id.unit);
                            TextView usages = findViewById(R.id.used_of_all);
                            percentView.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
                            unitView.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
                            RelativeLayout usageLayout = findViewById(R.id.usage_layout);
                            // Refreshes the memory text, starts the count animation, redraws rows,
                            // and reports the pre-selected count so the button state matches it.
                            updateUsedMemory(usages);
                            updateUsage(percentView, unitView, usageLayout);
                            adapter.notifyDataSetChanged();
                            adapter.listener.onSelectionChanged(selectedApps.size());

                        }
                    });
                }
            });
        }
    }

    private void startBoost() {
        // Cleared first so later memory text and percent treat the last cleaned amount as already
        // freed.
        needScan = false;

        // An empty selection only shows a toast; nothing is animated or killed.
        if (selectedApps.size() == 0) {
            Toast.makeText(this, R.string.please_choose_app, Toast.LENGTH_SHORT).show();
        } else {
            animateListRemoval();
        }
    }

    /**
     * Make the items being removed slowly
     */
    private void animateListRemoval() {
        // Plays the item-delete layout animation over the list's rows.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listview_itemdelete_anim);
        appListView.setLayoutAnimation(controller);

        // Listen for the end of the removal animation
        appListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing appList at the start lets the rows animate out while the adapter
                // reports no items; selectedApps is left intact because finishBoost still needs
                // it.
                appList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A finishing activity skips the boost sequence entirely.
                if (isFinishing()) {
                    return;
                }
                titleView.setTextColor(getResources().getColor(R.color.colorBlack));
                titleBackButton.setImageResource(R.drawable.ic_arrow_back);
                finishBoost();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        appListView.startLayoutAnimation();
    }

    private void finishBoost() {

        // Hides the memory panel and list, fades in the looping boost Lottie, and shows the first
        // app about to be boosted.
        findViewById(R.id.rl_memory_info).setVisibility(View.GONE);
        Animation disAppearAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        Animation alphaAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        appListView.setAnimation(disAppearAnim);
        disAppearAnim.start();
        appListView.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);
        boostAnimationLayout.setVisibility(View.VISIBLE);
        boostAnimationView.setAnimation(alphaAnim);
        alphaAnim.start();
        boostAnimationView.loop(true);
        boostAnimationView.playAnimation();
        final ImageView image = findViewById(R.id.explode_view);

        final TextView appCount = findViewById(R.id.done_apps);
        // HashMap iteration order, so doneApps follows no particular order such as name or size.
        Iterator<String> iter = selectedApps.keySet().iterator();

        doneApps.clear();
        while (iter.hasNext()) {
            String key = iter.next();
            doneApps.add(selectedApps.get(key));
        }
        // Safe to take index 0 because startBoost only reaches here with at least one selected
        // app.
        showDoneApp(image, appCount, 0);
        // After 3500 ms the boost is recorded and performed; leaving the screen before then skips
        // both.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                Intent intent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(intent);

                // Saved space grows by the cleanable memory scaled by 1024, the same factor the
                // rows use when formatting memorySize. Example: 10240 plus 500 times 1024 gives
                // 522240.
                long saveSpace = PreferenceStore.getOrCreate(MemBoostActivity.this).getSaveSpace();
                long cleanMemory = PreferenceStore.getOrCreate(MemBoostActivity.this).getCanCleanMem() * 1024L;
                saveSpace = saveSpace + cleanMemory;
                PreferenceStore.getOrCreate(MemBoostActivity.this).setSaveSpace(saveSpace);
                // Increments the stored boost count and stamps both times; the boosted time
                // restarts the five-minute window initData checks.
                int operatorTimes = PreferenceStore.getInstance().getOperatorTimes();
                PreferenceStore.getInstance().setOperatorTimes(operatorTimes + 1);
                PreferenceStore.getInstance().setLastBoostedTime(System.currentTimeMillis());
                PreferenceStore.getInstance().setOperateTime(System.currentTimeMillis());
                boostAnimationView.pauseAnimation();
                showFinishResult("");
                List<String> needClean = new ArrayList<String>();

                // Keeps only packages still present in selectedApps, in doneApps order.
                for (AppInfo app : doneApps) {
                    if (selectedApps.containsKey(app.packageName)) {
                        needClean.add(app.packageName);
                    }
                }
                // Boost
                MemoryUtils.boost(MemBoostActivity.this, needClean);
            }
        }, 3500);
    }

    /**
     * Sums memory of listed apps that are selected. Example: A 100 checked, B 200 unchecked, C 50
     * checked give 150; an empty appList gives 0.
     */
    private int calcCleanMemory() {
        int cancleanMem = 0;
        for (AppInfo app : appList) {
            if (selectedApps.containsKey(app.packageName)) {
                cancleanMem += app.memorySize;
            }
            if (DebugFlags.enabled) {
                Log.d(TAG, "info.packageName:" + app.packageName + ",memory:" + app.memorySize + ",cancleanMem:" + cancleanMem);
            }
        }
        if (DebugFlags.enabled) {
            Log.d(TAG, ",cancleanMem:" + cancleanMem);
        }
        return cancleanMem;
    }

    private void playResultAnimation(final LottieAnimationView animationView, final View finishLayout,
                                     final String optimizeText) {
        TextView boostSaveApps = finishLayout.findViewById(R.id.boosted);
        boostSaveApps.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));

        TextView optimized = finishLayout.findViewById(R.id.optimized);
        TextView description = finishLayout.findViewById(R.id.description);

        // Shows the selection size stored by onClick at boost time.
        int boostApps = PreferenceStore.getOrCreate(this).getBoostSaveApps();
        boostSaveApps.setText(boostApps + "  " + getResources().getString(R.string.apps));

        final LinearLayout resultLayout = finishLayout.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);

        final RelativeLayout adContainer = finishLayout.findViewById(R.id.ad_container);

        final ImageView imageView = finishLayout.findViewById(R.id.image);

        int width = DisplayUtils.getScreenWidth();
        // Moves the result block up by half of the width left after a 56 dp margin. Example: 1080
        // px wide at density 3, 56 dp is 168 px, giving 456 px; the optimized case uses 72 dp, 216
        // px, giving 432 px.
        int translationY = (width - DisplayUtils.dpToPx(MemBoostActivity.this, 56)) / 2;
        // A non-empty text means nothing was boosted, so the optimized label replaces the count
        // and description.
        if (!TextUtils.isEmpty(optimizeText)) {
            boostSaveApps.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            optimized.setVisibility(View.VISIBLE);
            translationY = (width - DisplayUtils.dpToPx(MemBoostActivity.this, 72)) / 2;
        } else {
            boostSaveApps.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            optimized.setVisibility(View.GONE);
        }

        ObjectAnimator textAnimator = new ObjectAnimator();

        textAnimator = ObjectAnimator.ofFloat(resultLayout, "translationY", -translationY);

        textAnimator.setDuration(1500);
        // set the animation interpolator
        textAnimator.setInterpolator(new LinearInterpolator());
        textAnimator.start();

        // The finish Lottie slides up by half the screen width and fades out over the same 1500 ms
        // as the text.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(animationView, "translationY", -DisplayUtils.getScreenWidth() / 2);
        translateAnimator.setDuration(1500);
        // set the animation interpolator
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animationView, "alpha", 1, 0);

        alphaAnimator.setDuration(1500);
        //show the result layout animation
        alphaAnimator.start();

        textAnimator.setInterpolator(new LinearInterpolator());
        // The container is shown and animated in straight away; the ad view only fills it once
        // loaded.
        adContainer.setVisibility(View.VISIBLE);
        // Load ad
        loadAdCard(adContainer);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_result_animation);
        adContainer.startAnimation(animation);
        // Added after start but well within the 1500 ms run, so the end callback still fires.
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                // Once the text settles, the result image animates in and the faded Lottie is
                // hidden.
                imageView.setVisibility(View.VISIBLE);
                Animation resultAnimation = AnimationUtils.loadAnimation(MemBoostActivity.this, R.anim.result_image_translation);
                imageView.startAnimation(resultAnimation);
                animationView.setVisibility(View.INVISIBLE);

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

    @Override
    public void onSelectionChanged(int count) {
        // The button is enabled only while at least one app is checked.
        boostButton.setEnabled(count != 0);
    }

    /**
     * Builds rows from appList; check images mirror selectedApps and the protect icon marks
     * packages outside initialSelectedApps.
     */
    private class AppListAdapter extends BaseAdapter {

        /**
         * Set to the activity in initViews; row clicks and the scan result call it with the
         * selection size.
         */
        SelectionAdapter.SelectionListener listener;

        public void setListener(SelectionAdapter.SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view gets a holder stored in its tag, and a reused view
            // reads it back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tasklist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.iv_app_icon);
                viewHolder.protectIcon = convertView.findViewById(R.id.list_protect);
                viewHolder.nameView = convertView.findViewById(R.id.tv_app_name);
                viewHolder.memoryView = convertView.findViewById(R.id.tv_memory);
                viewHolder.checkBox = convertView.findViewById(R.id.cb_app_checkbox);
                viewHolder.bottomView = convertView.findViewById(R.id.list_bottom);
                viewHolder.checkImage = convertView.findViewById(R.id.app_check_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AppInfo info = appList.get(position);
            if (DebugFlags.enabled) {
                Log.d(TAG, "processName:" + info.packageName + ",mCheckedSet.contains:" + selectedApps.containsKey(info.packageName));
            }

            viewHolder.iconView.setImageDrawable(info.icon);
            viewHolder.nameView.setText(info.label);

            long memorySize = info.memorySize;
            // A size of -1 hides the memory text for that row.
            if (info.memorySize == -1) {
                viewHolder.memoryView.setVisibility(View.GONE);
            } else {
                viewHolder.memoryView.setVisibility(View.VISIBLE);
            }
            String mem = SizeFormatter.format((memorySize < 0 ? (long) (Math.random() * 5000 + 1024) : memorySize) * 1024);
            viewHolder.memoryView.setText(mem);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkImage.setVisibility(View.VISIBLE);

            final ViewHolder holder = viewHolder;
            // Each click toggles the package in selectedApps, swaps the check image, then updates
            // the button state and the memory view count.
            viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectedApps.containsKey(info.packageName)) {
                        selectedApps.remove(info.packageName);
                        holder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);

                    } else {
                        selectedApps.put(info.packageName, info);
                        holder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                    }
                    listener.onSelectionChanged(selectedApps.size());
                    memoryView.setCount(selectedApps.size(), true);
                }
            });
            // initial check the apps
            if(selectedApps.containsKey(info.packageName)) {
                viewHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
            }
            else {
                viewHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
            }

            // Apps missing from the initial selection are the ones whitelisted at scan time, so
            // they carry the protect icon.
            if (initialSelectedApps.containsKey(info.packageName)) {
                viewHolder.protectIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.protectIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView iconView;
            public ImageView protectIcon;
            public TextView nameView;
            public TextView memoryView;
            public CheckBox checkBox;
            public View bottomView;
            public ImageView checkImage;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boost:
                // Disabled before anything else so a second tap cannot start another boost.
                boostButton.setEnabled(false);
                startBoost();
                // startBoost only schedules the removal animation, whose start callback clears
                // appList on a later frame, so both sums here still cover the listed apps. The
                // 3500 ms task in finishBoost later reads the cleanable value stored here.
                PreferenceStore.getOrCreate(this).setCanCleanMem(calcCleanMemory());
                PreferenceStore.getInstance().setLastCleanMem(calcCleanMemory());
                PreferenceStore.getInstance().setBoostSaveApps(selectedApps.size());
                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    private void updateUsage(final TextView usageView, final TextView unitView, RelativeLayout layout) {

        int totalMem = systemMemory[1];
        int appMem = 0;
        for (AppInfo app : appList) {
            appMem += app.memorySize;
        }

        if (DebugFlags.enabled) {
            Log.d(TAG, "mSystemMemory[0]:" + systemMemory[0] + ",mSystemMemory[1]:" + systemMemory[1] + ",appUsage:" + appMem);
        }
        // Example: used 1500 of total 3000 gives 50 + 2 = 52; with needScan false and a last
        // cleaned value of 300 it gives 1200 / 3000 = 40, minus 2, that is 38.
        int percent = (int) (systemMemory[0] / (float) totalMem * 100f) + 2;
        if (!needScan) {
            percent = (int) ((systemMemory[0] - PreferenceStore.getInstance().getLastCleanMem()) / (float) totalMem * 100f) - 2;
        }

        // Passes the number of scanned apps to animatePercent, so the big figure counts up to the
        // app count.
        animatePercent(appList.size(), usageView, unitView, layout);
    }


    private void showFinishResult(final String optimizeText) {
        // Switches to the light title and status bar, shows the finish layout and plays its
        // Lottie; when that ends, playResultAnimation runs unless the activity is finishing.
        titleView.setTextColor(getResources().getColor(R.color.colorBlack));
        titleBackButton.setImageResource(R.drawable.ic_arrow_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = MemBoostActivity.this.getWindow();
            window.setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
        }
        final View finishLayout = findViewById(R.id.mem_boost_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView animationView = finishLayout.findViewById(R.id.finish_animation);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }

                playResultAnimation(animationView, finishLayout, optimizeText);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any returning request; access granted restarts initData with the animation
        // after 100 ms, otherwise the screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        if (AppTaskManager.getInstance(this).isUsageAccessAllowed(this)) {
            showAnimation = true;
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 100);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish slides out with the left-enter and right-exit transition.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
    @Override
    public void onBackPressed() {
        // Set before super so any later showDoneApp call sees it; afterwards a broadcast with the
        // package name plus BACK_ACTION is sent.
        backPressed = true;
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void startActivity(Intent intent) {
        // Applies the slide transition to calls of startActivity(Intent), such as the guide
        // dialog.
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

}
