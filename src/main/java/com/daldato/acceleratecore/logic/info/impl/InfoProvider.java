/*
 * Info item whose constructor stores the core context and then calls its private initialize, which
 * has an empty body. StorageRecord extends this class.
 */
package com.daldato.acceleratecore.logic.info.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.logic.info.api.InfoItem;

/**
 * 信息项实现.
 */
public class InfoProvider implements InfoItem {
    private Context context = null;

    private String infoName = null;

    public InfoProvider() {
        context = AccelerateCore.getContext();
        initialize();
    }

    private void initialize() {

    }
}
