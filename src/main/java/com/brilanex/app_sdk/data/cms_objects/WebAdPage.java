/*
 * A field-only holder with nested metadata and page types; any part missing from the answer stays
 * null, pages included.
 */
package com.brilanex.app_sdk.data.cms_objects;

/**
 * A marker's content as the content server answers it: what it is (metadata) and its pages.
 */
public class WebAdPage {
    public Metadata metadata;
    public Page[] pages;

    public static class Metadata {
        public String campaignName;
        public String contentName;
        public String campaignGroupName;
        public String contentType;
    }

    public static class Page {
        public WebAdAction[] actions;
    }
}
