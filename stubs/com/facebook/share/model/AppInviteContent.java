// Plain stand-in for the Facebook SDK (AppInviteContent), written from this project's callers, not the real SDK.
package com.facebook.share.model;

public class AppInviteContent {
    public final String applinkUrl, previewImageUrl;

    private AppInviteContent(Builder b) {
        applinkUrl = b.applinkUrl;
        previewImageUrl = b.previewImageUrl;
    }

    public static class Builder {
        private String applinkUrl, previewImageUrl;

        public Builder setApplinkUrl(String url) {
            applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
