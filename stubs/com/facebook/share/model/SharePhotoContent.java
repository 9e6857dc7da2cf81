// Plain stand-in for the Facebook SDK (SharePhotoContent), written from this project's callers, not the real SDK.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharePhotoContent {
    public final List<SharePhoto> photos;
    public final Uri contentUrl;

    private SharePhotoContent(Builder b) {
        photos = Collections.unmodifiableList(new ArrayList<>(b.photos));
        contentUrl = b.contentUrl;
    }

    @Override
    public String toString() {
        return photos.size() + " photo(s) " + contentUrl;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private Uri contentUrl;

        /**
         * Keeps the photo as given, null too, whereas the SDK's builder skips a null photo and
         * stores a copy.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
