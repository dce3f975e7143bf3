/*
 * Shows the notification permission layout and starts its Lottie animation once the layout is set;
 * it holds no state.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;

public class NotificationPermissionActivity extends BaseActivity {


    /**
     * Must run after setContentView, because the animation view is looked up in that layout.
     */
    private void playPermissionAnimation() {
        LottieAnimationView animationView = findViewById(R.id.permission_animation);
        animationView.playAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);

        playPermissionAnimation();
    }

}
