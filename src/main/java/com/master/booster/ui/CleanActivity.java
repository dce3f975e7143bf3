/*
 * Runs a junk scan and clean screen. onCreate checks storage permissions, then initData and
 * initViews either show the finished result, when the last clean was under five minutes ago, or
 * obtain a QuickTrashHandler from TrashHandlerFactory with this activity as its callback. Scan
 * callbacks update per-group totals and an animated size counter, and onFinish hands off to
 * loadJunkGroups, which fills the TrashGroup list, drops empty groups and binds a JunkAdapter. The
 * clean button passes the adapter's selected items to scanner.clean and plays a counting
 * animation, after which preferences are updated and the finished layout with an ad is shown. UI
 * work is posted through ThreadUtils, and lastProgress, latestScanSize and displayedTrashSize are
 * shared between the progress callbacks and the counter animation.
 */
package com.master.booster.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.adapter.JunkAdapter;
import com.master.booster.config.DebugFlags;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.clean.QuickTrashHandler;
import com.master.booster.clean.ScanCallback;
import com.master.booster.clean.ScanCancelable;
import com.master.booster.clean.TrashHandlerFactory;
import com.master.booster.ui.trash.TrashApkGroup;
import com.master.booster.ui.trash.TrashCacheGroup;
import com.master.booster.ui.trash.TrashGroup;
import com.master.booster.ui.trash.TrashMemoryGroup;
import com.master.booster.ui.trash.TrashSystemCacheGroup;
import com.master.booster.model.GroupInfo;
import com.master.booster.model.TrashProgress;
import com.master.booster.util.ThreadUtils;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.apptask.MemoryUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.view.WaveAnimator;
import com.master.booster.view.WaveView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener, JunkAdapter check-change listener, scan cancelable and scan callback,
 * so the scanner and adapter report straight back into this activity.
 */
public class CleanActivity extends BaseActivity implements View.OnClickListener, JunkAdapter.OnCheckChangeListener, ScanCancelable, ScanCallback {
    private ExpandableListView expandableListView;
    /**
     * Filled by initData in a fixed order, memory, cache, system cache, APK, which must match the
     * indices 0 to 3 that onTypeSize writes into groupInfos.
     */
    private List<TrashGroup> junkGroups = new ArrayList<>();
    private JunkAdapter junkAdapter;
    private Button cleanButton;
    /**
     * Base length of the cleaning counter; startCleaning adds 800, so the counter runs 3800 ms.
     */
    private int cleanDuration = 3000;

    private RelativeLayout cleanLayout;

    private LottieAnimationView cleanAnimationView;
    private static final String TAG = "CleanActivity";

    /**
     * Assigned only on the scan path of initViews, so callbacks, the confirm dialog and the clean
     * click all rely on initViews having taken that path.
     */
    private QuickTrashHandler scanner;
    private TrashProgress scanProgress;
    /**
     * loadJunkGroups goes past its guard only when the flag it is given equals this field; the
     * callers here pass this field itself.
     */
    private boolean scanning = false;
    private long scanSize = 0;
    private LottieAnimationView cacheScanningAnimation;

    private PreferenceStore settings;

    private RelativeLayout cleanFinishedLayout;
    private int appBarHeight;
    private TextView cleanSizeText;
    /**
     * Running total for group 2, because onTypeSize reports each of that group's categories
     * separately and the group shows their sum.
     */
    private long miscJunkSize;


    /**
     * Most recent progress, replaced on the main thread by onFileFound and read when a counter
     * animation ends to decide whether to continue counting.
     */
    private TrashProgress lastProgress = new TrashProgress("", 0, 0);
    /**
     * Latest scanned size in bytes, compared with displayedTrashSize when a counter ends.
     */
    private long latestScanSize = 0;

    /**
     * One GroupInfo per entry of junkGroups, by position, created in initData.
     */
    private ArrayList<GroupInfo> groupInfos;
    /**
     * Keyed by group index; initData sets every entry to true.
     */
    private HashMap<Integer, Boolean> groupStates;

    private TrashHandlerFactory cleanManager;

    private long trashSize;
    private TextView junkSizeText;


    private ArrayList<Long> childSizes;
    /**
     * Sized [group count][1000] by initData; loadJunkGroups then replaces each used row with one
     * sized to that group's child count.
     */
    private boolean[][] childSelected;
    private LayoutInflater layoutInflater;



    private ValueAnimator cleanAnimator;
    /**
     * Holds the animator currently driving each rotating view; startRotation overwrites the entry
     * every cycle so onDestroy cancels the live one.
     */
    private HashMap<ImageView, ValueAnimator> rotations = new HashMap<>();
    /**
     * Unit of the cleaned total, set before the cleaning counter starts and appended to each
     * frame's text.
     */
    private String sizeUnit;

    private RelativeLayout mainContent;

    private LottieAnimationView scanAnimationView;
    private RelativeLayout lottieLayout;

    private static DecimalFormat decimalFormat = new DecimalFormat("###");
    private TextView titleText;
    private ImageView titleLeftButton;

