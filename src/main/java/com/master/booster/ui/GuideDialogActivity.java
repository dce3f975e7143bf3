/*
 * Shows a fixed-height guide panel at the bottom of the screen whose title depends on the
 * permission extra: 3 selects the usage-access title, and any other value selects the notification
 * title, each formatted with the app name. A switch animation in the panel replays itself until
 * the activity closes. Touches on the panel are consumed, while touches elsewhere on the root
 * layout close the activity.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.config.DebugFlags;

public class GuideDialogActivity extends BaseActivity {
    private RelativeLayout rootLayout;

    private void showGuideDialog() {
        Intent intent = getIntent();
        int permission = intent.getIntExtra("permission", 0);

        // layout样式
        View dialogView = LayoutInflater.from(this).inflate(R.layout.notification_permission_guide_layout, null, false);

        // 设置到rootView上面
        RelativeLayout.LayoutParams dialogLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom, with its height fixed at 102dp, which replaces WRAP_CONTENT.
        dialogLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayoutParams.height = DisplayUtils.dpToPx(this, 102);
        dialogView.setLayoutParams(dialogLayoutParams);
        rootLayout.addView(dialogView);

        this.setContentView(rootLayout);


        // 让背后的点击事件失效
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch keeps taps on the panel from reaching the root layout's
                // listener, which would close the activity.
                return true;
            }
        });

        // 设置title的文字
        final TextView titleText = dialogView.findViewById(R.id.notification_guide_dialog_title);
        final String titleString = getString(R.string.notification_guide_dialog_title);
        titleText.setText(String.format(permission == 3 ? getString(R.string.usage_guide_dialog_title) : titleString, getString(R.string.app_name)));

        final LottieAnimationView switchView = dialogView.findViewById(R.id.notification_permission_guide_switch);
        // Runs after each layout, once the title's line count is known: 2 lines give a 58dp top
        // margin for the switch, 1 line gives 46dp, and other counts leave it unchanged.
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = titleText.getLineCount();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
                if (DebugFlags.enabled) {
                    Log.d(GuideDialogActivity.class.getSimpleName(), "lineCount：" + lineCount);
                }
                if (lineCount == 2) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dimen_58dp);
                } else if (lineCount == 1) {
                    layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dimen_46dp);
                }
                switchView.setLayoutParams(layoutParams);
            }
        });
        switchView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Replays the switch animation each time it ends, making it loop until the
                // activity is finishing.
                if (isFinishing()) {
                    return;
                }
                switchView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 启动动画
        switchView.playAnimation();
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch outside the consumed panel closes the guide; returning false does not
                // consume the event.
                finish();
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_permission_guide_dialog);
        // The container must be found before showGuideDialog adds the panel to it.
        rootLayout = findViewById(R.id.dialog_container);
        showGuideDialog();
    }
}
