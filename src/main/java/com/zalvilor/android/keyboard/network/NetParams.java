/*
 * Holds string key names for network payloads as constants. The outer class holds the top-level
 * result, message and data keys, and BaseParams holds the keys for the fields of a downloadable
 * resource entry. Holding no state and no logic, it is only referenced for its constant values.
 */
package com.zalvilor.android.keyboard.network;

public class NetParams {
    public static final String RESULT="result";
    public static final String MESSAGE="message";
    public static final String DATA="data";
    /**
     * Although BaseParams is a non-static inner class, its members are compile-time constants, so
     * callers read them as BaseParams.NAME without any instance.
     */
    public class BaseParams{
        public static final String NAME="title";
        public static final String PACKAGE_NAME="packageName";
        public static final String VERSIONNAME="version";
        public static final String CATEGORY="category";
        public static final String RESOURCE_TYPE = "resourceType";
        public static final String DOWNLOAD_URL = "resourceUrl";
        public static final String PREVIEW_URL = "showImg";
        public static final String app_Link = "appLink";
        public static final String DETAIL_URL="detailsImg";
        public static final String NET_ID="id";
        public static final String SCORE="isScore";
        public static final String UPDATE_STATUS="status";
        public static final String REDIRECT_LINK="redirectLink";
        public static final String CAROUSEL_IMG = "carouselImg";
        public static final String IS_LOOP = "carousel";
        /**
         * DETAILS_IMG and DETAIL_URL carry the same key string, so either name reads the same
         * field.
         */
        public static final String DETAILS_IMG = "detailsImg";


    }
}
