/*
 * Shows the notification clean layout and nothing else; it holds no state and sets no listeners.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.intelligent.speedy.master.app.R;

public class NotificationCleanActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean);

    }
}
