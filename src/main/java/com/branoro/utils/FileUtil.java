package com.branoro.utils;

import android.widget.ImageView;

import com.yonghui.zsyh.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File names and sizes as the chat history and its search show them: extension, icon by kind, readable size.
 */
public class FileUtil {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx");

    /** The extension of a file name, lower case, without the dot; "" when it has none. */
    public static String getExtensionName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The icon of a file kind (image, document, other) by its extension. */
    public static int getFileIcon(String ext) {
        if (IMAGES.contains(ext)) {
            return R.drawable.ic_file_image;
        }
        return DOCUMENTS.contains(ext) ? R.drawable.ic_file_document : R.drawable.ic_file_other;
    }

    public static String formatFileSize(long size) {
        return com.branoro.common.sdk.util.FileUtil.convertFileSize(size);
    }

    /** Shows the icon of the file's kind in the view. */
    public static void setIcon(String fileName, ImageView view) {
        view.setImageResource(getFileIcon(getExtensionName(fileName)));
    }
}
