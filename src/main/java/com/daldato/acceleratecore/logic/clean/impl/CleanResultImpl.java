package com.daldato.acceleratecore.logic.clean.impl;

import com.daldato.acceleratecore.logic.clean.api.CleanResult;

/**
 * 清理结果实现: 文件个数和总字节数.
 */
public class CleanResultImpl implements CleanResult {
    private long cleanedBytes = 0;

    private long totalBytes = 0;

    void setResult(long cleanedBytes, long totalBytes) {
        this.cleanedBytes = cleanedBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public long getCleanedBytes() {
        return cleanedBytes;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }
}
