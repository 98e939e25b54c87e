/*
 * Read-only holder for the answer of MapRestClient.getHomePage: a Page wraps one Advertisement,
 * which carries a title and a list of Media banners.
 */
package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * The app home page: its advertisement banner.
 */
public class Page {
    /**
     * Null when the answer carries no advertisement, since the field has no initial value.
     */
    private Advertisement advertisement;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public static class Advertisement {
        private String title;
        private List<Media> medias;

        public String getTitle() {
            return title;
        }

        /**
         * Returned as stored, with no empty-list fallback, so callers must handle null when the
         * answer has no medias.
         */
        public List<Media> getMedias() {
            return medias;
        }
    }

    /**
     * One banner picture (url), opening link when tapped.
     */
    public static class Media {
        private String url;
        private String link;
        private int type;

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }
    }
}
