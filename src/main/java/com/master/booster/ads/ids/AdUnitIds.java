/*
 * Static AdMob app id and ad unit ids; AdManager reads the array's length.
 */
package com.master.booster.ads.ids;

public class AdUnitIds {

    public static String appId = "YOUR_ADMOB_APP_ID";


    public static String[] adUnitIds = {"YOUR_ADMOB_AD_UNIT_ID_1",
            "YOUR_ADMOB_AD_UNIT_ID_2"};

}