    /**
     * Truncates toward zero rather than rounding: 12.37 times 10 gives 123.7, the int cast gives
     * 123, and dividing by 10 gives 12.3; -1.27 becomes -1.2.
     */
    private float roundToOneDecimal(float value){
        float rounded;
        rounded = (int)(value * 10);
        rounded = rounded / 10;
        return rounded;
    }

    /**
     * Reads the unit off the end of SizeFormatter's text, checking GB, MB and KB in turn; any
     * other ending, including an empty string, counts as B.
     */
    private String getSizeUnit(long trashSze){
        String format = SizeFormatter.format(trashSze);
        String unit = "";
        if(format.endsWith("GB")){
            unit = "GB";
        }else if(format.endsWith("MB")){
            unit = "MB";
        }else if(format.endsWith("KB")){
            unit = "KB";
        }else{
            unit = "B";
        }
        return  unit;
    }

    /**
     * Only a one-character string is changed, so "7" becomes "7.0" while "12" or "7.5" pass
     * through; a single non-digit character makes parseInt throw NumberFormatException.
     */
    private String withDecimal(String str){
        if(str.length()==1){
            str = Integer.parseInt(str)+".0";
        }
        return str;
    }



    /**
     * Entry point for the finished state, used both when initViews finds a recent clean and after
     * the cleaning counter ends; the result slide-in starts only once the finish Lottie animation
     * has played through.
     */
    private void showCleanFinished(final View cleanFinishedLayout) {
        playTitleReset();
        cleanFinishedLayout.setVisibility(View.VISIBLE);
        final LottieAnimationView finishAnimation = cleanFinishedLayout.findViewById(R.id.finish_animation);
        finishAnimation.playAnimation();
        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    CleanActivity.this.finish();
                }
                playResultAnimation(finishAnimation, cleanFinishedLayout);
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
     * Switches the title bar to dark text and a back arrow with a white status bar, matching the
     * light finished layout; below Lollipop the status bar is left as it is.
     */
    private void playTitleReset() {
        titleText.setTextColor(getResources().getColor(R.color.colorBlack));
        titleText.setText(getResources().getString(R.string.clean));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorWhite)));
        }
    }




    //旋转
    private void startRotation(final ImageView rotateView,final int times){
        // Each cycle animates from 0 to times over 16 seconds, so times 3 turns the view 1080
        // degrees at 67.5 degrees per second and times 2 at 45 degrees per second; when a cycle
        // ends without cancel, the method calls itself to start a fresh one.
        ValueAnimator headViewValueAnimator = ValueAnimator.ofFloat(0,times);
        headViewValueAnimator.setDuration(16000);
        headViewValueAnimator.setInterpolator(new LinearInterpolator());
        headViewValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is read as a float through its string form and scaled so that
                // 1.0 equals a full 360-degree turn.
                float rotation = Float.valueOf( String.valueOf((animation.getAnimatedValue())))*360;
                rotateView.setRotation(rotation);
            }
        });
        headViewValueAnimator.addListener(new Animator.AnimatorListener() {
            // Per-animator flag, needed because ValueAnimator.cancel also fires onAnimationEnd,
            // which would otherwise restart the rotation after onDestroy cancels it.
            boolean isCancel = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel) {
                    return;
                }
                startRotation(rotateView,times);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Replaces the previous cycle's animator for this view, so the map holds one entry per
        // view.
        rotations.put(rotateView, headViewValueAnimator);
        headViewValueAnimator.start();
    }



    /**
     * Inflates the half-screen ad layout and asks AdManager to fill it for the slot in the
     * AD_CARD_1 integer resource; the container's old children are removed only when onAdLoaded
     * fires.
     */
    private void showAd(final RelativeLayout adContent){
        final View view = LayoutInflater.from(this).inflate(R.layout.ad_half_screen_layout, null, false);
        AdManager.getInstance(CleanActivity.this).loadAd(this, 0,
                view, false, getResources().getInteger(R.integer.AD_CARD_1), new AdManager.AdListener() {
                    @Override
                    public void onAdLoaded(int adsSource, Object ad) {
                        adContent.removeAllViews();
                        adContent.addView(view);
                    }
                });

    }


    /**
     * Fills and slides up the result panel while moving and fading the finish animation, then
     * reveals the result image; all three property animators run 1500 ms at the same time.
     */
    private void playResultAnimation(final LottieAnimationView finishAnimation, View cleanFinishedLayout) {
        final TextView cleanData = cleanFinishedLayout.findViewById(R.id.clean_data);

        cleanData.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        // Text stored by startCleaning; when nothing was stored yet the fixed "30.9MB" text is
        // shown instead, passed through Html.fromHtml like the stored value.
        String cleanedTrashSize = settings.getCleanedTrashSize();
        if (TextUtils.isEmpty(cleanedTrashSize)) {
            cleanedTrashSize = "30.9MB";
        }
        cleanData.setText(Html.fromHtml(cleanedTrashSize));

        final LinearLayout resultLayout = cleanFinishedLayout.findViewById(R.id.result_layout);
        resultLayout.setVisibility(View.VISIBLE);

        final RelativeLayout adContent = cleanFinishedLayout.findViewById(R.id.ad_container);

        final ImageView resultImage = cleanFinishedLayout.findViewById(R.id.image);

        // Distance in pixels: with a 1080 px wide screen and density 3, 56 dp is 168 px, so the
        // panel moves up (1080 - 168) / 2 = 456 px.
        int translationY = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(this, 56)) / 2;

        ObjectAnimator resultAnimator = new ObjectAnimator();
        resultAnimator = ObjectAnimator.ofFloat(resultLayout, "translationY", -translationY);
        resultAnimator.setDuration(1500);
        resultAnimator.start();

        // Integer division of the screen width, so the Lottie view rises half the width while the
        // alpha animator below fades it out.
        ObjectAnimator lottieAnimator = ObjectAnimator.ofFloat(finishAnimation, "translationY", -DisplayUtils.getScreenWidth() / 2);
        lottieAnimator.setDuration(1500);
        lottieAnimator.start();


        ObjectAnimator lottieAlpha = ObjectAnimator.ofFloat(finishAnimation, "alpha", 1, 0);
        lottieAlpha.setDuration(1500);
        lottieAlpha.start();

        // The ad container is shown and animated in immediately; its content appears later, when
        // showAd's load callback arrives.
        adContent.setVisibility(View.VISIBLE);
        showAd(adContent);

        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.push_result_animation);
        adContent.startAnimation(loadAnimation);

        // Attached after start, which still receives the end event because the animator runs for
        // 1500 ms; on end the result image animates in and the finish animation is hidden.
        resultAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultImage.setVisibility(View.VISIBLE);
                resultImage.startAnimation(AnimationUtils.loadAnimation(CleanActivity.this, R.anim.result_image_translation));
                finishAnimation.setVisibility(View.INVISIBLE);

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
     * Set to true when a counter animation starts and back to false in its end callback.
     */
    private boolean animating = false;

    /**
     * Byte size passed to the last updateTrashProgress call; 0 means nothing has been shown yet.
     */
    private long displayedTrashSize = 0;
    /**
     * Shows the scanned size. A counting animation runs when nothing is shown yet or when both the
     * old and new sizes format as MB; GB, KB and B sizes are written directly. An MB size after a
     * non-MB display matches no branch, so the text stays as it is while displayedTrashSize still
     * moves to the new size.
     */
    private void updateTrashProgress(final TrashProgress trashProgress) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "trashProgress:" + trashProgress.toString());
        }
        final long totalSize = trashProgress.getSize();
        final TextView sizeText = findViewById(R.id.scanning_trash);
        sizeText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));
        if(displayedTrashSize==0||(getSizeUnit(displayedTrashSize).equals(getSizeUnit(totalSize))&&"MB".equals(getSizeUnit(totalSize)))){
            animating = true;
            String sizeFlag = getSizeUnit(totalSize);
            float preSize = 0;
            // On the MB-to-MB path the old text ends in a two-letter unit, so cutting two
            // characters leaves the number to count up from; the first display counts up from 0.
            if (displayedTrashSize != 0) {
                String displayedSize = SizeFormatter.format(displayedTrashSize);
                preSize = Float.parseFloat(displayedSize.substring(0, displayedSize.length() - 2));
            }
            String currSize = SizeFormatter.format(totalSize);

            // Removes the two-letter unit or the trailing B: "20.3MB" gives "20.3" and "512B"
            // gives "512".
            String currSizeStr = currSize.substring(0, currSize.endsWith("GB")
                    || currSize.endsWith("MB")
                    || currSize.endsWith("KB") ? currSize.length() - 2 : currSize.length() - 1);
            float currSizeFloat = Float.parseFloat(currSizeStr);
            // Counts between the two displayed numbers, not bytes, for example 12.5 to 20.3 over
            // 1500 ms when the shown size goes from 12.5MB to 20.3MB.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(preSize, currSizeFloat);
            valueAnimator.setDuration(1500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame is truncated to one decimal, so 17.48 shows as 17.4MB;
                    // String.valueOf of a float already contains a decimal point, so withDecimal
                    // leaves it as it is.
                    String sizeOfPiece = withDecimal(String.valueOf(roundToOneDecimal(Float.valueOf(String.valueOf(valueAnimator.getAnimatedValue())))));
                    sizeText.setText(sizeOfPiece + sizeFlag);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isFinishing()) {
                        return;
                    }
                    animating = false;
                    // Chains counters: when this one ends, it counts again to lastProgress if a
                    // larger size arrived meanwhile or if this step was below 100 percent and the
                    // scanner still reports scanning, so sizes skipped during an animation are
                    // caught up.
                    if (latestScanSize > displayedTrashSize || (trashProgress.getPercent() != 100 && scanner.isScanning())) {
                        updateTrashProgress(lastProgress);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }else if("GB".equals(getSizeUnit(totalSize))){
            String sizeFlag = getSizeUnit(totalSize);
            String totalSizeValue = SizeFormatter.format(totalSize);
            String currSizeStr = totalSizeValue.substring(0, totalSizeValue.length() - 2);
            sizeText.setText(withDecimal(currSizeStr)+sizeFlag);
        }else if("KB".equals(getSizeUnit(totalSize))){
            String sizeFlag = getSizeUnit(totalSize);
            String totalSizeValue = SizeFormatter.format(totalSize);
            String currSizeStr = totalSizeValue.substring(0, totalSizeValue.length() - 2);
            sizeText.setText(withDecimal(currSizeStr)+sizeFlag);
        }else if("B".equals(getSizeUnit(totalSize))){
            String sizeFlag = getSizeUnit(totalSize);
            String totalSizeValue = SizeFormatter.format(totalSize);
            // A B size has a one-letter unit, so only one character is cut before appending "B"
            // again.
            String currSizeStr = totalSizeValue.substring(0, totalSizeValue.length() - 1);
            sizeText.setText(withDecimal(currSizeStr)+sizeFlag);
        }
        // Updated when the call is made, not when the animation ends, so onFileFound compares new
        // sizes against the target of the counter already running.
        displayedTrashSize = totalSize;
    }



    /**
     * Moves from scanning to results. The first post hides the scan layer and stops its animation.
     * The collecting and filtering below run on the calling thread, and only the view changes are
     * posted to the main thread.
     */
    private void loadJunkGroups(final boolean isCanceled) {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                lottieLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
                }

                titleText.setTextColor(getResources().getColor(R.color.colorBlack));
                titleLeftButton.setImageResource(R.drawable.ic_arrow_back);

                mainContent.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.clean));
                scanAnimationView.pauseAnimation();
                scanAnimationView.cancelAnimation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
                }
            }
        });
        if (isCanceled != scanning) {
            return;
        }
        // Publishes the scan total through a static field of MainPageFragment before the groups
        // are built.
        MainPageFragment.junkSize = scanner.getResult().getTotalSize();
        TrashStore result = scanner.getResult();
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The runnable reads junkAdapter when it runs, which may already be the adapter
                // built further down; updateCleanButton rewrites both texts once the new adapter
                // is bound.
                junkSizeText.setText(SizeFormatter.format(junkAdapter.getSelectedSize()));
                cleanButton.setText(getResources().getString(R.string.clean1) + "  " + SizeFormatter.format(junkAdapter.getSelectedSize()));
            }
        });
        result.restoreDefaults();
        List<Integer> emptyGroup = new ArrayList<>();
        for (int i = 0; i < junkGroups.size(); i++) {
            TrashGroup group = junkGroups.get(i);
            // Each group gathers its items from the result's per-category map while holding that
            // group's own monitor.
            synchronized (group) {
                group.collect(result.getItemsByCategory());
            }
            // Records positions of groups that collected nothing, so they can be removed from the
            // list shown.
            if (!group.hasSize()) {
                emptyGroup.add(i);
            }
        }

        if (!emptyGroup.isEmpty()) {
            List<TrashGroup> group = new ArrayList<>(junkGroups);
            // Removes from the highest index down so earlier indices stay valid: with empty
            // positions 1 and 3, index 3 goes first, whereas removing 1 first would shift the old
            // 3 to 2.
            for (int i = emptyGroup.size() - 1; i >= 0; i--) {
                group.remove(emptyGroup.get(i).intValue());
            }
            if (DebugFlags.enabled) {
                Log.d(TAG, "group.size:" + group.size());
            }

            // When every group is empty, the list and the junk-found header are hidden, the
            // no-trash view is shown and the button reads OK; updateCleanButton then enables it,
            // and onClick treats the OK label as back.
            if (group.size() == 0) {
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.setVisibility(View.GONE);

                        cleanButton.setText(getResources().getString(R.string.ok));

                        final RelativeLayout junkFound = findViewById(R.id.junk_found);
                        junkFound.setVisibility(View.GONE);

                        RelativeLayout noTrashContent = findViewById(R.id.no_trash_content);
                        noTrashContent.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Built over the filtered list while groupInfos is passed unfiltered.
            junkAdapter = new JunkAdapter(CleanActivity.this, group, groupInfos, groupStates, true, childSizes,childSelected,cleanButton);
            junkAdapter.setListener(CleanActivity.this);
            // Rows of childSelected follow positions in the filtered list; each row is resized to
            // the group's child count and seeded from every child's checked state.
            for(int i=0;i<group.size();i++){
                childSelected[i] = new boolean[group.get(i).getChildren().size()];
                for(int j=0;j<group.get(i).getChildren().size();j++){
                    childSelected[i][j] = group.get(i).getChildren().get(j).isChecked();
                }
            }
        } else {
            junkAdapter = new JunkAdapter(CleanActivity.this, junkGroups, groupInfos, groupStates, true, childSizes,childSelected,cleanButton);
            junkAdapter.setListener(CleanActivity.this);
            for(int i=0;i<junkGroups.size();i++){
                childSelected[i] = new boolean[junkGroups.get(i).getChildren().size()];
                for(int j=0;j<junkGroups.get(i).getChildren().size();j++){
                    childSelected[i][j] = junkGroups.get(i).getChildren().get(j).isChecked();
                }
            }
        }

        // Binds the final adapter and refreshes the button label, size text and enabled state from
        // the new selection.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                expandableListView.setAdapter(junkAdapter);
                junkAdapter.notifyDataSetChanged();
                updateCleanButton();
            }
        });

        // Expands groups 1500 ms later, only those whose index is below the list's item count.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                    if (i < expandableListView.getCount()) {
                        expandableListView.expandGroup(i);
                    }
                }
            }
        }, 1500);

        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Removes the notification with id 10086; onCreate calls this when the intent's from extra is
     * "notification".
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }


    /**
     * Builds the screen from saved state. It needs initData to have run first, because
     * cleanManager, junkGroups, groupInfos and childSelected are used here.
     */
    private void initViews() {
        layoutInflater = LayoutInflater.from(getApplicationContext());
        final long cleanedTrashTime = settings.getLastCleanedTime();
        long currentTime = System.currentTimeMillis();
        long lastCleanTime = currentTime - cleanedTrashTime;
        mainContent = findViewById(R.id.main_content);
        lottieLayout = findViewById(R.id.lottie_layout);
        scanAnimationView = findViewById(R.id.scan_animation);
        cleanLayout = findViewById(R.id.clean_layout);

        titleLeftButton = findViewById(R.id.main_title_left_button);
        titleLeftButton.setOnClickListener(this);
        titleText = findViewById(R.id.main_title_text);
        titleText.setText(getResources().getString(R.string.junk_files));
        titleText.setTextColor(getResources().getColor(R.color.colorWhite));
        titleLeftButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);

        // The window is 5 * 60 * 1000 = 300000 ms: if the last clean was 120000 ms ago, the scan
        // is skipped and the finished layout is shown instead.
        if (lastCleanTime < 5 * 60 * 1000) {
            mainContent.setVisibility(View.GONE);
            cleanFinishedLayout = findViewById(R.id.clean_finished_layout);
            showCleanFinished(cleanFinishedLayout);
        } else {
            scanAnimationView.playAnimation();
            initHeader();
            scanAnimationView.loop(true);
            // The scan animation keeps playing while invisible; onFileFound and onBackPressed use
            // its isAnimating state to tell that a scan is in progress.
            scanAnimationView.setVisibility(View.INVISIBLE);
            scanAnimationView.setSpeed(0.8f);
            scanAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            junkSizeText = mainContent.findViewById(R.id.trash_size);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
            junkSizeText.setTypeface(typeface);

            TextView scanningSizeText = findViewById(R.id.scanning_trash);
            scanningSizeText.setTypeface(typeface);


            cacheScanningAnimation = findViewById(R.id.cache_scanning_animation);
            LottieAnimationView junkFilesScanningAnimation = findViewById(R.id.residual_junk_files_scanning_animation);
            LottieAnimationView cleanMoreScanningAnimation = findViewById(R.id.clean_more_scanning_animation);

            cacheScanningAnimation.playAnimation();
            cacheScanningAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            junkFilesScanningAnimation.playAnimation();
            cleanMoreScanningAnimation.playAnimation();

            expandableListView = mainContent.findViewById(R.id.expandablaListView);
            cleanButton = mainContent.findViewById(R.id.main_clean_button);
            mainContent = mainContent.findViewById(R.id.main_content);
            // Disabled until updateCleanButton finds a nonzero selection or the OK label.
            cleanButton.setEnabled(false);
            cleanButton.setTextColor(getResources().getColor(R.color.colorWhite));
            cleanButton.setOnClickListener(CleanActivity.this);

            appBarHeight = getResources().getDimensionPixelOffset(R.dimen.app_bar_height);

            // The scanner receives this activity, and its progress arrives through onTypeSize,
            // onFileFound and onFinish.
            scanner = (QuickTrashHandler) cleanManager.createHandler(this, false, false);
            // Placeholder adapter over the groups before any results exist; onTypeSize and
            // loadJunkGroups replace it.
            junkAdapter = new JunkAdapter(this, junkGroups, groupInfos, groupStates, false, childSizes,childSelected,cleanButton);
            junkAdapter.setListener(this);

            expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            expandableListView.setAdapter(junkAdapter);

            expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });


            // Toggles expansion itself without animation and returns true so the list's default
            // handling does not toggle the group a second time.
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);
                    }
                    return true;
                }
            });

        }


    }

    /**
     * Resets per-screen data; the four group objects are created here in the order that group
     * indices elsewhere rely on.
     */
    private void initData() {
        groupInfos = new ArrayList<>();
        groupStates = new HashMap<>();

        cleanManager = TrashHandlerFactory.getInstance();

        junkGroups.clear();

        junkGroups.add(new TrashMemoryGroup());
        junkGroups.add(new TrashCacheGroup());
        junkGroups.add(new TrashSystemCacheGroup());
        junkGroups.add(new TrashApkGroup());


        childSizes = new ArrayList<>();

        // 1000 columns per group until loadJunkGroups resizes each row to its actual child count.
        childSelected= new boolean [junkGroups.size()][1000];
        for (int i = 0; i < junkGroups.size(); i++) {

            GroupInfo groupInfo = new GroupInfo();
            groupInfos.add(groupInfo);

            groupStates.put(i, true);
        }

    }

    /**
     * Plays the cleaning animation and, on a zero-delay post, starts a counter from 0 to the
     * selected size; when it ends, clean statistics are saved and the finished layout is shown.
     */
    private void startCleaning(){
        cleanAnimationView = cleanLayout.findViewById(R.id.clean_animation);

        cleanAnimationView.playAnimation();

        cleanAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                float sizeValue = 0;
                String cleanedTrashSize = SizeFormatter.format(junkAdapter.getSelectedSize());
                // Stores the formatted size that playResultAnimation later shows on the finished
                // screen.
                settings.setCleanedTrashSize(cleanedTrashSize);

                // Splits the formatted size into number and unit: "45.2MB" gives sizeUnit MB and
                // sizeValue 45.2; a B value has a one-letter unit, so one character is cut.
                if (cleanedTrashSize.endsWith("GB")) {
                    sizeUnit = "GB";
                    int indexOf = cleanedTrashSize.length() - 2;
                    sizeValue = Float.parseFloat(cleanedTrashSize.substring(0, indexOf));
                } else if (cleanedTrashSize.endsWith("MB")) {
                    sizeUnit = "MB";
                    int indexOf = cleanedTrashSize.length() - 2;
                    sizeValue = Float.parseFloat(cleanedTrashSize.substring(0, indexOf));
                } else if (cleanedTrashSize.endsWith("KB")) {
                    sizeUnit = "KB";
                    int indexOf = cleanedTrashSize.length() - 2;
                    sizeValue = Float.parseFloat(cleanedTrashSize.substring(0, indexOf));
                } else {
                    sizeUnit = "B";
                    int indexOf = cleanedTrashSize.length() - 1;
                    sizeValue = Float.parseFloat(cleanedTrashSize.substring(0, indexOf));
                }
                cleanAnimator = new ValueAnimator();
                cleanAnimator = ValueAnimator.ofFloat(0, sizeValue);
                cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        // Formatted with an English locale so the decimal separator is always a
                        // point, for example "45.2 MB".
                        String result = String.format(Locale.ENGLISH, "%.1f", cleanAnimator.getAnimatedValue());
                        cleanSizeText.setText(result + " " +sizeUnit);
                    }
                });
                cleanAnimator.addListener(new Animator.AnimatorListener() {
                    boolean isCancel = false;

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Waits 400 ms after the counter ends; a back press that cancelled the
                        // counter sets isCancel, which skips all the bookkeeping below.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugFlags.enabled) {
                                    Log.d(TAG, "clean onAnimationEnd cleanAnimator.isRunning:" + cleanAnimator.isRunning());
                                }

                                if (isCancel) {
                                    return;
                                }

                                if (isFinishing()) {
                                    return;
                                }

                                // Increments both stored counters by one per completed clean.
                                int cleanTimes = PreferenceStore.getInstance().getCleanTimes() + 1;
                                PreferenceStore.getInstance().setCleanTimes(cleanTimes);


                                int operatorTimes = PreferenceStore.getInstance().getOperatorTimes() + 1;
                                PreferenceStore.getInstance().setOperatorTimes(operatorTimes);

                                settings.setCleanedTrashSize(SizeFormatter.format(junkAdapter.getSelectedSize()));


                                // Adds trashSize, the selection captured in onClick before
                                // cleaning began, to the total saved space.
                                long haveClean = settings.getSaveSpace() + trashSize;
                                settings.setSaveSpace(haveClean);



                                Intent intent = new Intent("master.app.boostmaster.clean");
                                sendBroadcast(intent);


                                // Stamping the last clean time here is what makes initViews show
                                // the finished layout for the next five minutes.
                                long currentTime = System.currentTimeMillis();
                                settings.setLastCleanedTime(currentTime);
                                settings.setOperateTime(currentTime);

                                showCleanFinished(findViewById(R.id.clean_finished_layout));
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCancel = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (DebugFlags.enabled) {
                            Log.d(TAG, "clean onAnimationEnd onAnimationRepeat");
                        }
                    }
                });
                cleanAnimator.setDuration(cleanDuration + 800);
                cleanAnimator.start();

            }
        }, 0);
    }

    /**
     * Fills the scan header: used and total memory, two rotating circles, the wave view at 0.95
     * and a background colour shift.
     */
    private void initHeader() {

        TextView memoryDetails = findViewById(R.id.used_and_total);

        String memoryDetailsText = getResources().getString(R.string.used_and_total);
        int[] memoryInfo = MemoryUtils.getMemoryInfo();

        // memoryInfo[0] and memoryInfo[1] fill the used_and_total format string in that order,
        // each passed through formatMemory.
        String formatText = String.format(memoryDetailsText, SizeFormatter.formatMemory(memoryInfo[0]), SizeFormatter.formatMemory(memoryInfo[1]));

        memoryDetails.setText(formatText);

        ImageView circle2 = findViewById(R.id.circle_2);
        // circle_2 turns three times and circle_1 twice per 16-second cycle, so the two rings spin
        // at different speeds.
        startRotation(circle2,3);

        ImageView circle1 = findViewById(R.id.circle_1);
        startRotation(circle1,2);

        WaveView waveView = findViewById(R.id.drink_waveview);
        WaveAnimator animator = new WaveAnimator(waveView, 0.95f);
        animator.startWave();


        RelativeLayout lottie = findViewById(R.id.lottie_layout);
        animateBackground(lottie,getResources().getColor(R.color.color_FF3D60E7),getResources().getColor(R.color.color_FFFF5C5C));
    }

    @Override
    public void updateCleanButton() {
        if (getResources().getString(R.string.ok).equals(cleanButton.getText().toString())) {
            cleanButton.setEnabled(true);
            return;
        }
        long selectedSize = junkAdapter.getSelectedSize();
        cleanButton.setText(getResources().getString(R.string.clean1) + "  " + SizeFormatter.format(junkAdapter.getSelectedSize()));
        junkSizeText.setText(SizeFormatter.format(junkAdapter.getSelectedSize()));
        if (selectedSize == 0 && !getResources().getString(R.string.ok).equals(cleanButton.getText().toString())) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    /**
     * Shown when back is pressed during a scan. Cancel only closes the dialog; OK cancels the
     * scanner, loads whatever results exist and hides the scan layer.
     */
    public void showConfirmDialog(Context context, String title, String descriptionText) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog_layout, null, false);
        TextView titleView = dialogView.findViewById(R.id.titleTV);
        TextView messageView = dialogView.findViewById(R.id.messageTV);

        titleView.setText(title);
        messageView.setText(descriptionText);

        TextView cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        TextView okBtn = dialogView.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The scanner is cancelled before loadJunkGroups so the groups are built from the
                // result gathered up to this point.
                scanner.cancel(true);
                loadJunkGroups(scanning);
                lottieLayout.setVisibility(View.GONE);
                scanAnimationView.pauseAnimation();
                scanAnimationView.cancelAnimation();
                mainContent.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFF5F5F5)));
                }
            }
        });

        dialog.setView(dialogView);

        // Sizes the dialog to its content and centres it; the attributes are set before show.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        dialog.show();

    }

    /**
     * Fades the layout's background between the two colours over 3000 ms with ArgbEvaluator, which
     * blends each ARGB channel separately, and sets the status bar from the same frame colour; the
     * fade runs once.
     */
    public void animateBackground(final RelativeLayout layout,int color,int color2) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color,color2);
        colorAnimator.setDuration(3000);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentColor = (Integer) animator.getAnimatedValue();
                layout.setBackgroundColor(currentColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CleanActivity.this.getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(currentColor));
                }
            }
        });
        colorAnimator.start();
    }

    /**
     * Receives one size report per file category and folds it into the group totals that the list
     * shows during the scan.
     */
    @Override
    public void onTypeSize(FileCategory type, long size) {
        // the total shown while scanning takes in what was found since the last progress report
        onFileFound(null, lastProgress.getPercent(), scanner.getResult().getTotalSize());
        // APP_MEM and APK_FILE replace their group's size with the reported value, group 1 adds to
        // its own stored size, and group 2 sums into miscJunkSize: APP_CACHE 2 MB then TEMP_FILE 3
        // MB shows 5 MB; unlisted categories change no group.
        switch (type) {
            case APP_MEM: //内存
                groupInfos.get(0).setFound(true);
                groupInfos.get(0).setSize(size);
                break;

            case UNINSTALLED_APP:
            case APP_TRASH_FILE:
                groupInfos.get(1).setFound(true);
                groupInfos.get(1).setSize(groupInfos.get(1).getSize() + size);
                break;

            case APP_CACHE:
            case THUMBNAIL:
            case TEMP_FILE:
            case LOG_FILE:
            case EMPTY_FOLDER:
                miscJunkSize = miscJunkSize + size;
                groupInfos.get(2).setFound(true);
                groupInfos.get(2).setSize(miscJunkSize);
                break;

            case APK_FILE:
                groupInfos.get(3).setFound(true);
                groupInfos.get(3).setSize(size);
                break;

        }
        // Every report builds a new adapter over a copy of groupInfos; binding is posted 1500 ms
        // later, and each pending runnable binds whatever junkAdapter holds when it runs.
        ArrayList<GroupInfo> data = new ArrayList<>(groupInfos);
        junkAdapter = new JunkAdapter(CleanActivity.this, junkGroups, data, groupStates, false, childSizes,childSelected,cleanButton);
        junkAdapter.setListener(CleanActivity.this);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableListView.setAdapter(junkAdapter);
                junkAdapter.notifyDataSetChanged();
            }
        }, 1500);
    }


    /**
     * Records the latest progress and forwards it to the counter; desc may be null when called
     * from onTypeSize, which clears the scanning line.
     */
    @Override
    public void onFileFound(final String desc, int percent, long size) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "onScanProgressUpdate desc:" + desc + ",percent:" + percent + ",size:" + size);
        }
        // At 100 percent the reported size is replaced by the scanner result's total, so the final
        // counter ends on the full scanned amount.
        if (percent == 100) {
            size = scanner.getResult().getTotalSize();
        }
        scanSize = size;
        scanProgress = new TrashProgress();
        scanProgress.setDesc(desc);
        scanProgress.setPercent(percent);
        scanProgress.setSize(size);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView scanningData = findViewById(R.id.scanning_data);
                scanningData.setText(desc);
            }
        }, 0);
        final long finalSize = size;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                latestScanSize = finalSize;
                lastProgress = scanProgress;
                // Starts a counter only when the size exceeds the target already being counted to
                // and the scan animation is still running; otherwise the counter's end callback
                // picks up lastProgress.
                if (displayedTrashSize < finalSize && scanAnimationView.isAnimating()) {
                    updateTrashProgress(scanProgress);
                }
            }
        });
    }

    @Override
    public void onScanStart() {

    }

    /**
     * Builds the results screen once the scan completes, through the same path as a confirmed
     * cancel.
     */
    @Override
    public void onFinish() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "=====onScanfinish");
        }
        loadJunkGroups(scanning);
    }

    @Override
    public void cancel() {

    }

    /**
     * Only logs in debug builds; the results after a cancel are loaded by the confirm dialog's OK
     * handler.
     */
    @Override
    public void onCancel() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "======onScanStop");
        }
    }



    /**
     * Adds the closing slide transition to every finish call, including the one made by
     * super.onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * Cancels a running cleaning counter first, which skips the statistics update and the finished
     * screen. During a scan, back opens the confirm dialog; otherwise the activity closes and
     * broadcasts the package name followed by BACK_ACTION.
     */
    @Override
    public void onBackPressed() {
        if(cleanAnimator!=null&&cleanAnimator.isRunning()){
            // Pausing first and then cancelling fires onAnimationCancel, which sets the counter's
            // isCancel flag before its end callback runs.
            cleanAnimator.pause();
            cleanAnimator.cancel();
        }
        if(scanAnimationView!=null&&scanAnimationView.isAnimating()){
                if (!isFinishing()){
                    // Both resource texts go through withDecimal, which changes only strings of a
                    // single character.
                    showConfirmDialog(this,withDecimal(getResources().getString(R.string.cancel_scanning)),withDecimal(getResources().getString(R.string.scanning_trash_files)));
            }
        }else{
            super.onBackPressed();
            Intent intent = new Intent();
            intent.setAction(getPackageName()+"BACK_ACTION");
            sendBroadcast(intent);
        }
    }

    /**
     * The clean button acts as back when it reads OK; otherwise it is disabled against a second
     * tap, the cleaning layout replaces the list, and the selection is cleaned and counted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_clean_button:
                if(cleanButton.getText().toString().equals(getString(R.string.ok))){
                    onBackPressed();
                }else {
                    cleanButton.setEnabled(false);
                    mainContent.setVisibility(View.GONE);
                    cleanLayout = findViewById(R.id.clean_layout);
                    cleanLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.junk_files));
                    cleanSizeText = cleanLayout.findViewById(R.id.trash_size);

                    cleanSizeText.setTypeface(Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf"));

                    // Captured before the clean starts, so the saved-space total in startCleaning
                    // uses the selection as it was.
                    trashSize = junkAdapter.getSelectedSize();
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "trashSize1111:" + trashSize);
                    }

                    scanner.clean(this, junkAdapter.getSelectedItems());
                    startCleaning();
                }

                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
        }
    }


    /**
     * Sets up the screen only when both storage permissions are already granted; otherwise, on
     * Android M and above, it requests both with code 100 and onRequestPermissionsResult runs the
     * same setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskManager.setTaskIcon(this);
        setContentView(R.layout.activity_clean);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.trash_main)));
        }

        settings = PreferenceStore.getInstance();

        // Both read and write access must be granted; missing either one leads to the request.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            initData();
            initViews();
        }
        // Checked whatever the permission state is, so opening from the notification always
        // removes it.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("notification")) {
                cancelNotification();
            }
        }


    }

    /**
     * Releases the ad manager and cancels every rotation's current animator, whose cancel flag
     * stops the rotation from restarting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance( CleanActivity.this).release();
        for (ValueAnimator rotation : rotations.values()) {
            rotation.cancel();
        }
    }

    /**
     * Ignores the request code and result arrays and checks both permissions again; only when both
     * are granted does it run initData and then initViews, in the order initViews needs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();

            initViews();

        }
    }



    /**
     * Adds the opening slide transition to every activity this screen starts, mirroring the one in
     * finish.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }
}
