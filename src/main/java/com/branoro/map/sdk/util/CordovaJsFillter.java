/*
 * Collects files whose names contain "cordova.js" from a directory and from its direct
 * subdirectories, skipping subdirectories named css, img, js or plugins. The search goes one level
 * deep only. Failures are printed and swallowed, so the caller always gets a list.
 */
package com.branoro.map.sdk.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CordovaJsFillter {
    public static List<File> getCordovaJsFile(File dir) {
        List<File> results = new ArrayList<File>();
        // A null or missing directory gives an empty list.
        if (dir == null || dir.exists() == false)
            return results;
        try {
            CordovaJsFilter filter = new CordovaJsFilter();
            // listFiles returns null when dir is not a readable directory. Arrays.asList then
            // throws, the exception is caught below, and the list keeps whatever was added before
            // that point.
            File[] names = dir.listFiles(filter);
            DirFilter dirFilter = new DirFilter();
            File[] dirs = dir.listFiles(dirFilter);
            results.addAll(Arrays.asList(names));
            for (int i = 0; i < dirs.length; i++) {
                File[] r = dirs[i].listFiles(filter);
                results.addAll(Arrays.asList(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static class CordovaJsFilter implements FilenameFilter {
        private String type = "cordova.js";

        @Override
        public boolean accept(File fl, String path) {
            // Only the name is tested, as a substring. For example, cordova.js.map and
            // cordova.json both match.
            File file = new File(path);
            String filename = file.getName();
            return filename.indexOf(type) != -1 ? true : false;
        }
    }

    public static class DirFilter implements FilenameFilter {
        private static final String[] FILLTER_NAMES = {
                "css", "img", "js", "plugins"
        };

        @Override
        public boolean accept(File fl, String path) {
            // The name is resolved against the parent here, unlike in CordovaJsFilter, because
            // isDirectory needs the real path.
            File file = new File(fl.getAbsolutePath(), path);
            if (!file.isDirectory()) {
                return false;
            }
            String filename = file.getName();
            for (int i = 0; i < FILLTER_NAMES.length; i++) {
                if (FILLTER_NAMES[i].equals(filename)) {
                    return false;
                }
            }
            return true;
        }
    }
}
