package com.master.booster.apptask;

import android.content.Context;

import com.master.booster.net.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders on storage whose trash the deep scan looks up.
 */
public class CloudUpdateData {

    /**
     * The first-level folders of every storage root, each once, as "/name".
     */
    public List<String> fetchPaths(Context context) {
        List<String> paths = new ArrayList<String>();
        String[] roots = FileCleaner.getStoragePaths(context);
        if (roots == null) {
            return paths;
        }
        for (String root : roots) {
            String[] dirs = FileCleaner.getCleanableDirs(new File(root));
            if (dirs == null) {
                continue;
            }
            for (String dir : dirs) {
                String path = "/" + dir;
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
