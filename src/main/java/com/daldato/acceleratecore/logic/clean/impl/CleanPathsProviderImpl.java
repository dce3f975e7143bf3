package com.daldato.acceleratecore.logic.clean.impl;

import com.daldato.acceleratecore.logic.clean.api.CleanPathsProvider;

/**
 * 清理路径列表实现.
 */
public class CleanPathsProviderImpl implements CleanPathsProvider {
    private String[] filePaths = null;

    void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }

    @Override
    public String[] getFilePaths() {
        return filePaths;
    }
}
