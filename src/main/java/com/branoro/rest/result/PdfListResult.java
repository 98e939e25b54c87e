/*
 * The server's answer to a page conversion: a code, a message, and the list of pages, each with a
 * title and URL.
 */
package com.branoro.rest.result;

import java.util.List;

/** A file converted into PDF pages (code 0), or the server's message. */
public class PdfListResult {
    private int code;
    private String msg;
    private List<PagesBean> pages;

    /**
     * Success means code 0; any other code leaves msg to explain it.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
