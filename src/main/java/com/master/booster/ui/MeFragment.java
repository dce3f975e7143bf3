package com.master.booster.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.ads.AdManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "c";
    private View rootView;

    public MeFragment() {
    }

    private void loadAdCard(RelativeLayout adContainer) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adLayout = inflater.inflate(R.layout.ad_card_layout, null, false);

        AdManager.getInstance(getContext())
                .loadAd(getContext(), 0, adLayout, true, getResources()
                        .getInteger(R.integer.AD_CARD_1), new AdManager.AdListener() {
                    @Override
                    public void onAdLoaded(int adsSource, Object ad) {
                        adContainer.removeAllViews();
                        adContainer.addView(adLayout);
                    }
                });
    }

    private void initViews() {
        TextView beingWithUsFor = rootView.findViewById(R.id.being_with_us_for_days);

        String beingHelpForDays = getResources().getString(R.string.thanks_for_you_being_with_us);

        long firstStartTime = PreferenceStore.getOrCreate(getContext()).getFirstStartTime();
        int days = (int) ((System.currentTimeMillis() - firstStartTime) / (1000l * 60 * 60 * 24)) + 1;

        beingHelpForDays = String.format(beingHelpForDays, days + " days");
        beingWithUsFor.setText(Html.fromHtml(beingHelpForDays));

        TextView saveTV = rootView.findViewById(R.id.we_have_helped_save_space);

        String saveText = getResources().getString(R.string.we_have_helped_save_for);

        long savedSpace = PreferenceStore.getOrCreate(getContext()).getSaveSpace();

        if (savedSpace == 0) {
            savedSpace = (long) (10000 + Math.random() * (20000 - 10000));
            PreferenceStore.getOrCreate(getContext()).setSaveSpace(savedSpace);
        }

        saveText = String.format(saveText, SizeFormatter.format(savedSpace));

        saveTV.setText(Html.fromHtml(saveText));

        RelativeLayout myDeviceStatus = rootView.findViewById(R.id
                .my_device_status);
        myDeviceStatus.setOnClickListener(this);

        LinearLayout settingBtn = rootView.findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);

        LinearLayout feedbackBtn = rootView.findViewById(R.id.feedback_btn);
        feedbackBtn.setOnClickListener(this);

        LinearLayout shareBtn = rootView.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);

        LinearLayout aboutBtn = rootView.findViewById(R.id.about_btn);
        aboutBtn.setOnClickListener(this);

        RelativeLayout adLayout = rootView.findViewById(R.id.ad_container);

        loadAdCard(adLayout);
    }

    private void sendFeedbackEmail() {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareApp() {
        String shareContent = getResources().getString(R.string.share_content);

        shareContent = String.format(shareContent, getActivity().getPackageName());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.my_device_status:
                intent = new Intent(getContext(), MyDeviceStatusActivity.class);
                startActivity(intent);
                break;

            case R.id.setting_btn:
                intent = new Intent(getContext(), MenuActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_btn:
                sendFeedbackEmail();
                break;

            case R.id.share_btn:
                shareApp();
                break;
            case R.id.about_btn:
                intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance(getContext()).release();
    }

}
