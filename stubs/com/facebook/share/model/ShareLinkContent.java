// Plain stand-in for the Facebook SDK (ShareLinkContent), written from this project's callers, not the real SDK.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a link post's title, description and URL in public fields, where the Facebook SDK uses
 * getters.
 */
public class ShareLinkContent {
    public final String contentTitle, contentDescription;
    public final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        contentUrl = b.contentUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl + " \"" + contentTitle + "\"";
    }

    public static class Builder {
        private String contentTitle, contentDescription;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            contentTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            contentDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
