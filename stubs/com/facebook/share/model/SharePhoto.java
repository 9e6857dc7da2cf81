// Plain stand-in for the Facebook SDK (SharePhoto), written from this project's callers, not the real SDK.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a caption, image URL and user-generated flag; unlike the Facebook SDK, it takes no bitmap.
 */
public class SharePhoto {
    public final String caption;
    public final Uri imageUrl;
    public final boolean userGenerated;

    private SharePhoto(Builder b) {
        caption = b.caption;
        imageUrl = b.imageUrl;
        userGenerated = b.userGenerated;
    }

    public static class Builder {
        private String caption;
        private Uri imageUrl;
        private boolean userGenerated;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
