/*
 * Represents one app as a leaf in the trash tree. It shows the app's icon, label and package name
 * for a scanned clean item. It falls back to a default icon and an "unknown" label when the app
 * info or its fields are missing.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.intelligent.speedy.master.app.R;
import com.master.booster.BoostApplication;
import com.master.booster.j.appmanager.AppInfo;
import com.master.booster.clean.model.BaseCleanItem;

class AppInfoItem extends TrashFileItem {

    private final AppInfo appInfo;

    /**
     * appInfo may be null; each getter below checks for it before reading from it.
     */
    AppInfoItem(BaseCleanItem file, AppInfo appInfo, TrashGroup parent) {
        super(file, parent);
        this.appInfo = appInfo;
    }

    @Override
    public Drawable getIcon() {
        // A null appInfo and an app without an icon both end up with the default drawable.
        Drawable icon = null == appInfo ? null : appInfo.getIcon();
        if (null == icon) {
            icon = BoostApplication.getAppContext().getResources().getDrawable(R.drawable.default_app_icon);
        }
        return icon;
    }

    @Override
    public String getTitle() {
        String label = null == appInfo ? null : appInfo.getLabel();
        if (TextUtils.isEmpty(label)) {
            label = BoostApplication.getAppContext().getResources().getString(R.string
                    .battery_info_value_unknown);
        }
        return label;
    }

    @Override
    public String getSubtitle() {
        // Unlike the title, the subtitle has no fallback, so a missing appInfo gives a null
        // subtitle.
        return null == appInfo ? null : appInfo.getPackageName();
    }

}
