package com.master.booster.service2;

import android.app.IntentService;
import android.content.Intent;

import com.master.booster.config.PackageConstants;
import com.master.booster.receiver.PackageChangeReceiver;

/**
 * 在后台线程处理安装/卸载事件 (API 26 以下由 PackageChangeReceiver 启动), 处理完自动停止.
 */
public class PackageEventService extends IntentService {

    public PackageEventService() {
        super("PackageEventService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && PackageConstants.pkgChangeAction.equals(intent.getAction())) {
            PackageChangeReceiver.dispatchPackageEvent(this, intent);
        }
    }
}
