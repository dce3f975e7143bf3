/*
 * Turns a per-key string resource into an ordered array of two-digit vendor codes. getAdOrderId
 * reads "ad_show_order_id_<key>" and falls back to "20301050" when that string is empty.
 * getAdVendorOrder rejects odd-length strings, splits the rest with parseOrderIds, and falls back
 * to {20, 30, 10, 40} when it gets an empty or odd-length string or an empty result.
 */
package com.master.booster.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.master.booster.config.DebugFlags;

import java.util.ArrayList;

/**
 * 广告排序
 */

public class AdOrderConfig {

    private static final String TAG = "a";
    public static ArrayList<String> adOrderNames = new ArrayList<>();
    public static ArrayList<String> adVendorNames = new ArrayList<>();
    public static ArrayList<String> adSlotNames = new ArrayList<>();
    public static ArrayList<String> adSlotNamesExtra = new ArrayList<>();

    public static ArrayList<String> adStatusNames = new ArrayList<>();
    public static ArrayList<Integer> adOrderValues = new ArrayList<>();

    public static String clickRateIdPrefix = "fb_ad_click_rate_id_";


    /**
     * 根据广告key返回广告显示顺序字符串
     */
    public static String getAdOrderId(Context context, int key) {
        // The resource name is built from the key, so key 3 looks up the string named
        // ad_show_order_id_3 in this package.
        int identifier = context.getResources().getIdentifier("ad_show_order_id_" + key, "string", context.getPackageName());
        String localeAdOrderByid = context.getResources().getString(identifier);
        if (DebugFlags.enabled) {
            Log.d(TAG, "===========adkey:" + key + ",localeAdOrderByid:" + localeAdOrderByid);
        }
        if (!TextUtils.isEmpty(localeAdOrderByid)) {
            return localeAdOrderByid;
        }
        // Default order used when the resource holds an empty string: vendors 20, 30, 10, 50.
        return "20301050";
    }


    /**
     * Splits the string into length / 2 two-character chunks, with the last chunk running to the
     * end of the string. A chunk that is not all digits or does not end in "0" leaves a null slot.
     * For example, "20301050" gives [20, 30, 10, 50], and "2031" gives [20, null].
     */
    private static Integer[] parseOrderIds(String localeAdOrderByid) {

        Integer adVendorIds[] = new Integer[localeAdOrderByid.length() / 2];

        for (int i = 0; i < adVendorIds.length; i++) {

            String vendorId = null;
            if (i == adVendorIds.length - 1) {
                vendorId = localeAdOrderByid.substring(i * 2, localeAdOrderByid.length());
            } else {
                vendorId = localeAdOrderByid.substring(i * 2, i * 2 + 2);
            }
            if (!TextUtils.isEmpty(vendorId) && TextUtils.isDigitsOnly(vendorId) && vendorId.endsWith("0")) {
                adVendorIds[i] = Integer.parseInt(vendorId);
            }
        }
        return adVendorIds;
    }

    /**
     * 根据广告key值获取显示顺序
     */
    public static Integer[] getAdVendorOrder(Context context, int key) {
        Integer[] adOrderByAdKey;
        String adOrderId = getAdOrderId(context, key);
        if (DebugFlags.enabled) {
            Log.d(TAG, "adkey:" + key + "adorder:" + adOrderId);
        }
        // An odd length cannot split into whole pairs; for example, "203" returns the default {20,
        // 30, 10, 40}.
        if (TextUtils.isEmpty(adOrderId) || adOrderId.length() % 2 != 0) {
            return new Integer[]{20, 30, 10, 40};
        }

        adOrderByAdKey = parseOrderIds(adOrderId);

        // A result of length 0 also gets the default order.
        if (adOrderByAdKey == null || adOrderByAdKey.length <= 0) {
            return new Integer[]{20, 30, 10, 40};
        }
        if (DebugFlags.enabled) {
            for (int i = 0; i < adOrderByAdKey.length; i++) {
                Log.d(TAG, "============== adkey :" + key + ",adOrderaddDapposition i:" + i + ",adOrderaddDapadVendor:" + adOrderByAdKey[i]);
            }
        }
        return adOrderByAdKey;
    }


}
