/*
 * Walks a directory tree to find directories that match TrashRule sub-paths, whose segments are
 * regular expressions applied one per depth. scanTree groups the pending nodes by their pattern
 * for the current depth and lists the child directories once. It then recurses into each child
 * with only the nodes whose pattern matches that child's name. A node whose segments are used up
 * records the current directory, and addSizes can then add file count and size for a matched
 * directory.
 */
package com.master.booster.clean.model;

import com.master.booster.net.FileCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PathTreeScanner {


    public static void addSizes(File f, PathNode node) {
        // Uses a depth limit of 10. Results are added, so a second call for another matched path
        // accumulates totals.
        long[] sizes = FileCleaner.getDirStats(f, 10);
        node.fileCount += sizes[0];
        node.size += sizes[1];
    }

    public static void scanTree(File f, List<PathNode> nodes, int deep) {
        Map<String, List<PathNode>> matchers = new HashMap<String, List<PathNode>>();

        for (PathNode n: nodes) {
            if (n.pathSegments == null) {
                String pathStr = n.source.subPath.startsWith("/") ? n.source.subPath.substring(1)
                        : n.source.subPath;
                n.pathSegments = pathStr.split("/");
            }
            // Take subPath "/Android/data/.*cache", which splits into [Android, data, .*cache].
            // Starting at deep 0 on a root, the node is recorded at root/Android/data/X for each X
            // that fully matches .*cache, because at that level deep is 3 and the segment count is
            // 3.
            if ((n.pathSegments.length <= deep)) {
                n.matchedPaths.add(f.getAbsolutePath());
            } else {
                // group the nodes by the pattern of their next path segment
                String fn = n.pathSegments[deep];
                List<PathNode> fnSets = null;
                // Nodes with identical pattern text at this depth share one list, so each pattern
                // is tested once per child directory.
                if (matchers.containsKey(fn)) {
                    fnSets = matchers.get(fn);
                } else {
                    fnSets = new ArrayList<PathNode>();
                    matchers.put(fn, fnSets);
                }

                fnSets.add(n);
            }
        }

        String[] dirs = FileCleaner.getCleanableDirs(f);
        // Fully matched nodes were recorded above, so a leaf directory still counts before this
        // return.
        if (dirs == null || dirs.length == 0) {
            return;
        }

        int dirLen = dirs.length;
        List<PathNode> nodesMatched = null;
        for (int i = 0; i < dirLen; ++i) {
            final String dir = dirs[i];
            nodesMatched = collectMatches(dir, matchers);
            if (!nodesMatched.isEmpty()) {
                scanTree(new File(f, dir), nodesMatched, deep + 1);
            }
        }

    }

    private static List<PathNode> collectMatches(String name, Map<String, List<PathNode>> matchers) {

        List<PathNode> result = new ArrayList<PathNode>();
        Set<Entry<String, List<PathNode>>> entries = matchers.entrySet();
        for (Entry<String, List<PathNode>> e: entries) {
            String pattern = e.getKey();
            List<PathNode> nodes = e.getValue();
            if (matchesRegex(name, pattern)) {
                result.addAll(nodes);
            }
        }

        return result;
    }
    /**
     * The pattern is compiled on every call. An invalid one becomes an IllegalArgumentException
     * that includes the pattern, and matches() requires the whole name to match, not a substring.
     */
    private static boolean matchesRegex(String value, String pattern) {
        Pattern compiled = null;

        try {
            compiled = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
        }

        if (compiled == null) {
            throw new IllegalArgumentException("z.m:\"" + pattern + "\".");
        }

        Matcher matched = compiled.matcher(value);
        return ((matched != null) && (matched.matches()));
    }
}
