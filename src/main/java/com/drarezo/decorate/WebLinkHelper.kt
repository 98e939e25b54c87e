/*
 * Guesses a MIME type from a URL's file extension and returns null for any extension it does not
 * list.
 */
package com.drarezo.decorate

object WebLinkHelper {
    fun getMimeTypeByUrl(url: String): String? {
        var type: String? = null
        try {
            // The query is cut first, so "a/b.pdf?x=1" gives "pdf", and a leftover "&" part is
            // dropped. Matching is case-sensitive, so "PDF" returns null.
            var suffix = url.substringBefore("?").substringAfterLast(".")
            if (suffix.contains("&")) {
                suffix = suffix.split("&").get(0)
            }
            when (suffix) {
                "png", "jpg", "jpeg", "bmp", "gif", "jpe", "tif", "tiff" -> type = "image/*"
                "doc", "docx" -> type = "application/msword"
                "txt" -> type = "text/plain"
                "xla", "xlc", "xlm", "xls", "xlt", "xlw", "xlsx" -> type = "application/vnd.ms-excel"
                "ppt", "pot", "pps", "pptx" -> type = "application/vnd.ms-powerpoint"
                "pdf" -> type = "application/pdf"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return type
    }
}
