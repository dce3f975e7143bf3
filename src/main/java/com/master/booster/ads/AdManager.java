/*
 * Routes an ad request for an ad key to a vendor-specific display method. One shared instance
 * holds the latest Context and a map of listeners keyed by ad key. loadAd stores the listener,
 * asks AdOrderConfig for that key's vendor order, and dispatches only the first vendor code
 * through requestAdWithReserved. release drops the Context and every stored listener, but keeps
 * the shared instance.
 */
package com.master.booster.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.master.booster.ads.ids.AdUnitIds;
import com.master.booster.config.DebugFlags;

import java.util.HashMap;

/**
 * 广告管理
 */
public class AdManager {

    private Context context;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdManager instance;

    private static final String TAG = "b";

    /**
     * One listener per ad key; loading the same key again replaces the earlier listener.
     */
    private HashMap<Integer, AdListener> adListeners = new HashMap<>();

    private AdManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's Context is stored here; later calls return the same instance and
     * ignore their argument, though loadAd replaces the Context.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }
    public void release() {
        context = null;
        adListeners.clear();
    }
    public void loadAd(Context context, int from, View adView, boolean isPreload, int adkey, AdListener adListener) {
        // Replaces the stored Context so that the order lookup resolves resources through the
        // caller's Context.
        this.context = context;
        adListeners.put(adkey, adListener);

        Integer[] adVendorOrder = AdOrderConfig.getAdVendorOrder(this.context, adkey);

        requestAdWithReserved(from, adView, isPreload, adkey, adVendorOrder[0]);

    }

    private void requestAdWithReserved(int from, View adView, boolean isPreload, int adkey, int type) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "requestAdWithReserved =====adkey:" + adkey + ",type:" + type);
        }
        // 按广告商类型分发请求
        switch (type) {
            case 20:
                // With the two shown ad unit ids, vendor 20 is dispatched for keys up to 2 and
                // skipped for larger keys.
                if (adkey > AdUnitIds.adUnitIds.length) return;
                displayFacebookAd(from, adView, isPreload, adkey);
                break;
            case 30:
                displayAdmobAd(from, adView, isPreload, adkey);
                break;
            case 40:
                displayMopubAd(from, adView, isPreload, adkey);
                break;
            case 50:
                displayApplovinAd(from, adView, isPreload, adkey);
                break;
        }
    }

    private void displayApplovinAd(int from, View adView, boolean isPreload, int adkey) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "displayApplovinAd adkey:" + adkey);
        }
    }

    private void displayMopubAd(int from, View adView, boolean isPreload, int adkey) {
    }



    private void displayAdmobAd(int from, View adView, boolean isPreload, int adkey) {
    }

    private void displayFacebookAd(int from, View adView, boolean isPreload, int adkey) {

    }





    /**
     * onAdLoaded has an empty default body, so an implementation may leave it out.
     */
    public interface AdListener {
        default void onAdLoaded(int adsSource, Object ad) {
        }
    }

}
