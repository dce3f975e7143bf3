package com.master.booster.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.config.DebugFlags;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AboutActivity.class.getSimpleName();
    long[] clickTimes = new long[5];

    private FrameLayout adContainer;
    private SpannableString buildPrivateText() {
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.privacy_policy_terms_of_service));
        SpannableString ss = new SpannableString(spanned);
        String text = ss.toString();
        int indexOfAnd = text.indexOf("&");
        if (DebugFlags.enabled) {
            Log.d(TAG, "&.index:"+indexOfAnd);
        }
        ClickableSpan clickSpan = new ClickableSpan() {
            public void onClick(View textView) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(getString(R.string.pp));
                    intent.setData(content_url);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ss.setSpan(clickSpan, 0, indexOfAnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Color.BLACK);
        ss.setSpan(foregroundColorSpan, 0, indexOfAnd - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickTosSpan = new ClickableSpan() {
            public void onClick(View textView) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(getString(R.string.tos));
                    intent.setData(content_url);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ss.setSpan(clickTosSpan, indexOfAnd + 1, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 =
                new ForegroundColorSpan(Color.BLACK);
        ss.setSpan(foregroundColorSpan2, indexOfAnd + 1, spanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
    private void initViews() {
        adContainer = findViewById(R.id.ad_container);

        findViewById(R.id.about_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        getIntent().getStringExtra("target");

        TextView tvPolicy = findViewById(R.id.splash_policy_text);
        TextView versionTextView = findViewById(R.id.about_version);
        versionTextView.setOnClickListener(this);
        PackageManager manager = this.getPackageManager();
        try {
            String versionName = manager.getPackageInfo(this.getPackageName(), 0).versionName;
            versionTextView.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvPolicy.setText(Html.fromHtml(getString(R.string.policy)));
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_version:
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length-1);
                clickTimes[clickTimes.length -1] = SystemClock.uptimeMillis();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskManager.setTaskIcon(this);
        setContentView(R.layout.activity_about);
        initViews();

        TextView tvPrivateText = findViewById(R.id.privacy_policy_terms_of_service);
        tvPrivateText.setText(buildPrivateText());
        tvPrivateText.setMovementMethod(LinkMovementMethod.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            int colorPrimary = getResources().getColor(R.color.mainpage_bg_color);
            window.setStatusBarColor(ColorUtils.toStatusBarColor(colorPrimary));
        }
    }

}
