/*
 * Settings screen with a single switch row that sets the temperature unit: switch on means Celsius
 * and off means Fahrenheit. A switch change writes the choice to PreferenceStore and then
 * refreshes the row from the stored value. Tapping anywhere on the row flips the switch. onResume
 * re-reads the preference, so the row shows the stored unit whenever the screen returns.
 */
package com.master.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.view.SettingItemView;

public class TempUnitActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "TempUnitActivity";
    LinearLayout settingItems;
    SettingItemView settingView;
    FrameLayout adFrame;
    String celsiusText, fahrenheitText;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppTaskManager.getInstance(this).getRunningApps(this);
        setContentView(R.layout.setting_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }
        initViews();
        // Created after initViews because the row is added into the settingItems container found
        // there. The row click handler reads settingView, which is already assigned by the time
        // any click arrives.
        settingView = SettingItemView.create(settingItems, true,R.string.celsius_fahrenheit_title, new SettingItemView.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean switchVisible, boolean on) {
                PreferenceStore.getInstance().setCelsius(on);
                refreshUnitState();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingView.setSwitchChecked(!settingView.isSwitchChecked());
            }
        });
    }

    private void initViews()
    {
        adFrame = findViewById(R.id.ad_container);
        settingItems = findViewById(R.id.setting_items);
        celsiusText = getResources().getString(R.string.celsius);
        fahrenheitText = getResources().getString(R.string.fahrenheit);
        findViewById(R.id.temp_unit_back_button).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume follows onCreate, so settingView exists here, and the row is synced with the
        // stored value each time the screen returns.
        refreshUnitState();
    }

    private void refreshUnitState() {
        // The description and the switch state are both derived from the stored flag, not from the
        // switch itself.
        boolean isCelsius = PreferenceStore.getInstance().isCelsius();
        if (isCelsius) {
            settingView.setDescription(R.string.celsius);
        } else {
            settingView.setDescription(R.string.fahrenheit);
        }
        settingView.setSwitchChecked(isCelsius);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide pair on exit.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.temp_unit_back_button:
                finish();
                break;
            default:
                break;
        }
    }
}
