package com.branoro.archive.util;

import com.branoro.archive.bean.FileInfo;

import java.io.File;

/**
 * Archive file helpers.
 */
public class FileUtils {

    /** The archive at path, unpacked into a sibling folder named after it without extension. */
    public static FileInfo getFileInfoFromPath(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String folder = dot > 0 ? name.substring(0, dot) : name + "_files";
        return new FileInfo(path, new File(file.getParentFile(), folder).getPath());
    }
}
