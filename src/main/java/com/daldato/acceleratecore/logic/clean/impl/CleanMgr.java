package com.daldato.acceleratecore.logic.clean.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.logic.clean.api.CleanPathsProvider;
import com.daldato.acceleratecore.logic.clean.api.CleanResult;
import com.daldato.acceleratecore.logic.clean.api.CleanService;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 清理服务.
 */
public class CleanMgr extends SnapshotList<Object> implements CleanService {
    private Context context = null;

    public CleanMgr() {
        context = AccelerateCore.getContext();
    }

    /**
     * 统计目录树 (到 maxDepth 层为止) 的文件个数和总字节数.
     */
    @Override
    public CleanResult clean(String path, int maxDepth) {
        long[] stats = new long[2];
        countFiles(new File(path), 0, maxDepth, stats);

        CleanResultImpl result = (CleanResultImpl) AccelerateCore.getInstance().locate(CleanResult.class);
        result.setResult(stats[0], stats[1]);
        return result;
    }

    private void countFiles(File file, int depth, int maxDepth, long[] stats) {
        if (file.isFile()) {
            stats[0]++;
            stats[1] += file.length();
            return;
        }

        File[] children = file.listFiles();
        if (children == null || depth + 1 >= maxDepth) {
            return;
        }

        for (File child : children) {
            countFiles(child, depth + 1, maxDepth, stats);
        }
    }

    /**
     * 删除目录下文件名以 suffix 结尾的文件 (为 null 时删除整个目录).
     *
     * @return 是否删除成功.
     */
    @Override
    public boolean matches(String path, String suffix) {
        return delete(new File(path), suffix);
    }

    private boolean delete(File file, String suffix) {
        if (file.isFile()) {
            return (suffix != null && !file.getName().endsWith(suffix)) || file.delete();
        }

        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child, suffix);
            }
        }

        if (suffix == null) {
            deleted &= file.delete();
        }
        return deleted;
    }

    /**
     * 获取目录下直接子目录的名称.
     */
    @Override
    public CleanPathsProvider getPaths(String path, int maxDepth) {
        String[] dirNames = new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        });
        if (dirNames == null) {
            return null;
        }

        CleanPathsProviderImpl provider = (CleanPathsProviderImpl) AccelerateCore.getInstance().locate(CleanPathsProvider.class);
        provider.setFilePaths(dirNames);
        return provider;
    }
}
