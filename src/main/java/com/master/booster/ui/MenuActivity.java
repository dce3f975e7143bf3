/*
 * Settings screen: toggles for the persistent boost notification and for notification cleaning,
 * links to the temperature-unit, whitelist and about screens, and an ad card. Switch states are
 * read from PreferenceStore when the views are built and written back on each click. The
 * temperature label is refreshed on resume, so a change made in TempUnitActivity shows on return.
 * Every startActivity and finish plays a slide transition, and AdManager is released when the
 * screen is destroyed.
 */
package com.master.booster.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.DialogManager;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;

public class MenuActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Null until initViews runs, which is why onResume checks it before refreshing the label.
     */
    private TextView tempUnitText;

    private RadioButton notificationSwitch;
    private RadioButton notificationMgrSwitch;
    private RelativeLayout adContainer;

    /**
     * Inflates the ad card first, then asks AdManager for an ad of type 0 under the AD_CARD_1 key.
     * Only when the listener reports a load does the card replace whatever adContainer held, so
     * adContainer must be assigned before this runs.
     */
    private void loadAd() {
        View adview = LayoutInflater.from(MenuActivity.this).inflate(R.layout.ad_card_layout, null, false);
        int type = 0;

        int adKey = getResources().getInteger(R.integer.AD_CARD_1);
        AdManager.getInstance(this).loadAd(this, type, adview, true, adKey, new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adsSource, Object ad) {
                adContainer.removeAllViews();
                adContainer.addView(adview);
            }
        });
    }

    private void initViews() {

        RelativeLayout tempUnitButton = findViewById(R.id.temp_unit_button);
        this.tempUnitText = findViewById(R.id.temp_unit);

        // Starts from the stored preference; clicks go through onClick, which flips the preference
        // and the switch together.
        notificationSwitch = findViewById(R.id.notification_switch);
        notificationSwitch.setChecked((PreferenceStore.getOrCreate(this).isNotificationShow()));
        notificationSwitch.setOnClickListener(this);
        updateTempUnitText();

        RelativeLayout ignore_list_button = findViewById(R.id.ignore_list_button);
        ImageView btn_back = findViewById(R.id.btn_back);
        RelativeLayout btn_about = findViewById(R.id.btn_about);

        RelativeLayout notificationBtn = findViewById(R.id.notification_btn);
        notificationBtn.setOnClickListener(this);

        RelativeLayout notificationMgrBtn = findViewById(R.id.notification_mgr_btn);
        notificationMgrBtn.setOnClickListener(this);

        notificationMgrSwitch = findViewById(R.id.notification_mgr_switch);
        notificationMgrSwitch.setChecked((PreferenceStore.getOrCreate(this).isNotificationCleanEnabled()));
        notificationMgrSwitch.setOnClickListener(this);
        // Set after setOnClickListener, which makes a view clickable, so the switch itself ignores
        // taps and the surrounding notification_mgr_btn row takes them.
        notificationMgrSwitch.setClickable(false);


        TextView whiteListForTasker = findViewById(R.id.whitelist_for_tasker);
        whiteListForTasker.setOnClickListener(this);

        TextView whiteListForJunkCleaner = findViewById(R.id.whitelist_for_junk_cleaner);
        whiteListForJunkCleaner.setOnClickListener(this);

        adContainer = findViewById(R.id.ad_container);

        loadAd();

        tempUnitButton.setOnClickListener(this);
        ignore_list_button.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_about.setOnClickListener(this);
    }

    /**
     * Shows Celsius or Fahrenheit according to the stored flag.
     */
    private void updateTempUnitText() {
        tempUnitText.setText(PreferenceStore.getInstance().isCelsius() ? R.string.celsius : R.string.fahrenheit);
    }
    /**
     * Both startActivity overloads add the same right-enter / left-exit slide, so every route out
     * of this screen animates alike.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * Reverse slide for every finish, including the back arrow handled in onClick.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTaskManager.getInstance(this).getRunningApps(this);

        setContentView(R.layout.activity_menu);

        initViews();

        // setStatusBarColor exists only on Lollipop and up, so older devices keep the default
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));

        }

    }

    /**
     * Refreshes the unit label on return, for example from TempUnitActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(tempUnitText != null) {
            updateTempUnitText();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdManager.getInstance(this).release();
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            // The row and the switch share one toggle, and the stored flag decides its direction.
            // Turning it off cancels the notification posted under NotificationHelper's id;
            // turning it on posts the boost notification.
            case R.id.notification_btn:
            case R.id.notification_switch:
                if(PreferenceStore.getOrCreate(getApplicationContext()).isNotificationShow()) {
                    notificationSwitch.setChecked(false);
                    PreferenceStore.getOrCreate(getApplicationContext()).setNotificationShow(false);
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(NotificationHelper.notificationId);
                } else {
                    notificationSwitch.setChecked(true);
                    PreferenceStore.getOrCreate(getApplicationContext()).setNotificationShow(true);
                    NotificationHelper.showBoostNotification(MenuActivity.this);
                }
                break;

            case R.id.temp_unit_button:

                intent = new Intent(MenuActivity.this, TempUnitActivity.class);
                startActivity(intent);
                break;

            case R.id.ignore_list_button:
                intent = new Intent(MenuActivity.this, WhiteListActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_about:
                intent = new Intent(MenuActivity.this, AboutActivity.class);
                // AboutActivity receives the about string as its target extra from here;
                // MainActivity's drawer opens it without that extra.
                intent.putExtra("target", getResources().getString(R.string.about));
                startActivity(intent);
                break;
            case R.id.notification_mgr_btn:
            case R.id.notification_mgr_switch:
                // Turning cleaning off takes effect at once. Turning it on goes through the
                // permission dialog: the switch and preference change only inside the callback
                // passed to showPermissionDialog.
                if(PreferenceStore.getOrCreate(this).isNotificationCleanEnabled()) {
                    notificationMgrSwitch.setChecked(false);
                    PreferenceStore.getOrCreate(getApplicationContext()).setNotificationCleanEnabled(false);
                } else {
                    DialogManager.getInstance(this).showPermissionDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notificationMgrSwitch.setChecked(true);
                            PreferenceStore.getOrCreate(getApplicationContext()).setNotificationCleanEnabled(true);

                        }
                    });

                }
                break;
            case R.id.whitelist_for_tasker:
                intent = new Intent(MenuActivity.this, WhiteListforTaskKillerActivity.class);
                startActivity(intent);
                break;

            case R.id.whitelist_for_junk_cleaner:
                intent = new Intent(MenuActivity.this, WhiteListForJunkCleaner.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
