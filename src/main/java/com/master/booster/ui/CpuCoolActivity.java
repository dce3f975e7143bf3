/*
 * Runs a CPU cooling screen that first checks for usage-access permission, then either shows a
 * recent-result screen or scans running apps. When cooling last ran less than 5 minutes ago, it
 * goes straight to the finish animation. Otherwise a background thread loads running apps while a
 * scanning animation plays, and the main thread then fills the list with non-whitelisted apps
 * preselected. Pressing the cool button kills the selected background processes and slides their
 * rows away. It then plays a cooling animation toward a randomly lowered target temperature,
 * stores the result and clean timestamps, and ends on the finish animation and result card with an
 * ad.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.adapter.AppListAdapter;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.CpuTemperatureManager;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.apptask.StatsManager;
import com.master.booster.apptask.TemperatureFormatter;
import com.master.booster.util.ThreadUtils;
import com.master.booster.config.DebugFlags;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class CpuCoolActivity extends BaseActivity implements View.OnClickListener, AppListAdapter.SelectionListener {
    /**
     * Log tag, used only when DebugFlags.enabled is set.
     */
    private String tag = CpuCoolActivity.class.getSimpleName();
    private RelativeLayout scanningLayout;
    private LottieAnimationView scanningLottie;
    private RelativeLayout contentLayout;
    private TextView tempText;
    private TextView cpuNumText;
    private ListView appListView;
    /**
     * CPU temperature read when scanning starts; startCoolAnimation derives the stored target
     * temperature from it.
     */
    private double cpuTemperature;
    /**
     * Filled on the worker thread by loadAppList, handed to the adapter on the main thread, and
     * cleared when the list-removal animation starts.
     */
    private List<AppInfo> appInfoList = new ArrayList<>();
    private AppListAdapter appAdapter;
    private Button coolDownButton;
    private Context context;
    private RelativeLayout coolAnimationLayout;
    private LottieAnimationView coolAnimationView;
    /**
     * Placeholder until startCoolAnimation overwrites it with the computed target.
     */
    private float targetTemperature = 12;
    /**
     * Package names checked for cooling, built on the worker thread; killSelectedProcesses reads
     * it, so it must be set before the cool button gets its click listener.
     */
    private HashSet selectedPackages;
    private RelativeLayout progressBarLayout;
    private ImageView titleLeftButton;
    private TextView titleText;
    private TextView unitText;

    /**
     * Truncates toward zero rather than rounding: 36.78 becomes 367.8, then 367, then 36.7, and
     * -1.25 becomes -1.2.
     */
    private float truncateToOneDecimal(float value) {
        return ((int) (value * 10)) / 10f;
    }

    private void loadAd(RelativeLayout cardRoot) {
        View adView = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        // The ad view is only attached once the ad loads, replacing whatever cardRoot held before.
        AdManager.getInstance(this).loadAd(this, 0, adView, false, getResources().getInteger(R.integer.AD_CARD_1), new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adsSource, Object ad) {
                cardRoot.removeAllViews();
                cardRoot.addView(adView);
            }
        });
    }

    private void animateTextCount(TextView textView, float end, float start) {
        // Counts from start to end over 5.3 seconds, writing the truncated value and the current
        // unit on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(5300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                textView.setText(truncateToOneDecimal(truncateToOneDecimal(animatedValue)) + " " + TemperatureFormatter.getUnit(getApplicationContext()));

            }
        });
        valueAnimator.start();
    }

    private void showResultCard(LottieAnimationView lottieAnimationView, View finishLayout, String optimizeText) {
        TextView temp = finishLayout.findViewById(R.id.temp);
        temp.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        TextView optimized = finishLayout.findViewById(R.id.optimized);
        TextView description = finishLayout.findViewById(R.id.description);
        String unit = TemperatureFormatter.getUnit(this);
        // Shows the target saved by startCoolAnimation, so a screen opened within the 5-minute
        // window still shows the last cooling result.
        String number = String.valueOf(TemperatureFormatter.format(this, PreferenceStore.getOrCreate(this).getCooldownTemp()));
        String language= Locale.getDefault().getLanguage().toLowerCase();
        temp.setText(number + unit);
        // For Arabic and Persian locales the unit is placed before the number.
        if(language.equals("ar")||language.equals("fa")){
            temp.setText(unit+number);
        }
        RelativeLayout resultLayout = finishLayout.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);

        RelativeLayout adCardLayout = finishLayout.findViewById(R.id.ad_container);
        ImageView imageView = finishLayout.findViewById(R.id.image);
        int screenHeight = DisplayUtils.getScreenHeight();
        // Distance the result card slides up, which is half the screen minus a 56dp bar. On a
        // 1920px screen at density 3 this is (1920 - 168) / 2 = 876px.
        int translationY = (screenHeight - DisplayUtils.dpToPx(this, 56)) / 2;
        // A non-empty optimizeText means the already-optimized variant, which shows only the
        // optimized label and uses a 72dp offset instead.
        if (!TextUtils.isEmpty(optimizeText)) {
            temp.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            optimized.setVisibility(View.VISIBLE);
            translationY = (screenHeight - DisplayUtils.dpToPx(this, 72)) / 2;
        } else {
            temp.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            optimized.setVisibility(View.GONE);
        }

        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(resultLayout, "translationY", -translationY);
        objectAnimator.setDuration(1500);
        objectAnimator.start();

        // The finish animation rises half a screen and fades out over the same 1.5 seconds as the
        // result card slide.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(lottieAnimationView, "translationY", -(DisplayUtils.getScreenHeight()) / 2);
        objectAnimator2.setDuration(1500);
        objectAnimator2.start();
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(lottieAnimationView, "alpha", 1.0f, 0);
        objectAnimator3.setDuration(1500);
        objectAnimator3.start();

        adCardLayout.setVisibility(View.VISIBLE);
        // The ad container becomes visible immediately; its content is only swapped in if an ad
        // actually loads.
        loadAd(adCardLayout);
        adCardLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_result_animation));

        // Attached after start(), so only the end callback is relied on; it swaps the faded finish
        // animation for the result image.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isFinishing()) {
                    return;
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(AnimationUtils.loadAnimation(CpuCoolActivity.this, R.anim.result_image_translation));
                lottieAnimationView.setVisibility(View.INVISIBLE);

                if (isFinishing()) {
                    return;
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


    }

    /**
     * Empty optimizeText gives the normal temperature result, and non-empty text gives the
     * already-optimized result. Switches the title bar to dark-on-white styling before playing the
     * finish animation.
     */
    private void showFinishAnimation(final String optimizeText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
        }
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
        final View finishLayout = findViewById(R.id.cool_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView lottieAnimationView = finishLayout.findViewById(R.id.finish_animation);
        lottieAnimationView.playAnimation();


        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Waits 500ms after the finish animation ends before sliding in the result card,
                // and skips it if the activity is closing.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        showResultCard(lottieAnimationView, finishLayout, optimizeText);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    private void initViews() {
        coolDownButton = this.findViewById(R.id.cool_down_button);
        // Stays disabled until loadAppList has filled the list with at least one selected app.
        coolDownButton.setEnabled(false);
        progressBarLayout = this.findViewById(R.id.progress_bar_layout);
        titleText = this.findViewById(R.id.main_title_text);
        titleText.setText(getResources().getString(R.string.cpu_cooler));
        titleLeftButton = this.findViewById(R.id.main_title_left_button);
        titleLeftButton.setOnClickListener(this);

        initScanningUi();
        onInitComplete();
        // When launched from the notification, that notification is removed; 10086 must match the
        // ID used when it was posted.
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    /**
     * 取消通知栏
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }

    private void loadAppList() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Appends rather than replaces, so the list holds whatever AppTaskManager returned
                // for this single load.
                appInfoList.addAll(AppTaskManager.getInstance(getApplicationContext()).getRunningApps(getApplicationContext()));
                Set<String> excludedPackages = PreferenceStore.getInstance().getWhiteList();
                selectedPackages = new HashSet<>();
                // Every running app not on the whitelist starts out selected.
                for (AppInfo app : appInfoList) {

                    if (excludedPackages.contains(app.packageName)) {
                        selectedPackages.remove(app.packageName);
                    } else {
                        selectedPackages.add(app.packageName);
                    }
                }
                for (AppInfo app : appInfoList) {


                    if (DebugFlags.enabled) {
                        Log.i(tag, "pkg: " + app.packageName + "  pid:" + app.pid);
                    }
                }
                // UI changes must happen on the main thread, so the result is posted there after
                // the background scan.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // When nothing is running, the list is skipped and the already-optimized
                        // result is shown instead.
                        if (appInfoList == null || appInfoList.size() == 0) {
                            titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                            titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
                            }
                            showFinishAnimation(getResources().getString(R.string.optimized));
                            return;
                        }
                        coolDownButton.setEnabled(true);
                        progressBarLayout.setVisibility(View.GONE);
                        appAdapter.setAppList(appInfoList);
                        appAdapter.setSelectedPackages(selectedPackages);
                        // Goes through the adapter's listener, which is this activity, so the
                        // button stays disabled when every running app is whitelisted.
                        appAdapter.getSelectionListener().setCoolButtonEnabled(selectedPackages.size());
                        appAdapter.notifyDataSetChanged();
                        // The click listener is attached only now, so the button cannot act before
                        // selectedPackages exists.
                        coolDownButton.setOnClickListener(CpuCoolActivity.this);
                    }
                });
            }
        });


    }

    private void initScanningUi() {
        tempText = this.findViewById(R.id.temp);

        cpuNumText = this.findViewById(R.id.cpu_num);
        cpuNumText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));

        unitText = this.findViewById(R.id.unit);
        unitText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));

        tempText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        // The formatted text in tempText is later parsed back with Float.valueOf by
        // animateTemperatureDrop and startCoolAnimation, so the format must stay a plain number.
        double temperature = CpuTemperatureManager.getInstance().getCpuTemperature();

        tempText.setText(TemperatureFormatter.format(this, temperature));

        unitText.setText(TemperatureFormatter.getUnit(this));


        scanningLottie = this.findViewById(R.id.scanning_lottie);

        scanningLayout = this.findViewById(R.id.scanning_layout);
        contentLayout = this.findViewById(R.id.content_layout);
        appListView = this.findViewById(R.id.cpu_app_list);
        appListView.setAdapter(appAdapter);


        // Cooling within the last 300000ms (5 minutes) skips scanning and shows the normal result
        // using the previously saved temperature.
        if (System.currentTimeMillis() - PreferenceStore.getInstance().getCpuLastClean() < 300000) {
            View finishLayout = findViewById(R.id.cool_finish_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFFAFAFA)));
            }
            scanningLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);

            showFinishAnimation("");
        } else {
            // The app scan runs in the background while the scanning animation plays; the two
            // finish independently.
            loadAppList();

            titleText.setTextColor(getResources().getColor(R.color.colorWhite));
            titleLeftButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
            scanningLayout.setVisibility(View.VISIBLE);

            cpuTemperature = CpuTemperatureManager.getInstance().getCpuTemperature();
            contentLayout.setVisibility(View.GONE);
            // On screens 360dp wide or narrower the animation is shrunk to 80%.
            if (DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth()) <= 360) {
                scanningLottie.setScale(0.8f);
            }
            scanningLottie.playAnimation();
            animateTemperatureDrop();

            // Plays once, so its end callback reveals the app list exactly once.
            scanningLottie.loop(false);
            scanningLottie.setSpeed(0.8f);
            scanningLottie.setRepeatMode(ValueAnimator.RESTART);
            scanningLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing()) {
                        return;
                    }
                    scanningLottie.pauseAnimation();
                    scanningLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFFAFAFA)));
                    }
                    titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                    titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
                    contentLayout.setVisibility(View.VISIBLE);
                    return;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

    }

    private void onInitComplete() {
    }

    /**
     * Runs the item-removal layout animation on the list, then starts the cooling animation when
     * it finishes.
     */
    private void startListAnimation() {
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.listview_itemdelete_anim);
        appListView.setLayoutAnimation(controller);
        appListView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFinishing()) {
                    return;
                }
                startCoolAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                appInfoList.clear();
                appAdapter.notifyDataSetChanged();
            }
        });
        appListView.startLayoutAnimation();
    }

    private void startCoolAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_FFFAFAFA));
        }
        coolAnimationLayout = this.findViewById(R.id.cool_animation_layout);
        coolAnimationLayout.setVisibility(View.VISIBLE);
        coolAnimationView = this.findViewById(R.id.scan_animation);
        if (DisplayUtils.pxToDp(this, DisplayUtils.getScreenWidth()) <= 360) {
            coolAnimationView.setScale(0.8f);
        }
        coolAnimationView.setVisibility(View.VISIBLE);
        coolAnimationView.playAnimation();
        // Random drop in the range 4 to just under 7: nextInt(3) gives 0 to 2, plus 4, plus a
        // fraction below 1.
        float drop = (new Random().nextInt(3) + 4 + new Random().nextFloat());
        // Target is never below 30. For example, 41.2 with a drop of 5.3 gives 35.9, while 33.0
        // with a drop of 4.5 gives 28.5, which is raised to 30.
        targetTemperature = Math.max(Float.parseFloat(String.valueOf(cpuTemperature)) - drop, 30);
        // Saved so showResultCard can display it, including on later visits within the 5-minute
        // window.
        PreferenceStore.getOrCreate(this).setCooldownTemp(targetTemperature);
        String formattedTarget = TemperatureFormatter.format(this, targetTemperature);
        final TextView tempText = this.findViewById(R.id.temp1);
        tempText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf"));
        // Counts the second temperature view down from the displayed reading to the formatted
        // target, in the same 5.3 seconds as the scan count.
        animateTextCount(tempText, Float.valueOf(formattedTarget), Float.valueOf(String.valueOf(this.tempText.getText())));

        coolAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            // A cancel is followed by an end callback, so this flag keeps a back press from
            // recording a clean or showing the result.
            boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                FrameLayout adLayout = CpuCoolActivity.this.findViewById(R.id.ad_container);
                // This timestamp drives the 5-minute skip in initScanningUi.
                PreferenceStore.getInstance().setCpuLastClean(System.currentTimeMillis());
                PreferenceStore.getInstance().setLastCleanedTime(System.currentTimeMillis());
                StatsManager.getInstance().record(10);
                int coolCount = PreferenceStore.getInstance().getCoolCount();
                PreferenceStore.getOrCreate(CpuCoolActivity.this).setCoolCount(coolCount + 1);

                // Broadcasts the clean action so other components can refresh.
                Intent reflashIntent = new Intent("master.app.boostmaster.clean");
                sendBroadcast(reflashIntent);
                // Slides the ad container up 200dp while fading it out, both running together over
                // 500ms, before the finish animation starts.
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(adLayout, "translationY", -DisplayUtils.dpToPx(CpuCoolActivity.this, 200));
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(adLayout, "alpha", 1.0f, 0);

                translateAnimator.setDuration(500);
                alphaAnimator.setDuration(500);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translateAnimator).with(alphaAnimator);
                animatorSet.start();

                showFinishAnimation("");

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void animateTemperatureDrop() {
        // Counts cpuNumText upward from 0 to the temperature shown in tempText over 5.3 seconds.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Float.valueOf(String.valueOf(this.tempText.getText())));
        valueAnimator.setDuration(5300);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                cpuNumText.setText(truncateToOneDecimal(animatedValue) + " " + TemperatureFormatter.getUnit(getApplicationContext()));
            }
        });
        valueAnimator.start();
    }

    @Override
    public void setCoolButtonEnabled(int selectedCount) {
        coolDownButton.setEnabled(selectedCount != 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        //  界面切换动画  *_enter 为即将显示的界面  *_exit 为即将消失的界面
        this.overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the mirrored pair of the startActivity transition, so the screen slides back out to
        // the right.
        this.overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }


    /**
     * Kills each selected package's background processes and slides its visible row off to the
     * left. Rows are animated in selection order.
     */
    public void killSelectedProcesses() {
        int position = 0;
        for (int i = 0; i < appAdapter.getCount(); i++) {
            AppInfo info = (AppInfo) appAdapter.getItem(i);
            if (selectedPackages.contains(info.packageName)) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(info.packageName);

                // Converts the adapter index to a child index among the visible rows; rows
                // scrolled off screen give null and are not animated.
                View view = appListView.getChildAt(i - appListView.getFirstVisiblePosition());
                AnimationSet set = new AnimationSet(this, null);
                AlphaAnimation al = new AlphaAnimation(1, 0);
                TranslateAnimation ta = new TranslateAnimation(0, DisplayUtils.getScreenWidth() * -1, 0, 0);
                set.addAnimation(al);
                set.addAnimation(ta);
                // Keeps the rows faded out and shifted after the animation ends, until the list is
                // cleared.
                set.setFillAfter(true);
                set.setDuration(150);
                // Each selected row starts 100ms after the previous selected row. For example,
                // selected rows 0, 2 and 5 start at 0, 100 and 200ms. The counter also advances
                // for rows that are off screen.
                set.setStartOffset(100 * position);
                if (view != null) {
                    view.startAnimation(set);
                }
                position++;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks usage access whatever the request or result code: the screen is built only if
        // access was granted, and otherwise it closes.
        boolean granted = AppTaskManager.getInstance(this).isUsageAccessAllowed(this);
        if (granted) {
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels a running cooling animation so its end listener sees the cancel and does not
        // record a clean.
        if (coolAnimationView != null && coolAnimationView.isAnimating()) {
            coolAnimationView.pauseAnimation();
            coolAnimationView.cancelAnimation();
        }

        super.onBackPressed();
        Intent intent = new Intent();
        // Broadcasts the package name plus BACK_ACTION after the activity starts closing.
        intent.setAction(getPackageName()+"BACK_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cool_down_button:
                killSelectedProcesses();
                // Records the temperature from before cooling, read fresh rather than reused from
                // the scan.
                PreferenceStore.getInstance().setCpuTempBeforeClean((float) CpuTemperatureManager.getInstance().getCpuTemperature());
                startListAnimation();
                // Disabled so a second tap cannot start another kill and animation cycle.
                coolDownButton.setEnabled(false);
                break;

            case R.id.main_title_left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the AppTaskManager singleton before any other use.
        AppTaskManager.getInstance(this);
        setContentView(R.layout.activity_cpu_cool);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.cool_main)));
        }
        context = this;
        appAdapter = new AppListAdapter(this, getPackageManager());
        appAdapter.setSelectionListener(this);
        // 若无权限，则获得
        boolean granted = AppTaskManager.getInstance(this).isUsageAccessAllowed(this);
        if (!granted) {
            // Request code 100 returns through onActivityResult, which builds the screen or
            // finishes.
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
            // 启动Dialog引导页
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CpuCoolActivity.this, GuideDialogActivity.class);
                    // Extra value 3 makes GuideDialogActivity show the usage-access title; the
                    // 300ms delay lets the settings screen open first.
                    intent.putExtra("permission", 3);
                    startActivity(intent);
                }
            }, 300);
        } else {
            initViews();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad manager's resources when this screen is destroyed.
        AdManager.getInstance(this).release();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
