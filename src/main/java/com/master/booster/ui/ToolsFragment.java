/*
 * A fragment screen that offers two tool buttons and an ad card. onCreateView inflates the layout
 * into toolsView and then calls initViews, which wires both buttons to this fragment's onClick and
 * asks AdManager to load an ad. The card is placed in the ad container only when the load callback
 * fires. onClick maps the tapped view's id to an activity and starts it, and onDestroy calls
 * release on AdManager.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.intelligent.speedy.master.app.R;
import com.master.booster.ads.AdManager;
import com.master.booster.config.DebugFlags;

public class ToolsFragment extends Fragment implements OnClickListener {
    private static final String TAG = "d";

    /**
     * Root view from onCreateView, and initViews looks up every child through it, so it must be
     * assigned before initViews runs.
     */
    private View toolsView;

    private void loadAd(RelativeLayout adContainer) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "showAD");
        }

        // Inflated with no parent (null, attachToRoot false), so the card stays detached and
        // invisible until onAdLoaded adds it to the container.
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.ad_card_layout, null, false);

        AdManager.getInstance(getContext()).loadAd(
                getContext(),
                0,
                adView,
                true,
                getResources().getInteger(R.integer.AD_CARD_1),
                new AdManager.AdListener() {
                    @Override
                    public void onAdLoaded(int adsSource, Object ad) {
                        // Clearing first lets a repeated callback re-add the same adView; adding a
                        // view that already has a parent would throw IllegalStateException.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
    }

    private void initViews() {

        LinearLayout notificationCleanBtn = toolsView.findViewById(R.id.notification_clean_btn);
        LinearLayout appManagerBtn = toolsView.findViewById(R.id.app_manager_btn);

        notificationCleanBtn.setOnClickListener(this);
        appManagerBtn.setOnClickListener(this);

        RelativeLayout adContainer = toolsView.findViewById(R.id.ad_container);
        loadAd(adContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolsView = inflater.inflate(R.layout.fragment_tools, container, false);
        initViews();

        return toolsView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id other than the two buttons, so any other click starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.notification_clean_btn:
                // Open notification manager activity.
                intent = new Intent(getContext(), NotificationManagerActivity.class);
                break;
            case R.id.app_manager_btn:
                // Open app manager activity.
                intent = new Intent(getContext(), AppManagerActivity.class);
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance(getContext()).release();
    }
}
