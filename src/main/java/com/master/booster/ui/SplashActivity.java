/*
 * Runs the launch screen. It sets the app name's font and shows a line with two tappable links
 * that open the privacy-policy and terms URLs. A stored first-start time of zero marks a first
 * launch. If privacy consent is also not stored yet, a modal consent dialog appears: agree opens
 * MainActivity and stores both consent and the first-start time, while decline closes this
 * activity. With a first-start time already stored, MainActivity opens after a 2000 ms delay. Back
 * presses are ignored, and launches use a slide transition.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.config.DebugFlags;
import com.master.booster.util.ThreadUtils;
import com.master.booster.prefs.PreferenceStore;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SplashActivity";

    /**
     * Builds the footer text by splitting the rendered string at its first "&". The part before it
     * becomes a link to the privacy-policy URL and the part after it a link to the terms URL, both
     * colored black. The resource string must contain an "&" after at least one character, or the
     * span bounds are invalid. Example: for "Privacy Policy & Terms", "&" sits at 15, so the first
     * span is [0, 14), which stops before the space, and the second runs from 16 to the end.
     */
    private SpannableString buildPrivacyText() {
        String text = getResources().getString(R.string.privacy_policy_terms_of_service);
        Spanned spannedText = Html.fromHtml(text);
        SpannableString ss = new SpannableString(spannedText);
        // Searched in the HTML-decoded text, so markup and entities in the resource do not shift
        // the offsets.
        int index = ss.toString().indexOf("&");
        ClickableSpan ppclickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // startActivity throws when no app can handle the URL; catching Exception keeps a
                // tap from crashing the screen.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = getString(R.string.pp);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ss.setSpan(ppclickableSpan, 0, index - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, index - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan tosclickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = getString(R.string.tos);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ss.setSpan(tosclickableSpan, index + 1, spannedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), index + 1, spannedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Calling finish after startActivity takes the splash off the back stack, so Back from
        // MainActivity does not return here.
        finish();
    }

    /**
     * Shows a consent dialog whose description holds two link spans placed relative to the offset
     * i of the bracketed six-character terms title. [i, i+6) opens the terms URL and [i+7, i+13)
     * opens the privacy URL, which assumes one separator character followed by a second
     * six-character title. Example: with the title at 20, the terms link covers 20 to 25 and the
     * privacy link 27 to 32. Each button dismisses the dialog before calling its listener.
     */
    public void showPrivacyDialog(final Context context, final View.OnClickListener onNotUse, final View.OnClickListener onAgree) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View v = LayoutInflater.from(context).inflate(R.layout.cn_privacy_service_dialog_layout, null, false);
        TextView notUsedBtn = v.findViewById(R.id.not_used_btn);
        TextView agreeBtn = v.findViewById(R.id.agree_btn);
        TextView description = v.findViewById(R.id.description);

        String descriptionStr = context.getResources().getString(R.string.cn_privacy_policy_terms_of_service_description);
        Spanned spannedText = Html.fromHtml(descriptionStr);
        SpannableString spannableString = new SpannableString(spannedText);
        int i = spannableString.toString().indexOf("《服务条款》");
        if (DebugFlags.enabled)
            Log.d(TAG, "&.index:" + i);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = getString(R.string.tos);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling from super but removes the underline.
                ds.setUnderlineText(false);
            }
        }, i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String url = getString(R.string.pp);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(click, i + 7, i + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(spannableString);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        notUsedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onNotUse.onClick(view);
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onAgree.onClick(view);
            }
        });
        dialog.setView(v);
        // With both cancel paths off, the dialog can only be closed by one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 280 dp is converted to pixels for the dialog width; the edited params only take effect
        // through setAttributes below.
        params.width = DisplayUtils.dpToPx(context, 280);
        window.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable draws nothing, so it replaces the default dialog frame and only
        // the inflated layout's own background shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(params);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FFE9F9FC)));
        }
        TextView appName = findViewById(R.id.splash_app_name);
        // Loads the font from the APK assets folder; the file must exist there.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Rubik-Medium.ttf");
        appName.setTypeface(typeface);

        TextView privacyPolicyText = findViewById(R.id.privacy_policy_terms_of_service);
        privacyPolicyText.setText(buildPrivacyText());
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        long firstStartTime = PreferenceStore.getOrCreate(this).getFirstStartTime();
        if (DebugFlags.enabled)
            Log.d(TAG, "firstStartTime:" + firstStartTime);
        // Zero means no first start has been recorded yet.
        if (firstStartTime == 0) {
            if (!PreferenceStore.getOrCreate(this).isCnPrivacyAgreeable()) {
                View.OnClickListener onNotUse = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                };
                View.OnClickListener onAgree = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // goToMain calls finish, but this listener still runs to the end, so both
                        // preferences are saved.
                        goToMain();
                        PreferenceStore.getOrCreate(SplashActivity.this).setCnPrivacyAgreeable(true);
                        PreferenceStore.getOrCreate(SplashActivity.this).setFirstStartTime(System.currentTimeMillis());
                    }
                };
                showPrivacyDialog(this, onNotUse, onAgree);
            }
        } else {
            // Returning users skip the dialog and reach MainActivity after 2000 ms.
            ThreadUtils.runInBackgroundDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 2000);
        }
    }

    /**
     * Left empty so Back cannot leave the splash screen before it navigates on its own.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this activity gets the slide transition, including the link taps and
        // goToMain.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // The first-start time is written only if none is stored, so an existing value is
                // kept.
                if (PreferenceStore.getOrCreate(this).getFirstStartTime() == 0)
                    PreferenceStore.getOrCreate(this).setFirstStartTime(System.currentTimeMillis());
                goToMain();
                break;
        }
    }
}
